/*
 * Shows a promotional item in two ways, both reaching another app through a custom-scheme link: a
 * system notification whose tap fires an ACTION_VIEW intent, and an ArticleDialog whose right
 * button hands a similar link to PackageUtils.openAppWithUrl. Both methods are static and keep no
 * state. The notification is built and posted through the builder and manager that
 * NotificationUtils.getInstance supplies.
 */
package com.lannonor.kandian.ads;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.lannonor.kandian.R;
import com.lannonor.kandian.dialog.ArticleDialog;
import com.lannonor.kandian.notify.NotificationUtils;
import com.lannonor.kandian.utils.PackageUtils;

public class ActiveAdUtils {

    public static void showActiveAdNotify(Context context) {

        // 点击通知之后跳转到另一个App
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("uclink://www.uc.cn/cc77796ca7c25dff9607d31b29effc07?action=open_url&src_pkg=yibopl&src_scene=gp&src_ch=yibopl8&src_scene=pullup&url=ext%3Ainfo_flow_open_channel%3Ach_id%3D100%26insert_item_ids%3D2345156850041835566%26type%3Dmultiple%26from%3D6001"));
        // FLAG_ACTIVITY_NEW_TASK is needed because a PendingIntent.getActivity launch starts
        // outside any existing activity task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        NotificationCompat.Builder builder = NotificationUtils.getInstance(context).getNotificationBuilder();
        // 标题
        builder.setContentTitle("当年《亮剑》剧组有多穷");
        // 内容
        builder.setContentText("李云龙客串群演，做土匪...");
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.mipmap.ic_launcher);
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notify_liangjian);
        builder.setLargeIcon(bmp);
        // Ongoing keeps the notification from being swiped away, while auto-cancel removes it once
        // tapped, so a tap is the way to clear it.
        builder.setOngoing(true);
        builder.setAutoCancel(true);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        // Request code 100 with FLAG_UPDATE_CURRENT means repeat calls keep the matching
        // PendingIntent and replace its extras instead of creating another.
        builder.setContentIntent(PendingIntent.getActivity(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        Notification notification = builder.build();

        // The fixed id 99 makes each call replace the previous notification rather than stack a
        // new one.
        NotificationUtils.getInstance(context).getNotificationManager().notify(99, notification);
    }


    public static void showDialog(Context mContext) {
        ArticleDialog dialog = new ArticleDialog(mContext, new ArticleDialog.OnButtonClickListener() {
            // The left button has no action in this listener; only the right button opens the
            // link.
            @Override
            public void onLeftButtonClick() {

            }

            @Override
            public void onRightButtonClick() {
                // 点击之后跳转到另一个App
                String url = "uclink://www.uc.cn/cc77796ca7c25dff9607d31b29effc07?action=open_url&src_pkg=yibopl&src_scene=gp&src_ch=yibopl8&src_scene=pullup&url=ext%3Ainfo_flow_open_channel%3Ach_id%3D100%26insert_item_ids%3D13758630676721064777%26type%3Dmultiple%26from%3D6001";
                PackageUtils.openAppWithUrl(mContext, url);
            }
        });
        dialog.show();
    }
}
