/*
 * Asks for one page of withdrawal records. The Builder sets token, page and size, and build()
 * copies them into a new request. fillParams posts them as text to the withdrawal-record URL, and
 * the reply maps to WithdrawalsRecordResponse.
 */
package com.lannonor.kandian.web.request;

import com.lannonor.kandian.web.RequestConstants;

import android.content.Context;

import com.lannonor.kandian.web.response.WithdrawalsRecordResponse;

import java.util.HashMap;

public class WithdrawalsRecordRequest extends BaseRequest<WithdrawalsRecordResponse> {
  protected int page;
  protected int size;
  protected String token;
  protected Context mContext;
  public WithdrawalsRecordRequest(Context mContext) {
  TAG = "WithdrawalsRecordRequest";
this.mContext = mContext;
}
  /**
   * Copies page, size and token, so later builder changes leave the built request as it was.
   */
  public WithdrawalsRecordRequest(Context mContext, WithdrawalsRecordRequest request) {
    TAG = "WithdrawalsRecordRequest";
 this.mContext = mContext;
 this.page = request.page;
 this.size = request.size;
 this.token = request.token;
}
  @Override
 protected Class<WithdrawalsRecordResponse> getResponseType() {
 return WithdrawalsRecordResponse.class;
}
  @Override
 protected void fillParams(HashMap<String, String> params) {
    params.put("token", token);
    // Unset page and size go out as "0"; page 1 and size 10 go out as "1" and "10".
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
 return RequestConstants.URL_WITHDRAWALS_RECORD;
}
  /**
   * Builder subclasses the request so it reuses the same fields. Each setter returns the builder
   * so calls can be chained.
   */
  public static class Builder extends WithdrawalsRecordRequest {
    public Builder(Context mContext) {
     super(mContext);
     this.mContext = mContext;
}
    public WithdrawalsRecordRequest.Builder setPage(int page){
     this.page = page;
     return this;
}
    public WithdrawalsRecordRequest.Builder setSize(int size){
     this.size = size;
     return this;
}
    public WithdrawalsRecordRequest.Builder setToken(String token){
     this.token = token;
     return this;
}
    public WithdrawalsRecordRequest build(){
     return new WithdrawalsRecordRequest(mContext, this);
}
}
}
