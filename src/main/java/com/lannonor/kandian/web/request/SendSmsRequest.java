/*
 * Posts a phone number to the SMS-sending URL and maps the reply to SendSmsResponse. The Builder
 * holds the number until build() copies it into a new request.
 */
package com.lannonor.kandian.web.request;

import com.lannonor.kandian.web.RequestConstants;

import android.content.Context;

import com.lannonor.kandian.web.response.SendSmsResponse;

import java.util.HashMap;

public class SendSmsRequest extends BaseRequest<SendSmsResponse> {
  protected String phone;
  protected Context mContext;
  public SendSmsRequest(Context mContext) {
  TAG = "SendSmsRequest";
this.mContext = mContext;
}
  public SendSmsRequest(Context mContext, SendSmsRequest request) {
    TAG = "SendSmsRequest";
 this.mContext = mContext;
 this.phone = request.phone;
}
  @Override
 protected Class<SendSmsResponse> getResponseType() {
 return SendSmsResponse.class;
}
  @Override
 protected void fillParams(HashMap<String, String> params) {
    // Only the phone entry is added here, before the base class adds its own entries. An unset
    // phone puts a null value.
    params.put("phone", phone);
    super.fillParams(params);
}
  @Override
 protected int getMethod() {
 return METHOD_POST;
}
  @Override
 protected String getUrl() {
 return RequestConstants.URL_SEND_SMS;
}
  public static class Builder extends SendSmsRequest {
    public Builder(Context mContext) {
     super(mContext);
     this.mContext = mContext;
}
    public SendSmsRequest.Builder setPhone(String phone){
     this.phone = phone;
     return this;
}
    /**
     * Returns a separate SendSmsRequest rather than the builder, even though the builder is itself
     * a request subclass.
     */
    public SendSmsRequest build(){
     return new SendSmsRequest(mContext, this);
}
}
}
