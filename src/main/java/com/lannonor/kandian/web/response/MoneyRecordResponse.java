/*
 * Parses a change-log reply into WalletRecordItem entries in listData, keeping the raw text, code
 * and msg.
 */
package com.lannonor.kandian.web.response;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lannonor.kandian.model.WalletRecordItem;

/**
 * 零钱日志
 */
public class MoneyRecordResponse extends BaseResponse<WalletRecordItem> {
    @Override
    public void parseData(String jsonData) {
        setResponse(jsonData);

        JSONObject jsonObject = JSON.parseObject(jsonData);
        if (jsonObject != null) {
            setResultCode(jsonObject.getIntValue("code"));
            setMsg(jsonObject.getString("msg"));
            if (getResultCode() == STATUS_OK) {
                // Parsed only when code is 200; a failed reply leaves listData null on a new
                // object.
                this.listData = JSON.parseArray(jsonObject.getString("list"), WalletRecordItem.class);
            }
        }
    }
}
