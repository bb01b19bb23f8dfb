/*
 * Fetches a page of articles related to one article in one channel. The Builder sets article_id,
 * channel_id, page and size, and build() copies all four into a new request. fillParams puts them
 * into the parameter map, ints as text, before the base class adds its entries. The call is a POST
 * to the related-article URL, and the reply maps to RelateArticleListResponse.
 */
package com.lannonor.kandian.web.request;

import com.lannonor.kandian.web.RequestConstants;

import android.content.Context;

import com.lannonor.kandian.web.response.RelateArticleListResponse;

import java.util.HashMap;

public class RelateArticleListRequest extends BaseRequest<RelateArticleListResponse> {
  protected int page;
  protected int size;
  protected String channel_id;
  protected String article_id;
  protected Context mContext;
  public RelateArticleListRequest(Context mContext) {
  TAG = "RelateArticleListRequest";
this.mContext = mContext;
}
  /**
   * Copy constructor behind build(). It copies all four fields, so a builder can be changed and
   * built again without altering requests built earlier.
   */
  public RelateArticleListRequest(Context mContext, RelateArticleListRequest request) {
    TAG = "RelateArticleListRequest";
 this.mContext = mContext;
 this.page = request.page;
 this.size = request.size;
 this.channel_id = request.channel_id;
 this.article_id = request.article_id;
}
  @Override
 protected Class<RelateArticleListResponse> getResponseType() {
 return RelateArticleListResponse.class;
}
  @Override
 protected void fillParams(HashMap<String, String> params) {
    params.put("article_id", article_id);
    params.put("channel_id", channel_id);
    // Unset ints are sent as "0", and unset IDs go into the map as null values.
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
 return RequestConstants.URL_GET_RELATE_ARTICLE_LIST;
}
  public static class Builder extends RelateArticleListRequest {
    public Builder(Context mContext) {
     super(mContext);
     this.mContext = mContext;
}
    public RelateArticleListRequest.Builder setPage(int page){
     this.page = page;
     return this;
}
    public RelateArticleListRequest.Builder setSize(int size){
     this.size = size;
     return this;
}
    public RelateArticleListRequest.Builder setChannelId(String channel_id){
     this.channel_id = channel_id;
     return this;
}
    public RelateArticleListRequest.Builder setArticleId(String article_id){
     this.article_id = article_id;
     return this;
}
    public RelateArticleListRequest build(){
     return new RelateArticleListRequest(mContext, this);
}
}
}
