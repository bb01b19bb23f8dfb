/*
 * Updates a user's names. The Builder sets token, real_name and user_name, and build() copies them
 * into a new request. fillParams posts them to the user-info update URL, and the reply maps to
 * UpdateUserInfoResponse. Null or empty names are left out, so one request may change one name,
 * both or neither.
 */
package com.lannonor.kandian.web.request;

import com.lannonor.kandian.web.RequestConstants;

import android.content.Context;
import android.text.TextUtils;

import com.lannonor.kandian.web.response.UpdateUserInfoResponse;

import java.util.HashMap;

public class UpdateUserInfoRequest extends BaseRequest<UpdateUserInfoResponse> {
  protected String real_name;
  protected String user_name;
  protected String token;
  protected Context mContext;
  public UpdateUserInfoRequest(Context mContext) {
  TAG = "UpdateUserInfoRequest";
this.mContext = mContext;
}
  public UpdateUserInfoRequest(Context mContext, UpdateUserInfoRequest request) {
    TAG = "UpdateUserInfoRequest";
 this.mContext = mContext;
 this.token = request.token;
 this.real_name = request.real_name;
 this.user_name = request.user_name;
}
  @Override
 protected Class<UpdateUserInfoResponse> getResponseType() {
 return UpdateUserInfoResponse.class;
}
  @Override
 protected void fillParams(HashMap<String, String> params) {
    // TextUtils.isEmpty is true for both null and "", so either case drops the key instead of
    // sending a blank name. For example, user_name "abc" with real_name unset sends only user_name
    // and token.
    if (!TextUtils.isEmpty(user_name)) {
      params.put("user_name", user_name);
}
    if (!TextUtils.isEmpty(real_name)) {
      params.put("real_name", real_name);
}
    // The token is put whether or not it was set.
    params.put("token", token);
    super.fillParams(params);
}
  @Override
 protected int getMethod() {
 return METHOD_POST;
}
  @Override
 protected String getUrl() {
 return RequestConstants.URL_UPDATE_USERINFO;
}
  public static class Builder extends UpdateUserInfoRequest {
    public Builder(Context mContext) {
     super(mContext);
     this.mContext = mContext;
}
    public UpdateUserInfoRequest.Builder setRealName(String real_name){
     this.real_name = real_name;
     return this;
}
    public UpdateUserInfoRequest.Builder setUserName(String user_name){
     this.user_name = user_name;
     return this;
}
    public UpdateUserInfoRequest.Builder setToken(String token){
     this.token = token;
     return this;
}
    public UpdateUserInfoRequest build(){
     return new UpdateUserInfoRequest(mContext, this);
}
}
}
