/*
 * Sends a token as a POST to the lottery-count URL and maps the reply to LotteryCountResponse. The
 * nested Builder collects the token, and build() copies it into a new request.
 */
package com.lannonor.kandian.web.request;

import com.lannonor.kandian.web.RequestConstants;

import android.content.Context;

import com.lannonor.kandian.web.response.LotteryCountResponse;

import java.util.HashMap;

public class LotteryCountRequest extends BaseRequest<LotteryCountResponse> {
  protected Context mContext;
  protected String token;
  public LotteryCountRequest(Context mContext) {
  TAG = "LotteryCountRequest";
this.mContext = mContext;
}
  public LotteryCountRequest(Context mContext, LotteryCountRequest request) {
    TAG = "LotteryCountRequest";
 this.mContext = mContext;
 this.token = request.token;
}
  @Override
 protected Class<LotteryCountResponse> getResponseType() {
 return LotteryCountResponse.class;
}
  @Override
 protected void fillParams(HashMap<String, String> params) {
    // If setToken was never called, token is null and the map gets a null value under "token";
    // HashMap accepts null values.
    params.put("token", token);
    super.fillParams(params);
}
  @Override
 protected int getMethod() {
 return METHOD_POST;
}
  @Override
 protected String getUrl() {
 return RequestConstants.URL_GET_LOTTERY_COUNT;
}
  /**
   * Builder is itself a request subclass, so it inherits the token field it sets. build() returns
   * a plain LotteryCountRequest holding a copy of that field.
   */
  public static class Builder extends LotteryCountRequest {
    public Builder(Context mContext) {
     super(mContext);
     this.mContext = mContext;
}
    public LotteryCountRequest.Builder setToken(String token){
     this.token = token;
     return this;
}
    public LotteryCountRequest build(){
     return new LotteryCountRequest(mContext, this);
}
}
}
