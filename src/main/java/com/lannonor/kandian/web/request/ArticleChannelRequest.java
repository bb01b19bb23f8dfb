/*
 * Sends a signed POST for the article channel list and maps the reply to ArticleChannelResponse.
 * It adds no fields of its own, so the base supplies every parameter: the sign, the common app
 * fields and, when logged in, the token.
 */
package com.lannonor.kandian.web.request;

import android.content.Context;

import com.lannonor.kandian.web.RequestConstants;
import com.lannonor.kandian.web.response.ArticleChannelResponse;

import java.util.HashMap;

//获取文章频道
public class ArticleChannelRequest extends BaseRequest<ArticleChannelResponse> {
    protected Context mContext;

    public ArticleChannelRequest(Context context) {
        this.TAG = "ArticleChannelRequest";
        mContext = context;
    }

    /**
     * Copies nothing, because the request has no fields besides the context.
     */
    public ArticleChannelRequest(Context context, ArticleChannelRequest request) {
        this.TAG = "ArticleChannelRequest";
        mContext = context;
    }

    @Override
    protected Class<ArticleChannelResponse> getResponseType() {
        return ArticleChannelResponse.class;
    }

    @Override
    protected void fillParams(HashMap<String, String> params) {

        // With no own parameters the signed string is empty, so the sign is computed over just the
        // trailing key part.
        super.fillParams(params);
    }

    @Override
    protected int getMethod() {
        return METHOD_POST;
    }

    @Override
    protected String getUrl() {
        return RequestConstants.URL_GET_ARTICLE_CHANNEL;
    }

    public static class Builder extends ArticleChannelRequest {

        public Builder(Context context) {
            super(context);
            mContext = context;
        }

        public ArticleChannelRequest build() {
            return new ArticleChannelRequest(mContext, this);
        }
    }
}
