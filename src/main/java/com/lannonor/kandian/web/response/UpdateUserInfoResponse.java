/*
 * Parses a profile-update reply, storing only the raw text, code and msg; it sets no data, so
 * callers use isSuccess and getMsg.
 */
package com.lannonor.kandian.web.response;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 更新用户信息
 */
public class UpdateUserInfoResponse extends BaseResponse<String> {
    @Override
    public void parseData(String jsonData) {
        setResponse(jsonData);

        JSONObject jsonObject = JSON.parseObject(jsonData);
        if (jsonObject != null) {
            setResultCode(jsonObject.getIntValue("code"));
            setMsg(jsonObject.getString("msg"));
        }
    }
}
