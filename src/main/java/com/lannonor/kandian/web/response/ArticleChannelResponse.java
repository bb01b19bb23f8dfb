/*
 * Turns a channel-list reply into ChannelInfo items held in listData. The raw text, msg and code
 * are always kept, and data is never set, so callers check isSuccess and then read getListData.
 */
package com.lannonor.kandian.web.response;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lannonor.kandian.model.ChannelInfo;

/**
 * 文章频道列表
 */
public class ArticleChannelResponse extends BaseResponse<ChannelInfo> {

    @Override
    public void parseData(String jsonData) {
        setResponse(jsonData);
        JSONObject jsonObject = JSON.parseObject(jsonData);
        if (jsonObject != null) {
            setMsg(jsonObject.getString("msg"));
            setResultCode(jsonObject.getIntValue("code"));
            if (getResultCode() == STATUS_OK) {
                // The list field is read as text and parsed into typed items only when code is
                // 200; otherwise listData keeps its prior value.
                this.listData = JSON.parseArray(
                        jsonObject.getString("list"),
                        ChannelInfo.class
                );
            }
        }
    }
}
