/*
 * Parses a profile reply; on code 200 user_info becomes a UserInfo in data. Because this reply
 * carries no token, the token cached by UserCacheUtils for the application is attached instead.
 */
package com.lannonor.kandian.web.response;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lannonor.kandian.application.MyApplication;
import com.lannonor.kandian.model.UserInfo;
import com.lannonor.kandian.utils.UserCacheUtils;

/**
 * 个人基本信息接口
 */
public class UserInfoResponse extends BaseResponse<UserInfo> {
    @Override
    public void parseData(String jsonData) {
        setResponse(jsonData);

        JSONObject jsonObject = JSON.parseObject(jsonData);
        if (jsonObject != null) {
            setResultCode(jsonObject.getIntValue("code"));
            setMsg(jsonObject.getString("msg"));
            if (getResultCode() == STATUS_OK) {
                this.data = JSON.parseObject(jsonObject.getString("user_info"), UserInfo.class);
                // The token is taken from the local cache rather than from this reply, so
                // data.token matches whatever is stored there at parse time.
                data.token = UserCacheUtils.getToken(MyApplication.getInstance());
            }
        }
    }
}
