/*
 * Reports a task by POST to the submit-task URL and maps the reply to SubmitTaskResponse. The
 * Builder sets token, task_id, task_type and coin, and build() copies them into a new request.
 * fillParams always sends the first three, but sends coin only when it is positive.
 */
package com.lannonor.kandian.web.request;

import com.lannonor.kandian.web.RequestConstants;

import android.content.Context;

import com.lannonor.kandian.web.response.SubmitTaskResponse;

import java.util.HashMap;

public class SubmitTaskRequest extends BaseRequest<SubmitTaskResponse> {
  protected String task_id;
  /**
   * task_type and coin stay 0 when not set. task_type is then still sent as "0".
   */
  protected int task_type;
  protected int coin;
  protected String token;
  protected Context mContext;
  public SubmitTaskRequest(Context mContext) {
  TAG = "SubmitTaskRequest";
this.mContext = mContext;
}
  public SubmitTaskRequest(Context mContext, SubmitTaskRequest request) {
    TAG = "SubmitTaskRequest";
 this.mContext = mContext;
 this.task_id = request.task_id;
 this.task_type = request.task_type;
 this.coin = request.coin;
 this.token = request.token;
}
  @Override
 protected Class<SubmitTaskResponse> getResponseType() {
 return SubmitTaskResponse.class;
}
  @Override
 protected void fillParams(HashMap<String, String> params) {
    params.put("token", token);
    params.put("task_id", task_id);
    params.put("task_type", String.valueOf(task_type));
    // coin is left out of the map when it is 0 or below. For example, coin 5 sends "5", while an
    // unset coin sends no "coin" key at all.
    if (coin > 0) {
      params.put("coin", String.valueOf(coin));
}
    super.fillParams(params);
}
  @Override
 protected int getMethod() {
 return METHOD_POST;
}
  @Override
 protected String getUrl() {
 return RequestConstants.URL_SUBMIT_TASK;
}
  public static class Builder extends SubmitTaskRequest {
    public Builder(Context mContext) {
     super(mContext);
     this.mContext = mContext;
}
    public SubmitTaskRequest.Builder setTaskId(String task_id){
     this.task_id = task_id;
     return this;
}
    public SubmitTaskRequest.Builder setTaskType(int task_type){
     this.task_type = task_type;
     return this;
}
    public SubmitTaskRequest.Builder setCoin(int coin){
     this.coin = coin;
     return this;
}
    public SubmitTaskRequest.Builder setToken(String token){
     this.token = token;
     return this;
}
    public SubmitTaskRequest build(){
     return new SubmitTaskRequest(mContext, this);
}
}
}
