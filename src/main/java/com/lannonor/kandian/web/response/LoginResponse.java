/*
 * Parses a login reply: on code 200 the user_info object becomes a UserInfo in data, and the token
 * from the outer reply is copied onto it.
 */
package com.lannonor.kandian.web.response;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lannonor.kandian.model.UserInfo;

/**
 * 登录
 */
public class LoginResponse extends BaseResponse<UserInfo> {
    @Override
    public void parseData(String jsonData) {
        setResponse(jsonData);

        JSONObject jsonObject = JSON.parseObject(jsonData);
        if (jsonObject != null) {
            setResultCode(jsonObject.getIntValue("code"));
            setMsg(jsonObject.getString("msg"));
            if (getResultCode() == STATUS_OK) {
                this.data = JSON.parseObject(jsonObject.getString("user_info"), UserInfo.class);
                // The token sits beside user_info at the top level, so it is set after user_info
                // is parsed.
                data.token = jsonObject.getString("token");
            }
        }
    }
}
