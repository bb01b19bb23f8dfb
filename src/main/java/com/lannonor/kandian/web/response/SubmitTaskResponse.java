/*
 * Parses a task-submit reply into two ints, coin and reward, stored in this class's own fields and
 * read through getCoin and getReward; data and listData stay unset.
 */
package com.lannonor.kandian.web.response;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 任务提交
 */
public class SubmitTaskResponse extends BaseResponse<Integer> {
    @Override
    public void parseData(String jsonData) {
        setResponse(jsonData);

        JSONObject jsonObject = JSON.parseObject(jsonData);
        if (jsonObject != null) {
            setResultCode(jsonObject.getIntValue("code"));
            setMsg(jsonObject.getString("msg"));
            if (getResultCode() == STATUS_OK) {
                // Both fields are read only on code 200 and default to 0 when missing.
                coin = jsonObject.getIntValue("coin");
                reward = jsonObject.getIntValue("reward");
            }
        }
    }
    private int coin;
    private int reward;
    public int getCoin() {
        return coin;
    }
    public int getReward() {
        return reward;
    }
}
