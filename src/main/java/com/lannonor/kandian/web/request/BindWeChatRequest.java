/*
 * Sends a signed POST that links a WeChat account to the user and maps the reply to
 * BindWeChatResponse. The Builder collects the token and the account's openid, unionid, nickname,
 * avatar and real name; build() copies all six into a new request. fillParams maps them to form
 * fields, then the base signs them and adds the common app fields.
 */
package com.lannonor.kandian.web.request;

import android.content.Context;

import com.lannonor.kandian.web.RequestConstants;
import com.lannonor.kandian.web.response.BindWeChatResponse;

import java.util.HashMap;

//绑定微信
public class BindWeChatRequest extends BaseRequest<BindWeChatResponse> {
    protected Context mContext;
    protected String token;
    protected String openid;
    protected String unionid;
    protected String nickname;
    protected String avatar;
    protected String realname;

    public BindWeChatRequest(Context context) {
        this.TAG = "BindWechatRequest";
        mContext = context;
    }

    public BindWeChatRequest(Context context, BindWeChatRequest request) {
        this.TAG = "BindWechatRequest";
        mContext = context;
        token = request.token;
        openid = request.openid;
        unionid = request.unionid;
        nickname = request.nickname;
        avatar = request.avatar;
        realname = request.realname;
    }

    @Override
    protected Class<BindWeChatResponse> getResponseType() {
        return BindWeChatResponse.class;
    }

    @Override
    protected void fillParams(HashMap<String, String> params) {
        // Null or empty fields are left out of the signed string; if the user is logged in, the
        // base replaces this token with the stored one after signing.
        params.put("token", token);
        params.put("openid", openid);
        params.put("unionid", unionid);
        params.put("nickname", nickname);
        params.put("avatar", avatar);
        // The field is realname in Java but goes to the server as real_name; both the sign and the
        // form use that key.
        params.put("real_name", realname);

        super.fillParams(params);
    }

    @Override
    protected int getMethod() {
        return METHOD_POST;
    }

    @Override
    protected String getUrl() {
        return RequestConstants.URL_BIND_WECHAT;
    }

    /**
     * Extends the request so the setters can write its protected fields directly and chain;
     * build() returns a separate request, not the Builder.
     */
    public static class Builder extends BindWeChatRequest {

        public Builder(Context context) {
            super(context);
            mContext = context;
        }

        public Builder setToken(String token) {
            this.token = token;
            return this;
        }

        public Builder setOpenid(String openid) {
            this.openid = openid;
            return this;
        }

        public Builder setUnionid(String unionid) {
            this.unionid = unionid;
            return this;
        }

        public Builder setNickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        public Builder setAvatar(String avatar) {
            this.avatar = avatar;
            return this;
        }

        public Builder setRealname(String realname) {
            this.realname = realname;
            return this;
        }

        public BindWeChatRequest build() {
            return new BindWeChatRequest(mContext, this);
        }
    }
}
