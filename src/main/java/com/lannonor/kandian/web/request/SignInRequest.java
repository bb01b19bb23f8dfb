/*
 * Posts a token to the sign-in URL and maps the reply to SignInResponse. The Builder takes the
 * token, and build() copies it into a new request whose fillParams puts it under "token".
 */
package com.lannonor.kandian.web.request;

import com.lannonor.kandian.web.RequestConstants;

import android.content.Context;

import com.lannonor.kandian.web.response.SignInResponse;

import java.util.HashMap;

public class SignInRequest extends BaseRequest<SignInResponse> {
  protected String token;
  protected Context mContext;
  public SignInRequest(Context mContext) {
  TAG = "SignInRequest";
this.mContext = mContext;
}
  /**
   * Copies only the token. mContext comes from the argument, which build() passes as the builder's
   * own context.
   */
  public SignInRequest(Context mContext, SignInRequest request) {
    TAG = "SignInRequest";
 this.mContext = mContext;
 this.token = request.token;
}
  @Override
 protected Class<SignInResponse> getResponseType() {
 return SignInResponse.class;
}
  @Override
 protected void fillParams(HashMap<String, String> params) {
    // An unset token goes in as a null value.
    params.put("token", token);
    super.fillParams(params);
}
  @Override
 protected int getMethod() {
 return METHOD_POST;
}
  @Override
 protected String getUrl() {
 return RequestConstants.URL_SIGN_IN;
}
  public static class Builder extends SignInRequest {
    public Builder(Context mContext) {
     super(mContext);
     this.mContext = mContext;
}
    public SignInRequest.Builder setToken(String token){
     this.token = token;
     return this;
}
    public SignInRequest build(){
     return new SignInRequest(mContext, this);
}
}
}
