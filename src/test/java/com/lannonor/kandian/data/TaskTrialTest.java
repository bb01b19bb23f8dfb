/*
 * Robolectric tests of the trial-app (CPD) task flow. A downloaded trial task is started, and
 * TaskListenerService counts the trial app's foreground time from faked usage stats.
 * TaskTipsService shows the countdown as a notification and an overlay, and the task manager then
 * shows TaskCompleteDialog. Other tests cover the listener stopping on destroy, closing the
 * overlay, install broadcasts filtered by package, and the trial APK download with its restart
 * over old files and its failure. trialInForeground prepares the shared state for the first three
 * tests, and the two @After hooks undo settings that would otherwise leak into later test classes.
 */
package com.lannonor.kandian.data;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Process;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lannonor.kandian.AppTest;
import com.lannonor.kandian.R;
import com.lannonor.kandian.ads.H5Browser;
import com.lannonor.kandian.application.MyApplication;
import com.lannonor.kandian.dao.TaskDBUtils;
import com.lannonor.kandian.dialog.TaskCompleteDialog;
import com.lannonor.kandian.model.AdTaskItem;
import com.lannonor.kandian.model.TaskInfo;
import com.lannonor.kandian.task.TaskListenerService;
import com.lannonor.kandian.task.TaskTipsService;
import com.lannonor.kandian.utils.ConfigUtils;
import com.lannonor.kandian.utils.Constants;
import com.lannonor.kandian.utils.FileUtils;
import com.lannonor.kandian.utils.HASH;
import com.tencent.ep.shanhuad.adpublic.ShanHuAD;
import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;
import com.tencent.qqpim.discovery.AdDisplayModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J19: a trial (CPD) task started, its app's foreground time counted, the tips, the task complete and its dialog, the app's install.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskTrialTest extends AppTest {

    /**
     * Package of the trial app. Its hashCode is also the id of the tips notification checked
     * below.
     */
    private static final String PKG = "com.example.trial";

    @After
    public void plainViewAnimationsAgain() { // Robolectric keeps the switch for the classes after this one
        ShadowView.setUseRealViewAnimations(false);
    }

    @After
    public void dropDownloads() { // the download folder outlives the test, into the classes after this one
        FileUtils.deleteFileByPath(Constants.DOWNLOAD_PATH);
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /** A logged-in user with usage access granted, the app in the foreground, and its downloaded trial task. */
    private AdTaskItem trialInForeground(String packageName, long taskTime) {
        MyApplication.getInstance().getUserInfo().isLogin = true;
        // Allows GET_USAGE_STATS for this app's uid, so reading usage stats is permitted.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        UsageStats stats = new UsageStats();
        stats.mPackageName = packageName;
        // An end time of Long.MAX_VALUE keeps the record inside any queried window. A last event
        // of MOVE_TO_FOREGROUND marks the package as the app in front.
        stats.mEndTimeStamp = Long.MAX_VALUE;
        stats.mLastTimeUsed = System.currentTimeMillis();
        stats.mLastEvent = UsageEvents.Event.MOVE_TO_FOREGROUND;
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_DAILY, stats);

        AdTaskItem item = new AdTaskItem();
        item.taskId = "cpd_1";
        item.name = "试玩应用";
        item.packageName = packageName;
        item.taskTime = taskTime;
        item.price = "50";
        // Stored as taskDownloaded, the state that startTask moves to taskOpen.
        item.state = AdTaskItem.taskDownloaded;
        TaskDBUtils.addTask(app, item);
        return item;
    }

    @Test
    public void trialAppForegroundTimeCompletesTask() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AdTaskItem item = trialInForeground(PKG, 3000);
        MyApplication.getInstance().getTaskManager().startTask(activity, item);
        assertEquals(AdTaskItem.taskOpen, TaskDBUtils.getTask(app, PKG).state);

        // Robolectric only records the start intent, so the listener service is built by hand from
        // that intent.
        Intent listen = shadowOf(app).getNextStartedService();
        assertEquals(TaskListenerService.class.getName(), listen.getComponent().getClassName());
        Robolectric.buildService(TaskListenerService.class, listen).create().startCommand(0, 1);
        // Up to 50 rounds, each advancing the looper 200 ms and sleeping 20 ms for the counting
        // thread, until the row reaches taskComplete.
        for (int i = 0; i < 50 && TaskDBUtils.getTask(app, PKG).state != AdTaskItem.taskComplete; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        // A last pause and idle let the final tip and DB write land before the asserts.
        Thread.sleep(100);
        shadowOf(getMainLooper()).idle();
        assertEquals(AdTaskItem.taskComplete, TaskDBUtils.getTask(app, PKG).state);

        // the tips: 3 s left, 2 s, 1 s, then done
        List<Intent> tips = new ArrayList<>();
        // Drains every service start recorded after the listener's, which are the tips sent while
        // counting.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            tips.add(next);
        }
        assertEquals(4, tips.size());
        // The first tip carries the full 3000 ms, and the last carries state_done instead of a
        // time.
        assertEquals(3000, tips.get(0).getIntExtra("time", -1));
        assertEquals(TaskTipsService.state_done, tips.get(3).getIntExtra("state", -1));

        ShadowView.setUseRealViewAnimations(true); // the overlay's slide-in runs on a window root view
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Replaying the first tip into a real service instance posts its notification.
        TaskTipsService tipsService = Robolectric.buildService(TaskTipsService.class, tips.get(0)).create().startCommand(0, 1).get();
        Notification notification = shadowOf(nm).getNotification(PKG.hashCode());
        // The RemoteViews are inflated into a throwaway parent so their texts can be read.
        View content = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("正在试玩应用[试玩应用]", ((TextView) content.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("剩余试玩时间3秒", ((TextView) content.findViewById(R.id.tv_second)).getText().toString());
        // The done tip removes the notification.
        tipsService.onStartCommand(tips.get(3), 0, 2);
        assertNull(shadowOf(nm).getNotification(PKG.hashCode()));

        MyApplication.getInstance().getTaskManager().checkTaskComplete(activity);
        assertTrue(ShadowDialog.getLatestDialog() instanceof TaskCompleteDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // After the dialog is shown, task_complete_packageName has been set back to empty.
        assertEquals("", ConfigUtils.getString(app, "task_complete_packageName"));
    }

    @Test
    public void listenerStopsCountingWhenDestroyed() throws Exception {
        String pkg = "com.example.trial.long";
        AdTaskItem item = trialInForeground(pkg, 60000);
        // The row is stored as taskOpen directly, so the listener counts it without startTask.
        item.state = AdTaskItem.taskOpen;
        TaskDBUtils.addTask(app, item);
        // The intent carries no extras, yet the listener still finds the open task.
        ServiceController<TaskListenerService> listener = Robolectric.buildService(TaskListenerService.class, new Intent()).create().startCommand(0, 1);
        // Waits until some time has been counted, so destroy happens mid-count.
        waitFor(() -> TaskDBUtils.getTask(app, pkg).finishTime > 0);
        listener.destroy();
        Thread.sleep(100); // a tick's thread already running ends
        long counted = TaskDBUtils.getTask(app, pkg).finishTime;
        for (int i = 0; i < 3; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
        }
        // finishTime must not move during three more looper seconds after destroy.
        assertEquals(counted, TaskDBUtils.getTask(app, pkg).finishTime);
    }

    @Test
    public void receivedTasksAreListed() {
        AdTaskItem item = trialInForeground("com.example.trial.received", 3000);
        item.state = AdTaskItem.taskGet;
        TaskDBUtils.addTask(app, item);
        // getListenerTasks returns rows of the given state keyed by package name, so the taskGet
        // row is found under its package.
        assertEquals(AdTaskItem.taskGet, TaskDBUtils.getListenerTasks(app, AdTaskItem.taskGet).get(item.packageName).state);
    }

    private static Intent tip(String appName, String packageName) {
        // A tip asking the overlay to show for one app with 3000 ms left.
        return new Intent().putExtra("show", true).putExtra("appName", appName).putExtra("packageName", packageName).putExtra("time", 3000);
    }

    private View overlay() {
        // The overlay is the first view added through the window manager, or null when none is
        // attached.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        return views.isEmpty() ? null : views.get(0);
    }

    @Test
    public void tipsCloseHidesTheAppShownAndTheTipsGoWithTheService() {
        // As in the first test, real view animations must be on for the overlay.
        ShadowView.setUseRealViewAnimations(true);
        ServiceController<TaskTipsService> tips = Robolectric.buildService(TaskTipsService.class, tip("应用甲", "com.example.a")).create().startCommand(0, 1);
        // A second tip switches the overlay to 应用乙.
        tips.get().onStartCommand(tip("应用乙", "com.example.b"), 0, 2);
        overlay().findViewById(R.id.iv_close).performClick();
        assertNull(overlay());
        // A repeat tip for the app that was closed keeps the overlay hidden.
        tips.get().onStartCommand(tip("应用乙", "com.example.b"), 0, 3);
        assertNull(overlay()); // closed for 应用乙, the app it showed
        // A tip for a different app brings the overlay back with that app's name.
        tips.get().onStartCommand(tip("应用甲", "com.example.a"), 0, 4);
        assertEquals("正在试玩应用[应用甲]", ((TextView) overlay().findViewById(R.id.tv_title)).getText().toString());

        // Destroying the service also removes the overlay.
        tips.destroy();
        assertNull(overlay());
    }

    @Test
    public void adInstallCountsOnlyForTheAdsPackage() {
        List<String> installed = new ArrayList<>();
        // Records the packageName extra of each APP_INSTALL_SUCCEED broadcast.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) { installed.add(intent.getStringExtra("packageName")); }
        }, new IntentFilter("APP_INSTALL_SUCCEED"));
        // After onInstallStart for an ad of PKG, only PKG's install may produce
        // APP_INSTALL_SUCCEED.
        new H5Browser().onInstallStart(new AdMetaInfo("试玩应用", "", "", new AdDisplayModel("试玩应用", "", PKG, server.baseUrl() + "/one-wave-news/download/kandian-101.apk", "")));

        // An install of an unrelated package must produce nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        shadowOf(getMainLooper()).idle();
        assertTrue(installed.isEmpty());
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        shadowOf(getMainLooper()).idle();
        assertEquals(Collections.singletonList(PKG), installed);
    }

    /** Where the trial app at this address is downloaded to; the day's download task is not used up. */
    private File trialApk(String url) {
        // Points external storage at the grandparent of DOWNLOAD_PATH, as AppUpdateTest does, so
        // the download folder lies under the storage root.
        ShadowEnvironment.setExternalStorageDirectory(new File(Constants.DOWNLOAD_PATH).getParentFile().getParentFile().toPath());
        TaskInfo task = new TaskInfo();
        task.max = 1;
        MyApplication.getInstance().getTaskInfoMaps().put(TaskInfo.task_download_cpd, task);
        // The file name is the md5 of the URL, so each distinct URL maps to its own APK file.
        return new File(Constants.DOWNLOAD_PATH, HASH.md5sum(url) + ".apk");
    }

    /** The trial app's ad clicked, as the shanhu SDK hands it to the app's browser. */
    private void clickTrialApp(String url) {
        ShanHuAD.clickAd(new AdMetaInfo("试玩应用", "", "", new AdDisplayModel("试玩应用", "", PKG, url, "")));
    }

    @Test
    public void trialAppDownloadStartsAgainOverAnOlderApkOrPart() throws Exception {
        byte[] served = Files.readAllBytes(new File("stubs/server/kandian-101.apk").toPath());
        // A query suffix gives each case its own URL, and so its own file, while the server
        // returns the same APK.
        String url = server.baseUrl() + "/one-wave-news/download/kandian-101.apk?v=";
        File older = trialApk(url + "older");
        older.getParentFile().mkdirs();
        Files.write(older.toPath(), new byte[10]); // an older version downloaded before
        clickTrialApp(url + "older");
        // An activity start is the install being handed on, which marks the download as done.
        waitFor(() -> shadowOf(app).getNextStartedActivity() != null);
        // The old 10 bytes are replaced by the full served APK rather than resumed onto.
        assertArrayEquals(served, Files.readAllBytes(older.toPath()));

        File part = trialApk(url + "part");
        earlierPart(part); // of a longer apk at this address: the server answers its range with 416
        clickTrialApp(url + "part");
        waitFor(() -> shadowOf(app).getNextStartedActivity() != null);
        // After the 416 the download starts again from zero, so the file holds the whole served
        // APK.
        assertArrayEquals(served, Files.readAllBytes(part.toPath()));
    }

    @Test
    public void trialAppDownloadCutShortFails() throws Exception {
        String url = cutShortDownload();
        File apk = trialApk(url);
        clickTrialApp(url);
        // Waits for either outcome, a toast or an install start. peek leaves the intent in place,
        // so the getNextStartedActivity below still sees it if a wrong success happened.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("试玩应用下载失败,请稍后重试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        // The partly written file is deleted when the download fails.
        assertFalse(apk.exists());
    }
}
