/*
 * Parses an SMS-send reply, storing only the raw text, code and msg; it sets no data, so success
 * is read through isSuccess.
 */
package com.lannonor.kandian.web.response;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 发送短信请求
 */
public class SendSmsResponse extends BaseResponse<String> {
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
