/*
 * Builds the signed POST that asks the server to add to the lottery count, and maps the reply to
 * AddLotteryCountResponse. Callers set a token on the Builder and call build(), whose copy
 * constructor moves the token into a fresh request; request() from the base then fills, signs and
 * sends the parameters on a worker thread.
 */
package com.lannonor.kandian.web.request;

import android.content.Context;

import com.lannonor.kandian.web.RequestConstants;
import com.lannonor.kandian.web.response.AddLotteryCountResponse;

import java.util.HashMap;

//增加抽奖次数
public class AddLotteryCountRequest extends BaseRequest<AddLotteryCountResponse> {
    protected Context mContext;
    protected String token;

    public AddLotteryCountRequest(Context context) {
        this.TAG = "AddLotteryCountRequest";
        mContext = context;
    }

    public AddLotteryCountRequest(Context context, AddLotteryCountRequest request) {
        this.TAG = "AddLotteryCountRequest";
        mContext = context;
        token = request.token;
    }

    @Override
    protected Class<AddLotteryCountResponse> getResponseType() {
        return AddLotteryCountResponse.class;
    }

    @Override
    protected void fillParams(HashMap<String, String> params) {
        // The token is put before super.fillParams so that it is part of the signed string; when
        // the user is logged in, the base replaces it with the stored login token after signing.
        params.put("token", token);

        super.fillParams(params);
    }

    @Override
    protected int getMethod() {
        return METHOD_POST;
    }

    @Override
    protected String getUrl() {
        return RequestConstants.URL_ADD_LOTTERY_COUNT;
    }

    public static class Builder extends AddLotteryCountRequest {

        public Builder(Context context) {
            super(context);
            mContext = context;
        }

        public Builder setToken(String token) {
            this.token = token;
            return this;
        }
        
        public AddLotteryCountRequest build() {
            return new AddLotteryCountRequest(mContext, this);
        }
    }
}
