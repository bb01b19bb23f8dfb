/*
 * Lazily created singleton that owns the NotificationManager. On Android 8.0 and above it
 * registers a single channel, and every builder it returns posts to that channel.
 */
package com.lannonor.kandian.notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.lannonor.kandian.R;

/**
 * 通知的公共入口，8.0以上通知需要放在渠道中
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = "kandian";
    private static NotificationUtils mNotificationUtils;

    private Context mContext;
    private NotificationManager notificationManager;

    private NotificationUtils(Context context) {
        // The application context is kept, so the singleton does not hold on to whichever activity
        // first called getInstance.
        mContext = context.getApplicationContext();
        notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the context passed in
     * later calls is ignored.
     */
    public static synchronized NotificationUtils getInstance(Context context) {
        if (mNotificationUtils == null) {
            mNotificationUtils = new NotificationUtils(context);
        }
        return mNotificationUtils;
    }

    /**
     * 每次返回一个新的 Builder
     */
    public NotificationCompat.Builder getNotificationBuilder() {
        return new NotificationCompat.Builder(mContext, CHANNEL_ID);
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }
}
