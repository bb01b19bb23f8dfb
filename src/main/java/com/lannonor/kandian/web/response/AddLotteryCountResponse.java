/*
 * Parses the reply to a request that adds lottery chances, keeping the raw text, code and msg, and
 * on success the returned count.
 */
package com.lannonor.kandian.web.response;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 增加抽奖机会
 */
public class AddLotteryCountResponse extends BaseResponse<Integer> {

    @Override
    public void parseData(String jsonData) {
        setResponse(jsonData);

        JSONObject jsonObject = JSON.parseObject(jsonData);
        // When parsing yields null, the code stays 0, so isSuccess reports failure.
        if (jsonObject != null) {
            setResultCode(jsonObject.getIntValue("code"));
            setMsg(jsonObject.getString("msg"));
            if (getResultCode() == STATUS_OK) {
                // getIntValue gives 0 when count is absent, so data can be 0 even on success.
                this.data = jsonObject.getIntValue("count");
            }
        }
    }
}
