/*
 * Tests HomeActivity's bottom tabs, the guest gate, double-back exit, the new-user red packet,
 * sign-in, the task list and the recipe screens against AppTest's stub server. Tabs are found by
 * walking the view tree for title_text labels and clicking two levels up, and fragments are found
 * by type in the support fragment manager. Started activities are read from the shadow and, where
 * needed, built by hand from the captured intent. Login goes through the Me tab and LoginActivity
 * with a fixed phone, and the tests both read and change the app's shared user object.
 */
package com.lannonor.kandian.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lannonor.kandian.AppTest;
import com.lannonor.kandian.R;
import com.lannonor.kandian.application.MyApplication;
import com.lannonor.kandian.dialog.NewUserHongBaoDialog;
import com.lannonor.kandian.dialog.SignSucceedDialog;
import com.lannonor.kandian.fragment.MeFragment;
import com.lannonor.kandian.fragment.TaskFragment;
import com.lannonor.kandian.model.RecipeInfo;
import com.lannonor.kandian.model.TaskInfo;
import com.lannonor.kandian.model.UserInfo;
import com.lannonor.kandian.task.TaskUtils;
import com.lannonor.kandian.utils.FormatUtils;
import com.lannonor.kandian.web.RequestConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends AppTest {

    /** As the manifest's launcher entry starts it. */
    private static HomeActivity open() {
        // The manifest's launch intent must name HomeActivity, so the tests open the screen the
        // way the launcher would.
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
    }

    private static void collectTitles(View view, List<TextView> out) {
        // Stops at a title_text match without searching inside it, and otherwise descends
        // depth-first, so labels come out in view-tree order.
        if (view.getId() == R.id.title_text) {
            out.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTitles(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The bottom bar's labels, rebuilt after every tap. */
    private static List<TextView> titles(Activity home) {
        List<TextView> titles = new ArrayList<>();
        collectTitles(home.findViewById(R.id.root_layout), titles);
        return titles;
    }

    /**
     * The click goes to the label's grandparent, the view holding the whole tab item, not to the
     * label itself.
     */
    private static void tapTab(Activity home, int index) {
        ((View) titles(home).get(index).getParent().getParent()).performClick();
    }

    private static int page(Activity home) {
        return ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem();
    }

    private static View fragmentView(HomeActivity home, Class<? extends Fragment> type) {
        // Returns the view of the first fragment of the given type. With none, the assertion error
        // carries the type's simple name.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    private static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static <T extends Dialog> T shown(Class<T> type) {
        // Keeps the last dialog of the given type in shown order, so a later instance wins.
        // Returns null when no dialog of that type was shown.
        T last = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            last = type.isInstance(dialog) ? type.cast(dialog) : last;
        }
        return last;
    }

    /** Logs in with the test phone from the Me tab's header. */
    private static void logIn(HomeActivity home) throws Exception {
        // Tab 3 is the Me tab, whose header starts LoginActivity for a guest.
        tapTab(home, 3);
        fragmentView(home, MeFragment.class).findViewById(R.id.ll_user).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The login screen is built from the captured intent, since a started activity is only
        // recorded.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000000");
        ((CheckBox) login.findViewById(R.id.cb_checked)).setChecked(true);
        login.findViewById(R.id.tv_login).performClick();
        waitFor(login::isFinishing);
        // A final idle lets the home screen's main-thread work after login run before the test
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fourTabsAndTheGuestGate() {
        HomeActivity home = open();
        shadowOf(home).clearNextStartedActivities(); // the permission request
        List<String> labels = new ArrayList<>();
        for (TextView title : titles(home)) {
            labels.add(title.getText().toString());
        }
        assertEquals("[首页, 任务, 任务市场, 我的]", labels.toString());
        assertTrue(titles(home).get(0).isSelected());

        // For a guest, tabs 1 and 2 each show the no_login toast, start LoginActivity and leave
        // the pager on page 0. Tab 3 then opens with no activity started.
        for (int gated = 1; gated <= 2; gated++) {
            tapTab(home, gated);
            assertEquals(home.getString(R.string.no_login), ShadowToast.getTextOfLatestToast());
            assertEquals(LoginActivity.class.getName(), nextStarted(home));
            assertEquals(0, page(home));
        }
        tapTab(home, 3);
        assertEquals(3, page(home));
        assertTrue(titles(home).get(3).isSelected());
        assertFalse(titles(home).get(0).isSelected());
        assertNull(nextStarted(home));
    }

    @Test
    public void backTwiceExits() {
        HomeActivity home = open();
        // The first back only shows exit_tips; the second, right after it, finishes the screen.
        home.onBackPressed();
        assertEquals(home.getString(R.string.exit_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void newGuestGetsTheRedPacketOnce() {
        HomeActivity home = open();
        assertNull(shown(NewUserHongBaoDialog.class));
        // The packet is not shown at once, but is after 3 s of looper time. Tapping it dismisses
        // it and starts LoginActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        NewUserHongBaoDialog packet = shown(NewUserHongBaoDialog.class);
        assertNotNull(packet);
        assertTrue(packet.isShowing());
        packet.findViewById(R.id.iv_hongbao).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(packet.isShowing());
        assertEquals(LoginActivity.class.getName(), nextStarted(home));

        // A second home screen, after 4 s, shows no new packet: the last shown dialog of that type
        // is still the same instance.
        open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertSame(packet, shown(NewUserHongBaoDialog.class));
    }

    @Test
    public void meHeaderAndCoinsFollowLoginAndUpdateCoin() throws Exception {
        HomeActivity home = open();
        View me = fragmentView(home, MeFragment.class);
        assertEquals("点击登录", text(me, R.id.tv_name));
        assertEquals(View.GONE, me.findViewById(R.id.tv_user_id).getVisibility());

        logIn(home);
        UserInfo user = MyApplication.getInstance().getUserInfo();
        assertEquals(user.user_name, text(me, R.id.tv_name));
        assertEquals("手机号 : " + FormatUtils.formatPhone("13800000000"), text(me, R.id.tv_user_id));
        assertEquals(View.VISIBLE, me.findViewById(R.id.tv_user_id).getVisibility());
        assertEquals(String.valueOf(user.coin), text(me, R.id.tv_current_coin));

        // Changing the shared user object and then broadcasting UPDATE_COIN must make the Me tab
        // read the new counts, e.g. a coin count of 1000 shows 1300.
        user.coin += 300;
        user.todayCoin += 300;
        home.sendBroadcast(new Intent("UPDATE_COIN"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(String.valueOf(user.coin), text(me, R.id.tv_current_coin));
        assertEquals(String.valueOf(user.todayCoin), text(me, R.id.tv_today_coin));
    }

    @Test
    public void signInShowsItsDialogAndItsBalanceKeptAcrossARestart() throws Exception {
        HomeActivity home = open();
        logIn(home);
        tapTab(home, 1);
        assertEquals(1, page(home));
        View task = fragmentView(home, TaskFragment.class);
        TextView sign = task.findViewById(R.id.btn_sign);
        assertEquals("签到", sign.getText().toString());
        UserInfo user = MyApplication.getInstance().getUserInfo();
        int day = user.signDay;
        int today = user.todayCoin;

        sign.performClick();
        waitFor(() -> shown(SignSucceedDialog.class) != null);
        assertEquals("已签到", sign.getText().toString());
        assertFalse(sign.isEnabled());
        assertEquals(day + 1, user.signDay);
        assertEquals(home.getString(R.string.task_login_desc, day + 1), text(task, R.id.tv_sign_day));
        // The reward is read from the change in todayCoin: 120 before and 170 after gives 50, and
        // the dialog must then show "+50".
        int reward = user.todayCoin - today;
        assertTrue(reward > 0);
        assertEquals("+" + reward, text(shown(SignSucceedDialog.class).getWindow().getDecorView(), R.id.tv_sign_gold));
        View me = fragmentView(home, MeFragment.class);
        assertEquals(String.valueOf(user.coin), text(me, R.id.tv_current_coin));
        assertEquals(String.valueOf(user.todayCoin), text(me, R.id.tv_today_coin));

        // a task reward, then the app starts again from what it saved
        waitFor(() -> MyApplication.getInstance().getTaskInfoMaps().get(3) != null);
        // Entry 3 must be in the task map before commitTask(3, ...) is sent. The wait on user.coin
        // then shows that the reward was credited.
        int coin = user.coin;
        new TaskUtils(home).commitTask(3, "reward_video_1", 0, new TaskUtils.OnTaskCommitListener() {
            public void onTaskCommitSucceed(int type, int reward) { }
            public void onTaskCommitFail(int type, String desc) { }
        });
        waitFor(() -> user.coin > coin);
        // Calling onCreate again makes the application start over from what it saved. The old user
        // object still holds the expected values, so the new screens must match it.
        MyApplication.getInstance().onCreate();
        home = open();
        tapTab(home, 1);
        task = fragmentView(home, TaskFragment.class);
        assertEquals("已签到", text(task, R.id.btn_sign));
        assertEquals(home.getString(R.string.task_login_desc, day + 1), text(task, R.id.tv_sign_day));
        me = fragmentView(home, MeFragment.class);
        assertEquals(String.valueOf(user.coin), text(me, R.id.tv_current_coin));
        assertEquals(String.valueOf(user.todayCoin), text(me, R.id.tv_today_coin));
    }

    @Test
    public void taskRowsOpenTheirTasks() throws Exception {
        HomeActivity home = open();
        ListView list = fragmentView(home, TaskFragment.class).findViewById(R.id.lv_daily_task);
        // The adapter count includes footer views, so subtracting getFooterViewsCount gives the
        // number of task rows; a guest has none.
        assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
        logIn(home);
        waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() > 1);
        tapTab(home, 1);
        ListAdapter rows = list.getAdapter();
        // Footers sit after the items, so positions 0 to count − 1 are tasks, and the last of them
        // must carry that task_name.
        int count = rows.getCount() - list.getFooterViewsCount();
        TaskInfo last = (TaskInfo) rows.getItem(count - 1);
        assertEquals("体验珊瑚视频", last.task_name);
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            TaskInfo info = (TaskInfo) rows.getItem(i);
            types.add(info.task_type);
            View button = rows.getView(i, null, list).findViewById(R.id.btn_action);
            assertEquals(info.action, ((TextView) button).getText().toString());
            // Rows of type 3 only have their button text checked and are not tapped.
            if (info.task_type == 3) {
                continue;
            }
            button.performClick();
            // Each tap's startActivityForResult is taken off the queue here, so it is checked
            // against this row only. Type 1 starts nothing and switches the pager to page 0, so
            // the test goes back to tab 1.
            ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
            if (info.task_type == 1) {
                assertEquals(0, page(home));
                tapTab(home, 1);
            } else if (info.task_type == 2) {
                assertEquals(LotteryActivity.class.getName(), started.intent.getComponent().getClassName());
                assertEquals(3004, started.requestCode);
                // A failed lottery result is fed back under request code 3004, and the home screen
                // must toast its info text.
                shadowOf(home).receiveResult(started.intent, 3004,
                        new Intent().putExtra("isComplete", false).putExtra("info", "今日抽奖次数已用完"));
                assertEquals("今日抽奖次数已用完", ShadowToast.getTextOfLatestToast());
            } else if (info.task_type == 6) {
                assertEquals(H5TaskActivity.class.getName(), started.intent.getComponent().getClassName());
                assertEquals(info.url, started.intent.getStringExtra("url"));
                assertEquals(info.task_name, started.intent.getStringExtra("title"));
            } else if (info.task_type == 8) {
                assertEquals(RewardVideoTaskActivity.class.getName(), started.intent.getComponent().getClassName());
            }
        }
        assertTrue(types.toString(), types.contains(1) && types.contains(2) && types.contains(6));
        assertFalse(types.contains(4) || types.contains(5) || types.contains(7));
    }

    private static void layOut(Activity activity) {
        // Exact 720×1280 specs plus a layout give the RecyclerView a size; without one it creates
        // no rows and cannot scroll.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    /** Scrolls the list to its end and pulls up there (load more), or to its top and pulls down (refresh). */
    private static void pull(Activity activity, boolean up) {
        // 1 << 20 is 1048576 pixels, far beyond any list here, so scrollBy stops at the end or at
        // the top. The layout after it creates the rows now in view.
        layOut(activity);
        ((RecyclerView) activity.findViewById(R.id.rv_list)).scrollBy(0, up ? 1 << 20 : -(1 << 20));
        layOut(activity);
        View refresh = activity.findViewById(R.id.refresh_layout);
        long t = SystemClock.uptimeMillis();
        // Down at y 600 and up at y 300 drags 300 px upward, the load-more pull at the end of the
        // list. The reverse y values drag 300 px down for a refresh at the top. All three events
        // share one timestamp.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, up ? 600 : 300, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, up ? 300 : 600, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, up ? 300 : 600, 0));
    }

    @Test
    public void recipesLoadMoreAndOpenTheirDetail() throws Exception {
        RecipeActivity recipes = Robolectric.buildActivity(RecipeActivity.class).setup().get();
        assertEquals(recipes.getString(R.string.tab_caipu), text(recipes.getWindow().getDecorView(), R.id.tv_activity_title));
        RecyclerView list = recipes.findViewById(R.id.rv_list);
        // The first page arrives on a request thread. Its size is kept so the test can tell when
        // load more has appended rows.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        int firstPage = list.getAdapter().getItemCount();
        pull(recipes, true);
        waitFor(() -> list.getAdapter().getItemCount() > firstPage);

        // After scrolling back and laying out again, row 0 exists as a view, so its title can be
        // read and the row tapped.
        list.scrollToPosition(0);
        layOut(recipes);
        View firstRow = list.getLayoutManager().findViewByPosition(0);
        String title = text(firstRow, R.id.tv_title);
        firstRow.performClick();
        Intent intent = shadowOf(recipes).getNextStartedActivity();
        // The row's RecipeInfo travels as the info extra. The detail screen built from that intent
        // must show its title, and its gredient after the prefix the test expects.
        RecipeInfo info = (RecipeInfo) intent.getSerializableExtra("info");
        assertEquals(title, info.title);
        RecipeDetailActivity detail = Robolectric.buildActivity(RecipeDetailActivity.class, intent).setup().get();
        View screen = detail.getWindow().getDecorView();
        assertEquals(info.title, text(screen, R.id.tv_activity_title));
        assertEquals("配料：" + info.gredient, text(screen, R.id.tv_desc));
    }

    @Test
    public void recipesRefreshStartsAgainFromTheFirstPage() throws Exception {
        RecipeActivity recipes = Robolectric.buildActivity(RecipeActivity.class).setup().get();
        RecyclerView list = recipes.findViewById(R.id.rv_list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        int firstPage = list.getAdapter().getItemCount();
        pull(recipes, true);
        waitFor(() -> list.getAdapter().getItemCount() > firstPage);
        pull(recipes, false);
        // Refresh replaces the list with the first page only, so the count falls back to firstPage
        // and the first title returns.
        waitFor(() -> list.getAdapter().getItemCount() == firstPage);
        layOut(recipes);
        assertEquals("番茄炒蛋", text(list.getLayoutManager().findViewByPosition(0), R.id.tv_title));
        pull(recipes, true); // load more goes on from the second page again
        waitFor(() -> list.getAdapter().getItemCount() > firstPage);
        list.scrollToPosition(firstPage);
        layOut(recipes);
        // Position firstPage is the first row past the first page, e.g. row 10 when the first page
        // held 10 rows.
        assertEquals("糖醋排骨", text(list.getLayoutManager().findViewByPosition(firstPage), R.id.tv_title));
    }

    @Test
    public void recipesOfflineOrAnErrorPageOfferARetry() throws Exception {
        assertTrue(RequestConstants.URL_LOGIN.startsWith(server.baseUrl())); // the API host stays set
        // The error page answers every path with status 200 and an HTML body, so the request
        // succeeds at the HTTP level but brings back no recipe data.
        HttpServer errorPage = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        errorPage.createContext("/", exchange -> {
            byte[] body = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        errorPage.start();
        try {
            // Two hosts are tried in turn: loopback port 9, where the test starts nothing, and the
            // error page. Each must leave the empty view showing network_error_retry, enabled for
            // a retry tap.
            for (String host : new String[]{"http://127.0.0.1:9", "http://127.0.0.1:" + errorPage.getAddress().getPort()}) {
                // The property is set before each screen is built.
                System.setProperty("kandian.server", host);
                RecipeActivity recipes = Robolectric.buildActivity(RecipeActivity.class).setup().get();
                TextView empty = recipes.findViewById(R.id.tv_empty);
                waitFor(() -> empty.getVisibility() == View.VISIBLE);
                assertEquals(recipes.getString(R.string.network_error_retry), empty.getText().toString());
                assertTrue(empty.isEnabled());
            }
        } finally {
            // The finally restores the property to the stub server and stops the error page, even
            // when an assertion fails.
            System.setProperty("kandian.server", server.baseUrl());
            errorPage.stop(0);
        }
    }
}
