/*
 * Sends a signed POST for one page of the user's coin records and maps the reply to
 * CoinRecordResponse. The Builder sets token, page and size, and build() copies them into a new
 * request whose fillParams puts them before the base adds the sign.
 */
package com.lannonor.kandian.web.request;

import android.content.Context;

import com.lannonor.kandian.web.RequestConstants;
import com.lannonor.kandian.web.response.CoinRecordResponse;

import java.util.HashMap;

//金币变动明细
public class CoinRecordRequest extends BaseRequest<CoinRecordResponse> {
    protected Context mContext;
    protected int page;
    protected int size;
    protected String token;

    public CoinRecordRequest(Context context) {
        this.TAG = "CoinRecordRequest";
        mContext = context;
    }

    public CoinRecordRequest(Context context, CoinRecordRequest request) {
        this.TAG = "CoinRecordRequest";
        mContext = context;

        page = request.page;
        size = request.size;
        token = request.token;
    }

    @Override
    protected Class<CoinRecordResponse> getResponseType() {
        return CoinRecordResponse.class;
    }

    @Override
    protected void fillParams(HashMap<String, String> params) {
        // A null token is left out of the sign; when logged in, the base swaps in the stored token
        // after signing.
        params.put("token", token);
        // Unlike the article list, page and size are always sent, so an unset value goes as "0"
        // and is part of the signature.
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(size));

        super.fillParams(params);
    }

    @Override
    protected int getMethod() {
        return METHOD_POST;
    }

    @Override
    protected String getUrl() {
        return RequestConstants.URL_COIN_RECORD;
    }

    public static class Builder extends CoinRecordRequest {

        public Builder(Context context) {
            super(context);
            mContext = context;
        }

        public Builder setPage(int page) {
            this.page = page;
            return this;
        }

        public Builder setSize(int size) {
            this.size = size;
            return this;
        }

        public Builder setToken(String token) {
            this.token = token;
            return this;
        }

        public CoinRecordRequest build() {
            return new CoinRecordRequest(mContext, this);
        }

    }
}
