/*
 * Parses a withdrawal-history reply into WithdrawalsInfo entries in listData, keeping the raw
 * text, code and msg.
 */
package com.lannonor.kandian.web.response;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lannonor.kandian.model.WithdrawalsInfo;

/**
 * 提现记录
 */
public class WithdrawalsRecordResponse extends BaseResponse<WithdrawalsInfo> {
    @Override
    public void parseData(String jsonData) {
        setResponse(jsonData);

        JSONObject jsonObject = JSON.parseObject(jsonData);
        if (jsonObject != null) {
            setResultCode(jsonObject.getIntValue("code"));
            setMsg(jsonObject.getString("msg"));
            if (getResultCode() == STATUS_OK) {
                // Parsed only when code is 200; other codes leave listData unchanged, null on a
                // fresh object.
                this.listData = JSON.parseArray(jsonObject.getString("list"), WithdrawalsInfo.class);
            }
        }
    }
}
