/*
 * Shows a floating overlay and an ongoing notification for one app's trial-play task, driven by
 * start intents. Each onStartCommand reads show, appName, packageName, state and time from the
 * intent. It then shows or removes the overlay window and posts or cancels that package's
 * notification. The overlay view, its window params and the notification manager are created on
 * first use and reused by later commands. Done and paused overlays hide again after five seconds
 * through mHandler. An app whose overlay the user closes stays in hiddenAppNames, so its overlay
 * is not shown again while this service instance lives.
 */
package com.lannonor.kandian.task;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.lannonor.kandian.R;
import com.lannonor.kandian.activity.HomeActivity;
import com.lannonor.kandian.notify.NotificationUtils;
import com.lannonor.kandian.utils.DLog;
import com.lannonor.kandian.utils.TextColorUtils;

import java.util.ArrayList;

/**
 * 试玩任务提示信息
 */

public class TaskTipsService extends Service {

    private String TAG = TaskTipsService.class.getSimpleName();
    private TextView tv_title;
    private TextView tv_second;
    private ImageView iv_close;
    private View mView = null;
    private WindowManager mWindowManager = null;
    private Context mContext;
    private String appName;
    private String packageName;
    /**
     * Expected to be one of the state_ constants below; a value matching none of them leaves the
     * second line of text unchanged in both the overlay and the notification.
     */
    private int state;
    /**
     * Remaining trial time in milliseconds, since every display divides it by 1000 before
     * appending 秒; negative values from the intent are clamped to zero.
     */
    private int time;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Apps whose overlay the user closed with the close button; their overlay is skipped from then
     * on, but their notification is still posted.
     */
    private ArrayList<String> hiddenAppNames = new ArrayList<>();
    public static final int state_start = 0;
    public static final int state_pause = 1;
    public static final int state_done = 2;
    private NotificationManager notificationManager;
    private Notification nf;
    private RemoteViews remoteViews;
    /**
     * Hash of the package name, used both as the notification id and as the PendingIntent request
     * code; it is 0 until the first intent with a non-empty package name.
     */
    private int notifyId;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // On O and later the service goes foreground at once under id 1 with the shared builder's
        // notification; on M and earlier improvePriority does so with a minimal notification; N
        // and N_MR1 take neither branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(1, NotificationUtils.getInstance(this).getNotificationBuilder().build());
        } else {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                improvePriority();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // show defaults to false, so an intent without it removes the overlay.
            boolean show = intent.getBooleanExtra("show", false);
            appName = intent.getStringExtra("appName");
            packageName = intent.getStringExtra("packageName");
            state = intent.getIntExtra("state", state_start);
            time = intent.getIntExtra("time", 0);
            if (time < 0) {
                time = 0;
            }
            // An empty package name leaves notifyId at the previous command's value, so the notify
            // or cancel below acts on that earlier package's notification.
            if (!TextUtils.isEmpty(packageName)) {
                notifyId = packageName.hashCode();
            }
            if (show) {
                // A hidden app is skipped entirely, so its auto-hide timers are left untouched as
                // well.
                if (!hiddenAppNames.contains(appName)) {
                    showView(appName, state, time);
                    // Paused and done overlays get a five-second auto-hide through message 0;
                    // earlier pending ones are removed first, so the timer restarts instead of
                    // stacking.
                    if (state == state_done || state == state_pause) {
                        mHandler.removeMessages(0);
                        mHandler.sendEmptyMessageDelayed(0, 5000);
                    } else {
                        // For a running task, this drops both the pending message 0 and any
                        // Runnable that showView posted for a done state, so the overlay stays up.
                        mHandler.removeCallbacksAndMessages(null);
                    }
                }
            } else {
                hideView();
            }
            // A done task cancels its notification; any other state with a non-empty app name
            // rebuilds and reposts it, whether show was set or not.
            if (state == state_done) {
                hideNotify();
            } else {
                if (!TextUtils.isEmpty(appName)) {
                    showNotify(appName, state, time);
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds a new RemoteViews and notification on each call and posts them under notifyId, which
     * replaces the earlier notification for the same package.
     */
    private void showNotify(String appName, int state, int time) {
        DLog.d(TAG, "showNotify");
        remoteViews = new RemoteViews(getPackageName(),
                R.layout.notify_task_tips_view);
        // Tapping the notification sends the package name back to TaskListenerService; the
        // request code is the notification's id, so each package's notification keeps its own.
        Intent intent = new Intent(mContext, TaskListenerService.class);
        intent.putExtra("packageName", packageName);
        PendingIntent pendingIntent = PendingIntent.getService(this, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = NotificationUtils.getInstance(mContext).getNotificationBuilder();
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.noti_icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_about_icon));
        builder.setOngoing(true);
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setContent(remoteViews);
        //创建通知Notification对象
        nf = builder.build();
        // FLAG_NO_CLEAR is added to the flags the builder set (ongoing among them).
        nf.flags |= Notification.FLAG_NO_CLEAR;
        // Default title; the pause branch below overwrites it.
        remoteViews.setTextViewText(R.id.tv_title, "正在试玩应用[" + appName + "]");
        if (state == state_done) {
            tv_second.setText("任务已完成");
            remoteViews.setTextViewText(R.id.tv_second, "任务已完成");
            remoteViews.setTextColor(R.id.tv_second, mContext.getResources().getColor(R.color.blue));
        } else {
            if (state == state_start) {
                remoteViews.setTextColor(R.id.tv_second, mContext.getResources().getColor(R.color.secondary_textcolor));
                // Example: time 45300 gives 45300 / 1000 = 45 by integer division, so the text
                // reads 剩余试玩时间45秒 with 45秒 highlighted in blue.
                String timeStr = time / 1000 + "秒";
                String content = String.format("剩余试玩时间%s", timeStr);
                SpannableString ss = TextColorUtils.highlightText(mContext.getResources().getColor(R.color.blue),
                        content, timeStr);
                remoteViews.setTextViewText(R.id.tv_second, ss);
            } else {
                if (state == state_pause) {
                    if (!TextUtils.isEmpty(appName)) {
                        remoteViews.setTextViewText(R.id.tv_title, "应用[" + appName + "]关闭,试玩暂停");
                        remoteViews.setTextColor(R.id.tv_second, mContext.getResources().getColor(R.color.secondary_textcolor));
                        String timeStr = time / 1000 + "秒";
                        String content = String.format("剩余试玩时间%s", timeStr);
                        SpannableString ss = TextColorUtils.highlightText(mContext.getResources().getColor(R.color.blue),
                                content, timeStr);
                        remoteViews.setTextViewText(R.id.tv_second, ss);
                    }
                }
            }
        }
        // Fetched here on first use and reused by hideNotify; until a notification has been shown
        // it stays null, and hideNotify cancels nothing.
        if (notificationManager == null) {
            notificationManager = NotificationUtils.getInstance(mContext).getNotificationManager();
        }
        if (null != notificationManager && nf != null) {
            notificationManager.notify(notifyId, nf);
        }
    }

    /**
     * Cancels by the current notifyId, i.e. the package named in the latest intent, and drops the
     * references so the next showNotify rebuilds them.
     */
    private void hideNotify() {
        DLog.d(TAG, "hideNotify");
        if (notificationManager != null) {
            notificationManager.cancel(notifyId);
        }
        nf = null;
        remoteViews = null;
    }

    /**
     * Built with no looper argument, so it runs on the thread that constructs the service; message
     * 0 hides the overlay.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                mHandler.removeMessages(0);
                hideView();
            }
        }
    };

    /**
     * Inflates the overlay once and reuses it; later calls only change its text and listeners, then
     * add or update the window.
     */
    private void showView(final String appName, int state, int time) {
        DLog.d(TAG, "showView");
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) mContext.getSystemService(WINDOW_SERVICE);
        }
        if (mView == null) {
            mView = LayoutInflater.from(mContext).inflate(R.layout.layout_task_tips_view, null);
            tv_title = mView.findViewById(R.id.tv_title);
            tv_second = mView.findViewById(R.id.tv_second);
            iv_close = mView.findViewById(R.id.iv_close);
        }
        // The listener is set on every call, so the appName it records is the one shown now.
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hiddenAppNames.add(appName);
                hideView();
            }
        });
        tv_title.setText("正在试玩应用[" + appName + "]");
        // Cleared first so that only a done overlay is clickable; otherwise a listener from an
        // earlier done state would stay on the reused view.
        mView.setOnClickListener(null);
        if (state == state_done) {
            tv_title.setText("[" + appName + "]任务已完成");
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideView();
                    Intent intent = new Intent(mContext, HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                    // NEW_TASK is needed because the activity is started from a Service context
                    // rather than from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
            tv_second.setText(String.format("点击返回%s继续做任务", mContext.getString(R.string.app_name)));
            tv_second.setTextColor(mContext.getResources().getColor(R.color.primary_textcolor));
            //5秒后自动隐藏
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideView();
                }
            }, 5000);
        } else {
            if (state == state_start) {
                tv_second.setTextColor(mContext.getResources().getColor(R.color.primary_textcolor));
                String timeStr = time / 1000 + "秒";
                String content = String.format("剩余试玩时间%s", timeStr);
                SpannableString ss = TextColorUtils.highlightText(mContext.getResources().getColor(R.color.blue),
                        content, timeStr);
                tv_second.setText(ss);
            } else {
                if (state == state_pause) {
                    tv_title.setText("应用[" + appName + "]关闭,试玩暂停");
                    tv_second.setTextColor(mContext.getResources().getColor(R.color.primary_textcolor));
                    String timeStr = time / 1000 + "秒";
                    String content = String.format("剩余试玩时间%s", timeStr);
                    SpannableString ss = TextColorUtils.highlightText(mContext.getResources().getColor(R.color.blue),
                            content, timeStr);
                    tv_second.setText(ss);
                }
            }
        }
        // Built once. The window type follows the API level: TYPE_APPLICATION_OVERLAY on O and
        // later, TYPE_PHONE on N, TYPE_TOAST from KitKat through M, and TYPE_PHONE below KitKat.
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                    } else {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                    }
                }
            }
            layoutParams.x = 0;
            layoutParams.y = 0;
            // Not focusable, so key input keeps going to the app underneath, while the bar spans
            // the full width at the top of the screen.
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.format = PixelFormat.TRANSLUCENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        }
        // isShown is true only while the view is attached and visible; then only the layout is
        // refreshed, otherwise the view is added and animated in.
        if (mView != null && mView.isShown()) {
            mWindowManager.updateViewLayout(mView, layoutParams);
        } else {
            mWindowManager.addView(mView, layoutParams);
            ViewTreeObserver observer = mView.getViewTreeObserver();
            // The slide-in waits for the first layout so the view has its size; the listener
            // removes itself, so the animation plays once per add.
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // removeOnGlobalLayoutListener exists from JELLY_BEAN; older releases only
                    // offer the removeGlobalOnLayoutListener name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        mView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.in_from_top);
                    mView.startAnimation(animation);
                }
            });
        }
    }

    /**
     * Removes the window only while the view is showing, so repeated calls, or calls before any
     * showView, do nothing; the view and params are kept for reuse.
     */
    public void hideView() {
        Log.i(TAG, "hideView");
        if (mView != null && mView.isShown()) {
            mWindowManager.removeView(mView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending hides are dropped before the window is removed, so none fires after destruction.
        mHandler.removeCallbacksAndMessages(null);
        hideView();
        // Undoes the foreground state that onCreate set for the same API ranges, cancelling id 1
        // each time.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            worsenPriority();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
            NotificationUtils.getInstance(this).getNotificationManager().cancel(1);
        }
    }

    /**
     * Goes foreground under id 1 with an empty Notification, at minimum priority above JELLY_BEAN;
     * worsenPriority undoes it with the same id.
     */
    private void improvePriority() {
        Notification notification = new Notification();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            notification.priority = Notification.PRIORITY_MIN;
        }
        startForeground(1, notification);
    }


    private void worsenPriority() {
        stopForeground(true);
        NotificationUtils.getInstance(this).getNotificationManager().cancel(1);
    }
}
