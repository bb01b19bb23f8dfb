/*
 * Builds a signed POST for one page of articles in a channel and maps the reply to
 * ArticleListResponse. The Builder, a subclass of the request, collects page, size and channel id;
 * build() copies them into a new request, whose fillParams turns them into form fields before the
 * base adds the sign.
 */
package com.lannonor.kandian.web.request;

import android.content.Context;

import com.lannonor.kandian.web.RequestConstants;
import com.lannonor.kandian.web.response.ArticleListResponse;

import java.util.HashMap;

//获取文章列表
public class ArticleListRequest extends BaseRequest<ArticleListResponse> {
    protected Context mContext;
    protected int page;
    protected int size;
    protected String channel_id;

    public ArticleListRequest(Context context) {
        this.TAG = "ArticleListRequest";
        mContext = context;
    }

    public ArticleListRequest(Context context, ArticleListRequest request) {
        this.TAG = "ArticleListRequest";
        mContext = context;

        page = request.page;
        size = request.size;
        channel_id = request.channel_id;
    }

    @Override
    protected Class<ArticleListResponse> getResponseType() {
        return ArticleListResponse.class;
    }

    @Override
    protected void fillParams(HashMap<String, String> params) {
        // A null or empty channel id is skipped when the base builds the signed string.
        params.put("channel_id", channel_id);
        // A page of 0 or below is left out, so an unset page (0) sends no page field and is absent
        // from the signature too.
        if (page > 0) {
        params.put("page", String.valueOf(page));
        }
        // size is always sent; if setSize was never called it goes as "0".
        params.put("size", String.valueOf(size));
        super.fillParams(params);
    }

    @Override
    protected int getMethod() {
        return METHOD_POST;
    }

    @Override
    protected String getUrl() {
        return RequestConstants.URL_GET_ARTICLE_LIST;
    }

    public static class Builder extends ArticleListRequest {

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
        public Builder setChannelId(String channelId) {
            this.channel_id = channelId;
            return this;
        }

        public ArticleListRequest build() {
            return new ArticleListRequest(mContext, this);
        }
    }
}
