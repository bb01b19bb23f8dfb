/*
 * Tracks how long the user keeps each listed task app in the foreground and reports progress
 * through TaskTipsService. onStartCommand or a screen-on broadcast reloads the task map from the
 * database and starts a one-second loop on mHandler. Each tick calls checkTask, whose worker
 * thread finds the top package, adds 1000 to that task's finishTime and posts notification
 * messages back to mHandler for showNotify. Screen-off, an empty task map or a logged-out user
 * ends the loop through the stop flag. The tasks map, pause and lastTaskPackage are shared between
 * the main thread and the worker threads, and are reloaded and ticked under the service's monitor.
 */
package com.lannonor.kandian.task;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.lannonor.kandian.application.MyApplication;
import com.lannonor.kandian.dao.TaskDBUtils;
import com.lannonor.kandian.model.AdTaskItem;
import com.lannonor.kandian.utils.ConfigUtils;
import com.lannonor.kandian.utils.DLog;
import com.lannonor.kandian.utils.PackageUsageUtils;
import com.lannonor.kandian.utils.PackageUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 遍历查询USM
 *
 * 定时器的形式
 * 定时抓任务
 * 不定时检测后台
 */

public class TaskListenerService extends Service {

    /**
     * Registered in onCreate. Screen-off cancels the pending tick and sets stop, so a tick already
     * queued will not reschedule. Screen-on reloads all listener tasks and restarts the loop only
     * if any remain.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(Intent.ACTION_SCREEN_OFF.equals(action)){
                //锁屏
                mHandler.removeMessages(0);
                stop = true;

            }else if(Intent.ACTION_SCREEN_ON.equals(action)){
                //亮屏
                synchronized (TaskListenerService.this) {
                    // -1 is the same source onStartCommand uses when no openActivity extra is
                    // given.
                    tasks = TaskDBUtils.getListenerTasks(mContext, -1);
                }
                // With no tasks the loop stays stopped, since stop is still true from the
                // screen-off.
                if(tasks.size() > 0) {
                    stop = false;
                    pause = false;
                    // Removing first leaves a single pending tick, so repeated screen-on events
                    // cannot start parallel loops.
                    mHandler.removeMessages(0);
                    mHandler.sendEmptyMessage(0);
                }
            }

        }
    };

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the service. what 0 is the tick; what 2 carries a notification bundle built by the worker
     * thread.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle;
            switch (msg.what) {
                case 0:
                    mHandler.removeMessages(0);
                    checkTask();
                    // checkTask works on a background thread, so this size test sees the map
                    // before that tick's work. A task finished in this tick is removed later, and
                    // the loop ends on the next tick that finds the map empty.
                    if(tasks.size() > 0 && !stop){
                        // finishTime grows by 1000 per foreground tick. With this delay it roughly
                        // tracks foreground time in milliseconds.
                        mHandler.sendEmptyMessageDelayed(0, 1000);
                    }

                    break;
                case 2:
                    bundle = msg.getData();

                    String appName = bundle.getString("appName");
                    String packageName = bundle.getString("packageName");
                    int state = bundle.getInt("state");
                    int time = bundle.getInt("time");
                    boolean show = bundle.getBoolean("show");

                    // Runs showNotify on the handler's thread; the worker thread only builds the
                    // message.
                    showNotify(appName, packageName, state, time, show);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Set once the top app stops being a task app, so the pause notice goes out once per absence.
     * Cleared when a task app returns or the loop restarts.
     */
    private boolean pause;
    /**
     * Keeps the tick from being rescheduled. Set on screen-off or when onStartCommand finds
     * nothing to track.
     */
    private boolean stop;

    /**
     * Top package of the previous tick. It is the fallback when the lookup returns empty, and it
     * picks the task to report as paused.
     */
    private String lastTaskPackage = "";

    /**
     * Keyed by package name, because checkTask looks tasks up by the top package. Replaced
     * wholesale on each reload.
     */
    private HashMap<String, AdTaskItem> tasks = new HashMap<>();
    private Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = this;

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // Screen on/off broadcasts reach only receivers registered at runtime, so this is done
        // here and undone in onDestroy.
        registerReceiver(broadcastReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips the reload, so the loop keeps whatever state it had.
        if(intent != null){
            // The openActivity extra is passed to the database query as the source, defaulting to
            // -1.
            int source = intent.getIntExtra("openActivity", -1);
            synchronized (this) {
                tasks = TaskDBUtils.getListenerTasks(mContext,source);
            }

            String packageName = intent.getStringExtra("packageName");
            if(!TextUtils.isEmpty(packageName)){
                // An optional packageName extra opens that app right away, whether or not any
                // tasks load.
                PackageUtils.openApp(mContext, packageName);
            }

            // Tracking runs only for a logged-in user with at least one task. Otherwise pending
            // ticks are cancelled and stop is set.
            if(tasks.size() > 0 && MyApplication.getInstance().getUserInfo().isLogin) {
                stop = false;
                pause = false;
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessage(0);
            }else{
                mHandler.removeMessages(0);
                stop = true;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Each tick spawns a new thread that reads and writes tasks, pause and lastTaskPackage while
     * it holds the service's lock, so ticks and the reloads of tasks never overlap. Notifications
     * go back through mHandler.
     */
    public void checkTask(){
        // Each tick starts a fresh thread. If getTopProcess is slow, later threads wait on the
        // lock and then run one after another.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (TaskListenerService.this) {
                    String topPackage = getTopProcess();
                    // An empty lookup is treated as if the previous top app were still in front,
                    // so a task app keeps earning time while nothing is found.
                    if (TextUtils.isEmpty(topPackage)) {
                        topPackage = lastTaskPackage;
                    }
                    AdTaskItem task = tasks.get(topPackage);
                    if (task != null) {
                        lastTaskPackage = topPackage;
                        pause = false;
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("appName", task.name);
                        bundle.putString("packageName", task.packageName);
                        bundle.putInt("state", TaskTipsService.state_start);
                        // Remaining time before this tick's increment: taskTime 30000 and
                        // finishTime 12000 send 18000.
                        bundle.putInt("time", (int)(task.taskTime - task.finishTime));
                        bundle.putBoolean("show", true);
                        msg.setData(bundle);
                        msg.what = 2;
                        mHandler.sendMessage(msg);

                        // Progress is counted in memory here and reaches the database through
                        // updateTask or updateTaskState below.
                        task.finishTime += 1000;

                        DLog.d("TaskListenerService", "finishTime...................." + (task.finishTime >= task.taskTime) + task.state);
                        // Completion fires once; the state check and the removal below keep a task
                        // from paying twice. From finishTime 0 with taskTime 3000, finishTime goes
                        // 1000, 2000, 3000, so the task completes on the third foreground tick.
                        if(task.finishTime >= task.taskTime && task.state != AdTaskItem.taskComplete){
                            task.state = AdTaskItem.taskComplete;
                            TaskDBUtils.updateTaskState(mContext, task.packageName, AdTaskItem.taskComplete, task.price);
                            //广告时间完成，更新每天任务完成进度
                            long gold = ConfigUtils.getLong(mContext, "me_score");
                            // me_score goes up by one per completed task, regardless of
                            // task.price.
                            gold += 1;
                            ConfigUtils.setLong(mContext, "me_score", gold);
                            // TaskManager.checkTaskComplete reads this key later to show the
                            // completion dialog, even after this service has stopped.
                            ConfigUtils.setString(mContext, "task_complete_packageName", task.packageName);

                            msg = new Message();
                            bundle = new Bundle();
                            bundle.putString("appName", task.name);
                            bundle.putString("packageName", task.packageName);
                            bundle.putInt("state", TaskTipsService.state_done);
                            bundle.putInt("time", 0);
                            bundle.putBoolean("show", true);
                            msg.setData(bundle);
                            msg.what = 2;
                            mHandler.sendMessage(msg);

                            // Once removed, the package counts as a non-task app on later ticks,
                            // and the loop can end when the map is empty.
                            tasks.remove(task.packageName);
                        }else{
                            //更新数据库状态
                            TaskDBUtils.updateTask(mContext, task);
                        }
                    }else{
                        // Only the first tick after leaving a task app sends a pause notice, for
                        // the task that was last in front.
                        if(!pause) {
                            pause = true;
                            task = tasks.get(lastTaskPackage);
                            if (task != null) {
                                Message msg = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putString("appName", task.name);
                                bundle.putString("packageName", task.packageName);
                                bundle.putInt("state", TaskTipsService.state_pause);
                                bundle.putInt("time", (int)(task.taskTime - task.finishTime));
                                bundle.putBoolean("show", true);
                                msg.setData(bundle);
                                msg.what = 2;
                                mHandler.sendMessage(msg);
                            }
                        }
                        // Recording the non-task package keeps a later empty lookup from falling
                        // back to a task app.
                        lastTaskPackage = topPackage;
                    }

                }
            }
        }).start();
    }

    /**
     * Forwards every argument to TaskTipsService as extras. From Android O on it is started as a
     * foreground service, because plain background service starts are restricted there.
     */
    private void showNotify(String appName, String packageName, int state, int time, boolean show) {
        Intent intent = new Intent(mContext, TaskTipsService.class);
        intent.putExtra("show", show);
        intent.putExtra("state", state);
        intent.putExtra("appName", appName);
        intent.putExtra("packageName", packageName);
        intent.putExtra("time", time);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /**
     * Cached reflective handle to UsageStats.mLastEvent, reused across ticks. getField finds only
     * public fields.
     */
    private Field mLastEventField = null;

    /**
     * 获取前台应用包名
     * @return top package name
     */
    private String getTopProcess() {
        // Stays empty when nothing is found, which checkTask treats as an unchanged top app.
        String packageName = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Usage stats need usage access granted by the user; without it the name stays empty.
            if(PackageUsageUtils.usageSwitchOpen(mContext)) {
                long ts = System.currentTimeMillis();
                UsageStatsManager usm = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
                if (usm != null) {
                    // Asks for daily buckets overlapping the last 10 seconds; the result holds one
                    // UsageStats per package and bucket.
                    List<UsageStats> usageStatsList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, ts-1000*10, ts);

                    if (usageStatsList != null && usageStatsList.size() > 0) {
                        // Keyed by last-used time, so lastKey is the most recent. Two entries with
                        // the same time keep only the one later in the list.
                        SortedMap<Long, UsageStats> sortedMap = new TreeMap<>();
                        for (UsageStats usageStats : usageStatsList) {
                            try {
                                // The field lookup happens only once and is cached. If the lookup
                                // or the read fails, the entry is kept by its last-used time, as
                                // when there is no field.
                                if(mLastEventField == null) {
                                    mLastEventField = UsageStats.class.getField("mLastEvent");
                                }
                                if(mLastEventField != null) {
                                    int lastEvent = mLastEventField.getInt(usageStats);
                                    // When the field can be read, only entries whose last event
                                    // was a move to the foreground are candidates. Apps just sent
                                    // to the background are left out.
                                    if (lastEvent == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                                        sortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                                    }
                                }else{
                                    sortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                                }
                            } catch (NoSuchFieldException e) {
                                sortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                            } catch (IllegalAccessException e) {
                                sortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                            }
                        }
                        if (!sortedMap.isEmpty()) {
                            // For entries at 1000 and 1500, the package last used at 1500 is
                            // returned.
                            packageName = sortedMap.get(sortedMap.lastKey()).getPackageName();
                        }
                    }
                }
            }
        } else {
            ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            // Before Lollipop, getRunningTasks(1) puts the top task first. The first running
            // process name is the fallback when that package name is empty.
            packageName = activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
            if(TextUtils.isEmpty(packageName)){
                packageName = activityManager.getRunningAppProcesses().get(0).processName;
            }
        }
        DLog.i("getTopProcess","packageName: " + packageName);
        return packageName;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing all messages ends the tick loop. Threads already started still run to the end.
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(broadcastReceiver);
    }
}
