/*
 * Parses a sign-task reply into SignDay entries in listData, keeping the raw text, code and msg.
 */
package com.lannonor.kandian.web.response;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lannonor.kandian.model.SignDay;

/**
 * 签到任务列表
 */
public class SignTaskListResponse extends BaseResponse<SignDay> {
    @Override
    public void parseData(String jsonData) {
        setResponse(jsonData);
        JSONObject jsonObject = JSON.parseObject(jsonData);
        if (jsonObject != null) {
            setResultCode(jsonObject.getIntValue("code"));
            setMsg(jsonObject.getString("msg"));
            if (getResultCode() == STATUS_OK) {
                // Read only on code 200; other codes leave listData as it was, null on a fresh
                // object.
                this.listData = JSON.parseArray(jsonObject.getString("list"), SignDay.class);
            }
        }
    }
}
