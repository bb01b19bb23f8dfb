/*
 * Parses a withdrawal reply; on code 200 the coin field becomes the Integer in data, while the raw
 * text, code and msg are kept for any parsed reply.
 */
package com.lannonor.kandian.web.response;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 提现接口
 */
public class WithdrawalsResponse extends BaseResponse<Integer> {
    @Override
    public void parseData(String jsonData) {
        setResponse(jsonData);

        JSONObject jsonObject = JSON.parseObject(jsonData);
        if (jsonObject != null) {
            setResultCode(jsonObject.getIntValue("code"));
            setMsg(jsonObject.getString("msg"));
            if (getResultCode() == STATUS_OK) {
                // coin defaults to 0 when the reply omits it.
                this.data = jsonObject.getIntValue("coin");
            }
        }
    }
}
