/*
 * Posts to the sign-task-list URL with no fields of its own and maps the reply to
 * SignTaskListResponse. The parameter map holds only what the base class puts in.
 */
package com.lannonor.kandian.web.request;

import com.lannonor.kandian.web.RequestConstants;

import android.content.Context;

import com.lannonor.kandian.web.response.SignTaskListResponse;

import java.util.HashMap;

public class SignTaskListRequest extends BaseRequest<SignTaskListResponse> {
  protected Context mContext;
  public SignTaskListRequest(Context mContext) {
  TAG = "SignTaskListRequest";
this.mContext = mContext;
}
  /**
   * The source request is not read because there are no fields to copy; build() still goes through
   * this constructor, like the other requests.
   */
  public SignTaskListRequest(Context mContext, SignTaskListRequest request) {
    TAG = "SignTaskListRequest";
 this.mContext = mContext;
}
  @Override
 protected Class<SignTaskListResponse> getResponseType() {
 return SignTaskListResponse.class;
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
 return RequestConstants.URL_SIGN_TASK_LIST;
}
  public static class Builder extends SignTaskListRequest {
    public Builder(Context mContext) {
     super(mContext);
     this.mContext = mContext;
}
    public SignTaskListRequest build(){
     return new SignTaskListRequest(mContext, this);
}
}
}
