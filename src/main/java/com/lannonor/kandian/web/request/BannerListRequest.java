/*
 * Sends a signed POST for the banner list and maps the reply to BannerListResponse. It carries no
 * fields, so its Builder only matches the other requests: build() returns a new request that the
 * base fills with the sign, the common app fields and, when logged in, the token.
 */
package com.lannonor.kandian.web.request;

import android.content.Context;

import com.lannonor.kandian.web.RequestConstants;
import com.lannonor.kandian.web.response.BannerListResponse;

import java.util.HashMap;

//获取banner列表
public class BannerListRequest extends BaseRequest<BannerListResponse> {
    protected Context mContext;

    public BannerListRequest(Context context) {
        this.TAG = "BannerListRequest";
        mContext = context;
    }

    /**
     * Copies nothing, because the request has no fields besides the context.
     */
    public BannerListRequest(Context context, BannerListRequest request) {
        this.TAG = "BannerListRequest";
        mContext = context;
    }

    @Override
    protected Class<BannerListResponse> getResponseType() {
        return BannerListResponse.class;
    }

    @Override
    protected void fillParams(HashMap<String, String> params) {

        super.fillParams(params);
    }

    @Override
    protected int getMethod() {
        return METHOD_POST;
    }

    @Override
    protected String getUrl() {
        return RequestConstants.URL_GET_BANNER_LIST;
    }

    public static class Builder extends BannerListRequest {

        public Builder(Context context) {
            super(context);
            mContext = context;
        }

        public BannerListRequest build() {
            return new BannerListRequest(mContext, this);
        }
    }
}
