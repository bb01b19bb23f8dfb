/*
 * Turns a top-story reply into ArticleInfo items in listData, keeping the raw text, msg and code;
 * data is never filled.
 */
package com.lannonor.kandian.web.response;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lannonor.kandian.model.ArticleInfo;

/**
 * 头条文章列表
 */
public class TopListResponse extends BaseResponse<ArticleInfo> {

    @Override
    public void parseData(String jsonData) {
        setResponse(jsonData);
        JSONObject jsonObject = JSON.parseObject(jsonData);
        if (jsonObject != null) {
            setMsg(jsonObject.getString("msg"));
            setResultCode(jsonObject.getIntValue("code"));
            if (getResultCode() == STATUS_OK) {
                // Parsed only on code 200; a failed reply leaves listData null on a new object, so
                // check isSuccess before reading it.
                this.listData = JSON.parseArray(
                        jsonObject.getString("list"),
                        ArticleInfo.class
                );
            }
        }
    }
}
