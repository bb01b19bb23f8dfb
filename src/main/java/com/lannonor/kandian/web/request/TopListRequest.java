/*
 * Posts to the top-list URL and maps the reply to TopListResponse. The request has no fields of
 * its own, so the parameters are only those the base class adds.
 */
package com.lannonor.kandian.web.request;

import com.lannonor.kandian.web.RequestConstants;

import android.content.Context;

import com.lannonor.kandian.web.response.TopListResponse;

import java.util.HashMap;

public class TopListRequest extends BaseRequest<TopListResponse> {
  protected Context mContext;
  public TopListRequest(Context mContext) {
  TAG = "TopListRequest";
this.mContext = mContext;
}
  public TopListRequest(Context mContext, TopListRequest request) {
    TAG = "TopListRequest";
 this.mContext = mContext;
}
  @Override
 protected Class<TopListResponse> getResponseType() {
 return TopListResponse.class;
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
 return RequestConstants.URL_GET_TOP_LIST;
}
  /**
   * The Builder has no setters; build() just returns a new TopListRequest with the builder's
   * context.
   */
  public static class Builder extends TopListRequest {
    public Builder(Context mContext) {
     super(mContext);
     this.mContext = mContext;
}
    public TopListRequest build(){
     return new TopListRequest(mContext, this);
}
}
}
