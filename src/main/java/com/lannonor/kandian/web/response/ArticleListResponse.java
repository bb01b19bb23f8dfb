/*
 * Turns an article-list reply into ArticleInfo items in listData, keeping the raw text, msg and
 * code; data is never filled, so the list is the only payload.
 */
package com.lannonor.kandian.web.response;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lannonor.kandian.model.ArticleInfo;

/**
 * 文章列表
 */
public class ArticleListResponse extends BaseResponse<ArticleInfo> {

    @Override
    public void parseData(String jsonData) {
        setResponse(jsonData);
        JSONObject jsonObject = JSON.parseObject(jsonData);
        if (jsonObject != null) {
            setMsg(jsonObject.getString("msg"));
            setResultCode(jsonObject.getIntValue("code"));
            if (getResultCode() == STATUS_OK) {
                // Filled only when code equals STATUS_OK (200); on any other code, getListData
                // returns null for a freshly made object.
                this.listData = JSON.parseArray(
                        jsonObject.getString("list"),
                        ArticleInfo.class
                );
            }
        }
    }
}
