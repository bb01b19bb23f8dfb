/*
 * Parses a task-list reply into TaskInfo items and, on success, rebuilds the task map held by
 * MyApplication, keyed by task_type. That map is application-wide state, so parsing this reply
 * changes what other code sees there.
 */
package com.lannonor.kandian.web.response;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lannonor.kandian.application.MyApplication;
import com.lannonor.kandian.model.TaskInfo;

/**
 * 任务列表
 */
public class TaskListResponse extends BaseResponse<TaskInfo> {

    @Override
    public void parseData(String jsonData) {
        setResponse(jsonData);

        JSONObject jsonObject = JSON.parseObject(jsonData);
        if (jsonObject != null) {
            setResultCode(jsonObject.getIntValue("code"));
            setMsg(jsonObject.getString("msg"));
            if (getResultCode() == STATUS_OK) {
                this.listData = JSON.parseArray(jsonObject.getString("list"), TaskInfo.class);
                // An empty or missing list leaves the previous map untouched; a non-empty list
                // clears it first so that task types no longer sent are removed.
                if (listData != null && listData.size() > 0) {
                    MyApplication.getInstance().getTaskInfoMaps().clear();
                    for (int i = 0; i < listData.size(); i++) {
                        TaskInfo taskInfo = listData.get(i);
                        // If two items share a task_type, put keeps the later one in list order.
                        MyApplication.getInstance().getTaskInfoMaps().put(taskInfo.task_type, taskInfo);
                    }
                }
            }
        }
    }
}
