/*
 * Builds the login call: a Builder gathers a phone number and captcha, and build() copies them
 * into a fresh LoginRequest. fillParams later puts them into a HashMap along with device
 * identifiers, model, brand, screen size and OS version, then lets the base class add its own
 * entries. The call always goes out as a POST to the login URL, and the reply maps to
 * LoginResponse.
 */
package com.lannonor.kandian.web.request;

import com.lannonor.kandian.web.RequestConstants;

import android.content.Context;
import android.os.Build;

import com.lannonor.kandian.application.MyApplication;
import com.lannonor.kandian.utils.DeviceUtils;
import com.lannonor.kandian.web.response.LoginResponse;

import java.util.HashMap;

public class LoginRequest extends BaseRequest<LoginResponse> {
  protected String phone;
  protected String captcha;
  protected Context mContext;
  public LoginRequest(Context mContext) {
  TAG = "LoginRequest";
this.mContext = mContext;
}
  /**
   * Copy constructor behind Builder.build(). It copies only phone and captcha, so later setter
   * calls on the builder do not change a request that was already built.
   */
  public LoginRequest(Context mContext, LoginRequest request) {
    TAG = "LoginRequest";
 this.mContext = mContext;
 this.captcha = request.captcha;
 this.phone = request.phone;
}
  @Override
 protected Class<LoginResponse> getResponseType() {
 return LoginResponse.class;
}
  @Override
 protected void fillParams(HashMap<String, String> params) {
    params.put("phone", phone);
    params.put("captcha", captcha);
    params.put("device_imei", DeviceUtils.getImei(mContext));
    params.put("device_imsi", DeviceUtils.getImsi(mContext));
    params.put("device_id", DeviceUtils.getAndroidId(mContext));
    params.put("device_mac", DeviceUtils.getMac(mContext));
    params.put("device_model", Build.MODEL);
    params.put("device_brand", Build.BRAND);
    // Height comes before width, e.g. height 1920 and width 1080 give "1920x1080". Both values
    // come from the application instance rather than from mContext.
    String screen_size = DeviceUtils.getDeviceHeight(MyApplication.getInstance()) + "x" + DeviceUtils.getDeviceWidth(MyApplication.getInstance());
    params.put("screen_size", screen_size);
    params.put("os_version", Build.VERSION.RELEASE);
    params.put("os_version_code", String.valueOf(Build.VERSION.SDK_INT));
    // Runs after the login entries are put. Any key the base class also puts would replace the
    // value set here, since HashMap.put overwrites.
    super.fillParams(params);
}
  @Override
 protected int getMethod() {
 return METHOD_POST;
}
  @Override
 protected String getUrl() {
 return RequestConstants.URL_LOGIN;
}
  public static class Builder extends LoginRequest {
    public Builder(Context mContext) {
     super(mContext);
     this.mContext = mContext;
}
    public LoginRequest.Builder setPhone(String phone){
     this.phone = phone;
     return this;
}
    public LoginRequest.Builder setCaptcha(String captcha){
     this.captcha = captcha;
     return this;
}
    public LoginRequest build(){
     return new LoginRequest(mContext, this);
}
}
}
