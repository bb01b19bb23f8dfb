/*
 * Asks to withdraw an amount. The Builder sets token, money and real_name, and build() copies them
 * into a new request. fillParams posts them to the withdrawal URL, and the reply maps to
 * WithdrawalsResponse.
 */
package com.lannonor.kandian.web.request;

import com.lannonor.kandian.web.RequestConstants;

import android.content.Context;
import android.text.TextUtils;

import com.lannonor.kandian.web.response.WithdrawalsResponse;

import java.util.HashMap;

public class WithdrawalsRequest extends BaseRequest<WithdrawalsResponse> {
  /**
   * money is kept and sent as a String, so no number format is checked in this class.
   */
  protected String money;
  protected String real_name;
  protected String token;
  protected Context mContext;
  public WithdrawalsRequest(Context mContext) {
  TAG = "WithdrawalsRequest";
this.mContext = mContext;
}
  public WithdrawalsRequest(Context mContext, WithdrawalsRequest request) {
    TAG = "WithdrawalsRequest";
 this.mContext = mContext;
 this.money = request.money;
 this.real_name = request.real_name;
 this.token = request.token;
}
  @Override
 protected Class<WithdrawalsResponse> getResponseType() {
 return WithdrawalsResponse.class;
}
  @Override
 protected void fillParams(HashMap<String, String> params) {
    params.put("token", token);
    // real_name is sent only when it is non-null and non-empty. token and money are always put, as
    // null values if never set.
    if (!TextUtils.isEmpty(real_name)) {
      params.put("real_name", real_name);
}
    params.put("money", money);
    super.fillParams(params);
}
  @Override
 protected int getMethod() {
 return METHOD_POST;
}
  @Override
 protected String getUrl() {
 return RequestConstants.URL_WITHDRAWALS;
}
  public static class Builder extends WithdrawalsRequest {
    public Builder(Context mContext) {
     super(mContext);
     this.mContext = mContext;
}
    public WithdrawalsRequest.Builder setRealName(String real_name){
     this.real_name = real_name;
     return this;
}
    /**
     * The amount is sent exactly as given, e.g. "10.00" stays "10.00".
     */
    public WithdrawalsRequest.Builder setMoney(String money){
     this.money = money;
     return this;
}
    public WithdrawalsRequest.Builder setToken(String token){
     this.token = token;
     return this;
}
    public WithdrawalsRequest build(){
     return new WithdrawalsRequest(mContext, this);
}
}
}
