/*
 * Submits a finished task to the server and reports the result on the thread that created this
 * object. commitTask first checks the cached TaskInfo for the task type and rejects the task when
 * its count has reached its maximum. Otherwise it sends a SubmitTaskRequest and turns the response
 * or error into a message for mTaskHandler. On success the handler updates the cached coin totals
 * and task count and sends UPDATE_COIN and UPDATE_TASK_COUNT broadcasts before calling the
 * listener. Only the latest listener is kept, so overlapping commits all report to the last one
 * given.
 */
package com.lannonor.kandian.task;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lannonor.kandian.application.MyApplication;
import com.lannonor.kandian.model.TaskInfo;
import com.lannonor.kandian.utils.DLog;
import com.lannonor.kandian.web.request.BaseRequest;
import com.lannonor.kandian.web.request.SubmitTaskRequest;
import com.lannonor.kandian.web.response.BaseResponse;
import com.lannonor.kandian.web.response.SubmitTaskResponse;

public class TaskUtils {
    private String TAG = "TaskUtils";
    private Context mContext;
    public static final int MSG_TASK_SUCCEED = 1;
    public static final int MSG_TASK_FAIL = 2;
    private OnTaskCommitListener onTaskCommitListener;

    public TaskUtils(Context context) {
        mContext = context;
    }

    /**
     * If no TaskInfo is cached for task_type, nothing happens and the listener is never called.
     */
    public void commitTask(final int task_type, String taskId, final int coin, OnTaskCommitListener onTaskCommitListener) {
        this.onTaskCommitListener = onTaskCommitListener;
        TaskInfo taskInfo = MyApplication.getInstance().getTaskInfoMaps().get(task_type);
        if (null != taskInfo) {
            DLog.d(TAG, "commitTask: " + taskInfo.task_name + "|max=" +
                    taskInfo.max + "_count=" + taskInfo.count);
            // Example: with max 3 and count 3 the listener fails at once with 该奖励已完成, and no
            // request is sent.
            if (taskInfo.count >= taskInfo.max) {
                onTaskCommitListener.onTaskCommitFail(task_type, "该奖励已完成");
            } else {
                new SubmitTaskRequest.Builder(mContext)
                        .setCoin(coin)
                        .setTaskId(taskId)
                        .setTaskType(task_type)
                        .setToken(MyApplication.getInstance().getUserInfo().token)
                        .build().request(new BaseRequest.RequestListener() {
                    @Override
                    public void onResponse(BaseResponse response) {
                        if (response.isSuccess()) {
                            SubmitTaskResponse resp = (SubmitTaskResponse) response;
                            //更新本地的金币数
                            MyApplication.getInstance().getUserInfo().coin = resp.getCoin();
                            MyApplication.getInstance().getUserInfo().todayCoin += resp.getReward();
                            MyApplication.getInstance().updateUserInfo();
                            // Results go through the handler, so the listener and broadcasts run
                            // on the handler's thread, whatever thread the request calls back on.
                            Message message = new Message();
                            message.what = MSG_TASK_SUCCEED;
                            message.arg1 = task_type;
                            message.arg2 = resp.getReward();
                            mTaskHandler.sendMessage(message);
                        } else {
                            Message message = new Message();
                            message.what = MSG_TASK_FAIL;
                            message.arg1 = task_type;
                            // The server's message travels as obj, and the handler casts it to
                            // String.
                            message.obj = response.getMsg();
                            mTaskHandler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        Message message = new Message();
                        message.what = MSG_TASK_FAIL;
                        message.obj = "网络异常,请重试";
                        message.arg1 = task_type;
                        mTaskHandler.sendMessage(message);
                    }
                });
            }
        }
    }


    /**
     * Built with no looper argument, so it uses the looper of the thread that constructs
     * TaskUtils.
     */
    Handler mTaskHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_TASK_SUCCEED:
                    int task_type = msg.arg1;
                    int reward = msg.arg2;
                    //更新界面的金币显示
                    mContext.sendBroadcast(new Intent("UPDATE_COIN"));
                    // The local count rises only after a successful submit, which keeps the max
                    // check in commitTask in step with accepted tasks.
                    TaskInfo info= MyApplication.getInstance().getTaskInfoMaps().get(task_type);
                    if (info!=null){
                        info.count++;
                    }
                    mContext.sendBroadcast(new Intent("UPDATE_TASK_COUNT"));
                    onTaskCommitListener.onTaskCommitSucceed(task_type, reward);
                    break;
                case MSG_TASK_FAIL:
                    onTaskCommitListener.onTaskCommitFail(msg.arg1, (String) msg.obj);
                    break;
            }
        }
    };

    public interface OnTaskCommitListener {
        void onTaskCommitSucceed(int task_type, int reward);

        void onTaskCommitFail(int task_type, String desc);
    }

}
