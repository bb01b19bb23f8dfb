/*
 * Describes a POST to the user-info endpoint whose parameters carry a token and whose response
 * type is UserInfoResponse. The nested Builder is itself a request; build copies its token into a
 * new UserInfoRequest.
 */
package com.lannonor.kandian.web.request;

import android.content.Context;

import com.lannonor.kandian.web.RequestConstants;
import com.lannonor.kandian.web.response.UserInfoResponse;

import java.util.HashMap;

//用户信息
public class UserInfoRequest extends BaseRequest<UserInfoResponse> {
    protected Context mContext;
    protected String token;

    public UserInfoRequest(Context context) {
        this.TAG = "UserInfoRequest";
        mContext = context;
    }

    /**
     * Copy constructor used by Builder.build; only the token is taken from the source request.
     */
    public UserInfoRequest(Context context, UserInfoRequest request) {
        this.TAG = "UserInfoRequest";
        mContext = context;
        token = request.token;
    }

    @Override
    protected Class<UserInfoResponse> getResponseType() {
        return UserInfoResponse.class;
    }

    @Override
    protected void fillParams(HashMap<String, String> params) {
        params.put("token", token);

        // The token is put first, then the base class's fillParams runs on the same map.
        super.fillParams(params);
    }

    @Override
    protected int getMethod() {
        return METHOD_POST;
    }

    @Override
    protected String getUrl() {
        return RequestConstants.URL_GET_USERINFO;
    }

    public static class Builder extends UserInfoRequest {

        public Builder(Context context) {
            super(context);
            // mContext is already set by the super constructor; it is assigned again here.
            mContext = context;
        }

        public Builder setToken(String token) {
            this.token = token;
            return this;
        }
        
        public UserInfoRequest build() {
            return new UserInfoRequest(mContext, this);
        }
    }
}
