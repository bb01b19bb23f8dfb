/*
 * Turns a banner reply into BannerAdInfo items in listData, alongside the raw text, msg and code;
 * no single data value is set.
 */
package com.lannonor.kandian.web.response;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lannonor.kandian.ads.BannerAdInfo;

/**
 * banner 广告
 */
public class BannerListResponse extends BaseResponse<BannerAdInfo> {

    @Override
    public void parseData(String jsonData) {
        setResponse(jsonData);
        JSONObject jsonObject = JSON.parseObject(jsonData);
        if (jsonObject != null) {
            setMsg(jsonObject.getString("msg"));
            setResultCode(jsonObject.getIntValue("code"));
            if (getResultCode() == STATUS_OK) {
                // Parsed only on code 200, so a failed reply leaves listData null on a new object
                // and callers should test isSuccess before iterating.
                this.listData = JSON.parseArray(
                        jsonObject.getString("list"),
                        BannerAdInfo.class
                );
            }
        }
    }
}
