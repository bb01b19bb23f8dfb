/*
 * Keeps a per-channel article cache in the database, newest first and capped at 30 entries, with
 * ads left out. saveArticles, on a new thread, puts the new items in front of the list from
 * getArticles, trims it and writes each kept item as a fastjson string under type 1.
 */
package com.lannonor.kandian.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lannonor.kandian.dao.ArticleCacheDBUtils;
import com.lannonor.kandian.model.ArticleInfo;

import java.util.ArrayList;
import java.util.List;

public class ArticleCacheUtils {

    public static void saveArticles(Context mContext, String channel, List<ArticleInfo> articleList) {
        DLog.d(ArticleCacheUtils.class.getSimpleName(), "saveArticles channel: " + channel);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ArticleInfo> list = getArticles(mContext, channel);
                // New items go ahead of cached ones, so trimming drops the oldest; e.g. 10 new
                // plus 25 cached make 35, of which the first 30 are kept. addAll needs
                // getCacheList to return a modifiable list.
                list.addAll(0, articleList);
                // The cap applies before ads are filtered out, so fewer than 30 entries may be
                // written.
                if (list.size() > 30) {
                    list = list.subList(0, 30);
                }
                List<String> result = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    ArticleInfo info = list.get(i);
                    if (!info.isAd) {
                        result.add(JSON.toJSONString(info));
                    }
                }
                // If every kept item is an ad, nothing is written.
                if (result.size() > 0) {
                    ArticleCacheDBUtils.addCacheList(mContext, 1, channel, result);
                }
            }
        }).start();
    }

    public static List<ArticleInfo> getArticles(Context mContext, String channel) {
        DLog.d(ArticleCacheUtils.class.getSimpleName(), "getArticles channel: " + channel);
        List<ArticleInfo> list = ArticleCacheDBUtils.getCacheList(mContext, 1, channel);
        return list;
    }
}
