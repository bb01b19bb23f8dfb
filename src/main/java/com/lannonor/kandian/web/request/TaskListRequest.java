/*
 * Posts a token to the task-list URL and maps the reply to TaskListResponse. The Builder collects
 * the token, and build() copies it into a new request.
 */
package com.lannonor.kandian.web.request;

import com.lannonor.kandian.web.RequestConstants;

import android.content.Context;

import com.lannonor.kandian.web.response.TaskListResponse;

import java.util.HashMap;

public class TaskListRequest extends BaseRequest<TaskListResponse> {
  protected String token;
  protected Context mContext;
  public TaskListRequest(Context mContext) {
  TAG = "TaskListRequest";
this.mContext = mContext;
}
  public TaskListRequest(Context mContext, TaskListRequest request) {
    TAG = "TaskListRequest";
 this.mContext = mContext;
 this.token = request.token;
}
  @Override
 protected Class<TaskListResponse> getResponseType() {
 return TaskListResponse.class;
}
  @Override
 protected void fillParams(HashMap<String, String> params) {
    // The token goes in before the base class adds its entries, so a "token" key put by the base
    // class would replace it. An unset token gives a null value.
    params.put("token", token);
    super.fillParams(params);
}
  @Override
 protected int getMethod() {
 return METHOD_POST;
}
  @Override
 protected String getUrl() {
 return RequestConstants.URL_TASK_LIST;
}
  public static class Builder extends TaskListRequest {
    public Builder(Context mContext) {
     super(mContext);
     this.mContext = mContext;
}
    public TaskListRequest.Builder setToken(String token){
     this.token = token;
     return this;
}
    public TaskListRequest build(){
     return new TaskListRequest(mContext, this);
}
}
}
