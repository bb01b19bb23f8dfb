/*
 * Pairs an ad's metadata and coin task with its download details, and tracks install progress in
 * status and downloadProgress.
 */
package com.lannonor.kandian.model;

import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;
import com.tmsdk.module.coin.CoinTask;

public class CpdInfo {
    public AdMetaInfo adMetaInfo;
    public String title;
    public String desc;
    public String packageName;
    public String icon;
    public String downloadUrl;
    public CoinTask coinTask;

    // status -1 等待下载 1 下载中 2 下载完成 3 开始安装 4 已安装
    public int status = wait;
    public int downloadProgress; // 当前下载百分比
    /**
     * Status codes skip 0. A new instance starts at wait (-1), and the remaining steps count 1 to
     * 4 from downloading to installed.
     */
    public static final int wait = -1;
    public static final int downloading = 1;
    public static final int downloaded = 2;
    public static final int installStart = 3;
    public static final int installed = 4;
    @Override
    public String toString() {
        return "title=" + title + "--desc=" + desc + "--packageName=" + packageName + "---icon=" + icon + "--downloadUrl=" + downloadUrl;
    }
}
