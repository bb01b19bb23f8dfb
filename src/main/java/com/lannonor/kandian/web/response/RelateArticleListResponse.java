/*
 * Turns a related-article reply into ArticleInfo items in listData, keeping the raw text, msg and
 * code; no single data value is set.
 */
package com.lannonor.kandian.web.response;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lannonor.kandian.model.ArticleInfo;

/**
 * 相关的文章列表
 */
public class RelateArticleListResponse extends BaseResponse<ArticleInfo> {

    @Override
    public void parseData(String jsonData) {
        setResponse(jsonData);
        JSONObject jsonObject = JSON.parseObject(jsonData);
        if (jsonObject != null) {
            setMsg(jsonObject.getString("msg"));
            setResultCode(jsonObject.getIntValue("code"));
            if (getResultCode() == STATUS_OK) {
                // Filled only when code equals STATUS_OK; any other code leaves listData
                // unchanged, null for a fresh object.
                this.listData = JSON.parseArray(
                        jsonObject.getString("list"),
                        ArticleInfo.class
                );
            }
        }
    }
}
