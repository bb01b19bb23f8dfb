/*
 * Asks for one page of money records. The Builder sets token, page and size, and build() copies
 * them into a new MoneyRecordRequest. fillParams sends them as POST parameters to the money-record
 * URL, and the reply maps to MoneyRecordResponse.
 */
package com.lannonor.kandian.web.request;

import com.lannonor.kandian.web.RequestConstants;

import android.content.Context;

import com.lannonor.kandian.web.response.MoneyRecordResponse;

import java.util.HashMap;

public class MoneyRecordRequest extends BaseRequest<MoneyRecordResponse> {
  /**
   * page and size are ints that stay 0 when their setters are not called.
   */
  protected int page;
  protected int size;
  protected String token;
  protected Context mContext;
  public MoneyRecordRequest(Context mContext) {
  TAG = "MoneyRecordRequest";
this.mContext = mContext;
}
  public MoneyRecordRequest(Context mContext, MoneyRecordRequest request) {
    TAG = "MoneyRecordRequest";
 this.mContext = mContext;
 this.page = request.page;
 this.size = request.size;
 this.token = request.token;
}
  @Override
 protected Class<MoneyRecordResponse> getResponseType() {
 return MoneyRecordResponse.class;
}
  @Override
 protected void fillParams(HashMap<String, String> params) {
    params.put("token", token);
    // The ints go out as decimal text, e.g. page 2 and size 20 become "2" and "20". No range is
    // checked here, so 0 or negative values are sent as given.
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
 return RequestConstants.URL_MONEY_RECORD;
}
  public static class Builder extends MoneyRecordRequest {
    public Builder(Context mContext) {
     super(mContext);
     this.mContext = mContext;
}
    public MoneyRecordRequest.Builder setPage(int page){
     this.page = page;
     return this;
}
    public MoneyRecordRequest.Builder setSize(int size){
     this.size = size;
     return this;
}
    public MoneyRecordRequest.Builder setToken(String token){
     this.token = token;
     return this;
}
    public MoneyRecordRequest build(){
     return new MoneyRecordRequest(mContext, this);
}
}
}
