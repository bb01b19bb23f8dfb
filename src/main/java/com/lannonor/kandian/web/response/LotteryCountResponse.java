/*
 * Parses a lottery-count reply into two ints, count and max, kept in this class's own fields and
 * read through getCount and getMax; data and listData stay unset.
 */
package com.lannonor.kandian.web.response;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 抽奖次数
 */
public class LotteryCountResponse extends BaseResponse<Integer> {

    @Override
    public void parseData(String jsonData) {
        setResponse(jsonData);

        JSONObject jsonObject = JSON.parseObject(jsonData);
        if (jsonObject != null) {
            setResultCode(jsonObject.getIntValue("code"));
            setMsg(jsonObject.getString("msg"));
            if (getResultCode() == STATUS_OK) {
                // Both are read only on code 200 and become 0 when absent, so a caller should
                // check isSuccess before trusting getCount.
                this.count = jsonObject.getIntValue("count");
                this.max = jsonObject.getIntValue("max");
            }
        }
    }

    private int max;
    private int count;

    public int getMax() {
        return max;
    }

    public int getCount() {
        return count;
    }
}
