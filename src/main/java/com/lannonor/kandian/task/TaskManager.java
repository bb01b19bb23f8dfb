/*
 * Starts ad tasks and shows their results when the user comes back. startTask opens the task's app
 * and marks it opened in memory and in the database. Except for checked-type tasks, it then starts
 * TaskListenerService to time the app. checkTaskComplete reads values left in ConfigUtils by the
 * listener service and other code, and turns them into a completion dialog or a gold toast.
 */
package com.lannonor.kandian.task;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;

import com.lannonor.kandian.R;
import com.lannonor.kandian.application.MyApplication;
import com.lannonor.kandian.dao.TaskDBUtils;
import com.lannonor.kandian.dialog.TaskCompleteDialog;
import com.lannonor.kandian.model.AdTaskItem;
import com.lannonor.kandian.model.TaskInfo;
import com.lannonor.kandian.utils.ConfigUtils;
import com.lannonor.kandian.utils.DLog;
import com.lannonor.kandian.utils.PackageUtils;
import com.lannonor.kandian.utils.TextColorUtils;
import com.lannonor.kandian.view.AddGoldToast;

/**
 * 增加任务接口
 */
public class TaskManager {

    /**
     * Just calls startTask, with no separate step for adding the task.
     */
    public void addTask(Context context, AdTaskItem item){
        startTask(context, item);
    }

    /**
     * 启动任务
     */
    public void startTask(Context context, AdTaskItem item){
        DLog.i("startTask", "开始任务" + item.packageName);
        PackageUtils.openApp(context, item.packageName);
        item.state = AdTaskItem.taskOpen;
        //更新数据库状态
        TaskDBUtils.updateTaskState(context, item.packageName, AdTaskItem.taskOpen, item.price);
        // Checked-type tasks are opened and marked but not timed, so the listener service is not
        // started for them.
        if(item.adType == AdTaskItem.typeCheckedTask) {
            return;
        }
        //开启监听后台任务
        context.startService(new Intent(context, TaskListenerService.class));
    }

    public void checkTaskComplete(Context context){

        // TaskListenerService stores this package when a task's time runs out. The dialog appears
        // only if the database also reports the task complete.
        String packageName = ConfigUtils.getString(context, "task_complete_packageName");
        if(!TextUtils.isEmpty(packageName)){
            AdTaskItem task = TaskDBUtils.getTask(context, packageName);
            if(task != null && task.state == AdTaskItem.taskComplete) {
                // Cleared before the dialog is shown, so each completion is announced once.
                ConfigUtils.setString(context, "task_complete_packageName","");
                TaskInfo taskInfo = MyApplication.getInstance().getTaskInfoMaps().get(TaskInfo.task_download_cpd);
                SpannableString spannableString = TextColorUtils.highlightShakeText(
                        context.getResources().getColor(R.color.white),
                        context.getResources().getString(R.string.task_cpd_task_title));
                TaskCompleteDialog dialog = new TaskCompleteDialog(context);
                dialog.setMessage(spannableString);
                dialog.setGold(task.price);
                dialog.show();
            }
        }

        // A pending count of rewarded videos is shown once in a toast, then reset to 0 so it is
        // not repeated; it waits while the task info for type 3 is not loaded yet.
        int count = ConfigUtils.getInt(context, "rewardvideo_3", 0);
        if(count > 0) {
            TaskInfo info = MyApplication.getInstance().getTaskInfoMaps().get(TaskInfo.task_watch_reward_video);
            if(info != null) {
                ConfigUtils.setInt(context, "rewardvideo_3", 0);
                // Count 2 of max 5 gives the title followed by (2/5), with the 2 highlighted in
                // the main color.
                String content = context.getString(R.string.task_watch_reward_video_title) + "(" + info.count + "/" + info.max + ")";
                SpannableString spannableString = TextColorUtils.highlightOnlyText(
                        context.getResources().getColor(R.color.main_color),
                        content, "" + info.count);
                AddGoldToast.showToast(context, spannableString, count + "");
            }
        }
    }
}
