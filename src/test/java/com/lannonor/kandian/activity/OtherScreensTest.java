/*
 * Robolectric tests for TaskDetailActivity, AboutActivity and the tiles of NewMainFragment. Task
 * screens open with a TaskItem extra whose key selects the mode: receiveTaskItem shows a claimed
 * task with its countdown, while TaskItem shows an unclaimed one with a start button. receive sets
 * a user holding Accounts.TEST_TOKEN, claims the task through that button and waits for the
 * progress dialog to close, so later steps submit, give up or claim again against the server's
 * record for the test phone. Results that arrive later are awaited with waitFor from AppTest or by
 * advancing the main looper.
 */
package com.lannonor.kandian.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lannonor.kandian.AppTest;
import com.lannonor.kandian.R;
import com.lannonor.kandian.application.MyApplication;
import com.lannonor.kandian.dialog.AppUpdateTipsDialog;
import com.lannonor.kandian.fragment.NewMainFragment;
import com.lannonor.kandian.model.TaskItem;
import com.lannonor.kandian.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import stubserver.Accounts;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J17 About, J26 TaskDetailActivity on its extras, J28 NewMainFragment's tiles.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest extends AppTest {

    /**
     * The extra key decides which layout the activity shows, as the claimed and unclaimed tests
     * rely on.
     */
    private static TaskDetailActivity openTask(String extra, TaskItem item) {
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra(extra, item);
        return Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().get();
    }

    /**
     * Reads a TextView's text as a plain string for assertions.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void claimedTaskShowsStepsAndCountsDown() {
        TaskItem item = new TaskItem();
        item.title = "关注";
        // With 61 seconds gone from the 30 minutes seen right after a claim, the screen should
        // read 28:59; the pattern below accepts 28:40 to 28:59 to allow for slow runs.
        item.ctime = System.currentTimeMillis() - 61000; // claimed a minute ago; the app reads the real clock
        TaskDetailActivity activity = openTask("receiveTaskItem", item);
        assertTrue(activity.findViewById(R.id.ll_receive_task_layout).isShown());
        assertFalse(activity.findViewById(R.id.ll_task_layout).isShown());
        assertTrue(activity.findViewById(R.id.btn_follow).isShown());
        assertEquals("1.点击'去做任务'按钮，进入到任务界面", text(activity, R.id.tv_step_1));
        assertTrue(text(activity, R.id.tv_time).matches("任务提交剩余时间：28:[45]\\d"));
        ((TextView) activity.findViewById(R.id.tv_time)).setText("");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // redrawn each second
        assertTrue(text(activity, R.id.tv_time).matches("任务提交剩余时间：28:[45]\\d"));

        // Submitting with no screenshot picked is refused with a toast asking for one.
        activity.findViewById(R.id.btn_commit).performClick();
        assertEquals("请上传截图", ShadowToast.getTextOfLatestToast());
    }

    /** Logged in with the test phone; the task's "领取任务" claims it on the server stand-in. */
    private static TaskDetailActivity receive(String title) throws Exception {
        // Only the token is set, taken from the test account.
        UserInfo user = new UserInfo();
        user.token = Accounts.TEST_TOKEN;
        MyApplication.getInstance().setUserInfo(user);
        TaskItem item = new TaskItem();
        item.title = title;
        TaskDetailActivity activity = openTask("TaskItem", item);
        // An unclaimed task keeps the claimed layout hidden until the start button succeeds.
        assertFalse(activity.findViewById(R.id.ll_receive_task_layout).isShown());
        activity.findViewById(R.id.btn_start).performClick();
        // The claim shows a progress dialog with its claiming message while the request runs.
        assertEquals("领取任务中...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // The dialog closing marks the server's reply as handled.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    @Test
    public void taskReceivedThenSubmittedWithItsScreenshotThenGivenUp() throws Exception {
        TaskDetailActivity activity = receive("关注");
        assertTrue(activity.findViewById(R.id.ll_receive_task_layout).isShown());
        // Just after claiming, the countdown reads 30:00, or 29:5x if a few seconds have passed.
        assertTrue(text(activity, R.id.tv_time).matches("任务提交剩余时间：(30:00|29:5\\d)"));

        // An 8x8 PNG is written to a temp file so its exact bytes can be compared with what the
        // server stored.
        File shot = File.createTempFile("shot", ".png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(R.id.ll_upload).performClick();
        // The upload click starts a picker for a result; the test answers it with the temp file's
        // URI as though the user had chosen it.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        activity.findViewById(R.id.btn_commit).performClick();
        waitFor(activity::isFinishing);
        assertEquals("任务已提交", ShadowToast.getTextOfLatestToast());
        // The server keeps uploaded bytes per task title for the test phone; they must equal the
        // file's bytes.
        assertArrayEquals(Files.readAllBytes(shot.toPath()), server.user(Accounts.TEST_PHONE).screenshots.get("关注"));

        // The same title is claimed again after the submission, which succeeds, and is then given
        // up.
        activity = receive("关注");
        activity.findViewById(R.id.btn_giveup).performClick();
        waitFor(activity::isFinishing);
        assertEquals("任务已放弃", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void taskReceivedTwiceIsRefused() throws Exception {
        receive("点赞");
        // The second claim of a title already claimed is refused with a toast, and the screen
        // stays open without the claimed layout.
        TaskDetailActivity again = receive("点赞");
        assertEquals("该任务已领取", ShadowToast.getTextOfLatestToast());
        assertFalse(again.findViewById(R.id.ll_receive_task_layout).isShown());
        assertFalse(again.isFinishing());
    }

    @Test
    public void aboutShowsVersionAndFindsTheUpdate() throws Exception {
        // The controller is kept so the activity can later be paused and resumed.
        ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class).setup();
        AboutActivity activity = controller.get();
        assertEquals("关于我们", text(activity, R.id.tv_activity_title));
        assertEquals("当前版本 1.0.0", text(activity, R.id.tv_version));
        // No red point is shown before an update has been found.
        assertFalse(activity.findViewById(R.id.iv_red_point).isShown());

        activity.findViewById(R.id.ll_check_update).performClick();
        // The update check runs in the background; this waits until AppUpdateTipsDialog is the
        // latest dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AppUpdateTipsDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // After the update is found, a pause and resume cycle is run, after which the red point
        // must be visible.
        controller.pause().resume();
        assertTrue(activity.findViewById(R.id.iv_red_point).isShown());
    }

    @Test
    public void newMainTilesOpenTheirTitledScreens() {
        // A plain FragmentActivity hosts the fragment; commitNow attaches it at once, so its grid
        // exists for the next line.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NewMainFragment()).commitNow();
        GridView grid = host.findViewById(R.id.gv_kandian);
        // Expected screens in grid order: index i must match adapter position i.
        Class<?>[] screens = {Joke2Activity.class, RecipeActivity.class, HistoryTodayActivity.class, JokeActivity.class,
                XingZuoActivity.class, JieMengActivity.class, WanNianLiActivity.class};
        for (int i = 0; i < screens.length; i++) {
            if (screens[i] == RecipeActivity.class) {
                // The loop skips this tile, so positions stay aligned while its screen goes
                // unchecked.
                continue; // J25, tested with its recipe list
            }
            // Each tile view is built straight from the adapter rather than laid out by the grid.
            View tile = grid.getAdapter().getView(i, null, grid);
            tile.findViewById(R.id.content_view).performClick();
            Intent intent = shadowOf(host).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
            // The started screen's title bar must show the same text as the tile.
            assertEquals(((TextView) tile.findViewById(R.id.tv_title)).getText().toString(), text(screen, R.id.tv_activity_title));
        }
    }
}
