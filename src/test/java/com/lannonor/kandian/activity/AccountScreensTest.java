/*
 * Drives the account, withdrawal, history, cache, lottery and coin-market screens against
 * AppTest's shared stub server. Each test checks both what the screens and the app's user object
 * show and what the server recorded. Most tests first log the Accounts test phone in through
 * LoginActivity, then open screens directly with Robolectric, tap views, and use waitFor to let
 * request threads answer. Server-side account fields are changed before login so the app reads the
 * new values. Broadcasts are caught by receivers registered before the action that sends them.
 */
package com.lannonor.kandian.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannonor.kandian.AppTest;
import com.lannonor.kandian.R;
import com.lannonor.kandian.application.MyApplication;
import com.lannonor.kandian.dao.ReadDBUtils;
import com.lannonor.kandian.model.ArticleInfo;
import com.lannonor.kandian.model.UserInfo;
import com.lannonor.kandian.utils.Constants;
import com.lannonor.kandian.utils.UserCacheUtils;
import com.lannonor.kandian.web.request.TaskListRequest;
import com.lannonor.kandian.web.request.BaseRequest;
import com.lannonor.kandian.web.response.BaseResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import stubserver.Accounts;
import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J8, J12-J18: the account and earning screens against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends AppTest {

    /**
     * The same phone keys server.user(PHONE), so a test can read and set the server's record of
     * the logged-in account.
     */
    private static final String PHONE = Accounts.TEST_PHONE;

    /** Logs the test phone in through LoginActivity, as a user does. */
    private static UserInfo login() throws Exception {
        // Fills the phone field and ticks the checkbox before tapping login, then waits until
        // LoginActivity finishes. The returned object is whatever MyApplication holds as its user
        // at that point.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(PHONE);
        ((CheckBox) login.findViewById(R.id.cb_checked)).setChecked(true);
        login.findViewById(R.id.tv_login).performClick();
        waitFor(login::isFinishing);
        return MyApplication.getInstance().getUserInfo();
    }

    private static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Taps a button of the latest dialog and lets its dismiss animation run out. */
    private static void tapDialog(int id) {
        // The first second of looper time lets a dialog whose show is still queued appear, so
        // getLatestDialog finds that dialog.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static List<String> received(String action) {
        final List<String> got = new ArrayList<>();
        // The receiver is registered on the application context and adds each matching action to
        // the returned list as the main looper delivers it. The list fills only after the
        // broadcast is sent and dispatched.
        MyApplication.getInstance().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getAction());
            }
        }, new IntentFilter(action));
        return got;
    }

    private static String row(ListView list, int position, int id) {
        // Asks the adapter for a fresh row view instead of reading the list's children, so it
        // works even though the ListView is never laid out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void renameThenLogout() throws Exception {
        login();
        PersonalInformationActivity activity = open(PersonalInformationActivity.class);
        activity.findViewById(R.id.ll_personal_name).performClick();
        shadowOf(getMainLooper()).idle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.modify_nickname_edit)).setText("看点达人");
        tapDialog(R.id.btn_right);
        // The rename answer arrives on another thread. Waiting on the app's user object, and then
        // checking the server's record, shows that both sides took the new name.
        waitFor(() -> "看点达人".equals(MyApplication.getInstance().getUserInfo().user_name));
        assertEquals("看点达人", server.user(PHONE).user_name);

        // The receiver goes in before the logout tap, or the broadcast would be missed.
        List<String> sent = received("LOGOUT_SUCCEED");
        activity.findViewById(R.id.btn_logout).performClick();
        tapDialog(R.id.btn_right);
        assertTrue(activity.isFinishing());
        assertEquals(4001, shadowOf(activity).getResultCode());
        assertFalse(MyApplication.getInstance().getUserInfo().isLogin);
        assertTrue(UserCacheUtils.getToken(activity).isEmpty());
        assertEquals("[LOGOUT_SUCCEED]", sent.toString());
    }

    @Test
    public void bindWechat() throws Exception {
        // Set before login, so the login answer reports an unbound account.
        server.user(PHONE).wechat_bind = 0;
        login();
        List<String> sent = received("UPDATE_USER_UI");
        BindWechatActivity activity = open(BindWechatActivity.class);
        activity.findViewById(R.id.btn_bind).performClick();
        waitFor(activity::isFinishing);
        UserInfo user = MyApplication.getInstance().getUserInfo();
        assertEquals(1, user.wechat_bind);
        assertTrue(user.wechatInfo.nickname.startsWith("微信用户"));
        assertEquals(1, server.user(PHONE).wechat_bind);
        // The openid the app keeps must equal the one the server holds for this account.
        assertEquals(server.user(PHONE).openid, user.wechatInfo.openid);
        assertEquals("[UPDATE_USER_UI]", sent.toString());
    }

    /** A logged-in user with 15000 coins, WeChat bound, a real name and a 3-day sign-in streak. */
    private void loginWithCoinsToWithdraw() throws Exception {
        Accounts.User account = server.user(PHONE);
        account.coin = 15000;
        account.wechat_bind = 1;
        account.real_name = "张三";
        account.signDay = 3;
        account.signDate = LocalDate.now().toString();
        login();
    }

    @Test
    public void withdrawalGrantedThenRefusedForTooFewCoinsAndRecordsListed() throws Exception {
        loginWithCoinsToWithdraw();

        WithdrawalsActivity activity = open(WithdrawalsActivity.class);
        assertEquals("张三", ((EditText) activity.findViewById(R.id.et_real_name)).getText().toString());
        activity.findViewById(R.id.btn_withdrawals).performClick();
        waitFor(() -> activity.findViewById(R.id.ll_withdrawals_result_layout).isShown());
        // The withdrawal takes 10000 coins: 15000 − 10000 = 5000, both in the app and on the
        // server, matching the -10000 that the coin records list later. The sign-in streak drops
        // to 0.
        assertEquals(5000, MyApplication.getInstance().getUserInfo().coin);
        assertEquals(0, MyApplication.getInstance().getUserInfo().signDay);
        assertEquals(5000, server.user(PHONE).coin);

        WithdrawalsActivity again = open(WithdrawalsActivity.class);
        assertFalse(again.findViewById(R.id.btn_withdrawals).isEnabled());
        // performClick runs the click listener even on a disabled view, so this reaches the app's
        // coin check and its toast, and the server balance stays 5000.
        again.findViewById(R.id.btn_withdrawals).performClick();
        assertEquals("金币不足", ShadowToast.getTextOfLatestToast());
        assertEquals(5000, server.user(PHONE).coin);

        again.findViewById(R.id.tv_withdrawals_record).performClick();
        assertEquals(WithdrawalsDetailActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // The started intent is only recorded, so the detail screen is built here by hand.
        ListView withdrawals = open(WithdrawalsDetailActivity.class).findViewById(R.id.lv_records);
        waitFor(() -> withdrawals.getAdapter().getCount() > 0);
        assertEquals("1.00元", row(withdrawals, 0, R.id.tv_amount));

        IncomeExpensesActivity records = open(IncomeExpensesActivity.class);
        ListView list = records.findViewById(R.id.lv_records);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals("提现1元", row(list, 0, R.id.tv_title));
        assertEquals("-10000", row(list, 0, R.id.tv_amount));
        // The money tab lists the same withdrawal in yuan, as -1.00, where the coin tab showed
        // -10000.
        records.findViewById(R.id.tv_tab_money).performClick();
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals("-1.00", row(list, 0, R.id.tv_amount));
        records.findViewById(R.id.btn_withdrawals).performClick();
        assertEquals(WithdrawalsActivity.class.getName(), shadowOf(records).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withdrawalInFlightWhenTheScreenTurnsLeavesNoProgressShowing() throws Exception {
        loginWithCoinsToWithdraw();
        ActivityController<WithdrawalsActivity> screen = Robolectric.buildActivity(WithdrawalsActivity.class).setup();
        // The stub server stops, and a bare socket is bound on its port with a backlog of 1. That
        // socket accepts nothing, so the withdrawal's connection waits unanswered and the progress
        // dialog stays up.
        int port = URI.create(server.baseUrl()).getPort();
        server.stop();
        try (ServerSocket slow = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"))) { // no answer yet
            screen.get().findViewById(R.id.btn_withdrawals).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            // recreate destroys the screen and builds a new one while the request is still open.
            // The old screen's progress dialog must be gone afterwards.
            screen.recreate();
            assertFalse(progress.isShowing());
        } finally {
            // The stub server comes back on the same port in finally, because the kandian.server
            // property and the later tests in the class still use that address.
            server = StubServer.start(port);
        }
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null); // the late answer ends quietly
    }

    @Test
    public void historyOpenedAndCleared() throws Exception {
        // Two articles, ids 1 and 2, go straight into the read database before the history screen
        // opens.
        for (int id = 1; id <= 2; id++) {
            ArticleInfo info = new ArticleInfo();
            info.id = id;
            info.title = "文章" + id;
            ReadDBUtils.add(MyApplication.getInstance(), info);
        }
        HistoryActivity activity = open(HistoryActivity.class);
        RecyclerView list = activity.findViewById(R.id.rv_history);
        assertEquals(2, list.getAdapter().getItemCount());
        // Offset 0 and count 1 give the row the database lists first. The list's first row must
        // match it, and the tap must pass it on as the articleInfo extra.
        String newest = ReadDBUtils.getReadInfos(activity, 0, 1).get(0).title;
        list.getChildAt(0).findViewById(R.id.content_view).performClick();
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(newest, ((ArticleInfo) article.getSerializableExtra("articleInfo")).title);
        Thread.sleep(300); // the tap records the read on its own thread

        activity.findViewById(R.id.tv_clean_history).performClick();
        tapDialog(R.id.btn_right);
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(ReadDBUtils.getReadInfos(activity, 0, 10).isEmpty());
    }

    @Test
    public void cacheCleaned() throws Exception {
        // 2048 bytes under the image cache path show as 2.00KB (2048 / 1024 = 2.00). Cleaning runs
        // off the main thread, so the test waits for the file to go before expecting 0B.
        File cached = new File(Constants.IMAGECACHE_PATH, "a.jpg");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        SettingsActivity activity = open(SettingsActivity.class);
        TextView size = activity.findViewById(R.id.tv_cache_size);
        assertEquals("2.00KB", size.getText().toString());
        activity.findViewById(R.id.ll_clean_cache).performClick();
        tapDialog(R.id.btn_right);
        waitFor(() -> !cached.exists());
        assertEquals("0B", size.getText().toString());
    }

    @Test
    public void lotteryDrawEndsInResult3004() throws Exception {
        UserInfo user = login();
        // The task list is requested directly, with an empty listener, so the app's task map gets
        // filled. waitFor holds until entry 2 is there, before the lottery screen opens.
        new TaskListRequest.Builder(MyApplication.getInstance()).setToken(user.token).build().request(new BaseRequest.RequestListener() {
            public void onResponse(BaseResponse response) { }
            public void onError(Exception ex) { }
        });
        waitFor(() -> MyApplication.getInstance().getTaskInfoMaps().containsKey(2));
        LotteryActivity activity = open(LotteryActivity.class);
        TextView count = activity.findViewById(R.id.tv_lottery_count);
        waitFor(() -> count.length() > 0);
        // Non-digits are stripped from the remaining-count label, so a label such as "left: 3"
        // yields 3.
        int left = Integer.parseInt(count.getText().toString().replaceAll("\\D", ""));
        int coin = user.coin;

        activity.findViewById(R.id.btn_start).performClick();
        // Each round advances looper time by 200 ms and sleeps 20 ms of real time for the draw
        // request. There are up to 100 rounds (20 s of looper time), ending once the screen has
        // set a result.
        for (int i = 0; i < 100 && shadowOf(activity).getResultIntent() == null; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        assertEquals(3004, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertTrue(data.getBooleanExtra("isComplete", false));
        int won = data.getIntExtra("coin", 0);
        assertTrue(won > 0);
        // The prize reaches the app's balance at once: starting at 500 and winning 20 gives 520.
        // The count label then shows one draw fewer than before.
        assertEquals(coin + won, MyApplication.getInstance().getUserInfo().coin);
        assertEquals(activity.getString(R.string.lottery_count, left - 1), count.getText().toString());
    }

    @Test
    public void marketPageGoesBackBeforeLeaving() {
        CoinMarketActivity activity = open(CoinMarketActivity.class);
        // The page is the first child of the web_view container, not the container itself.
        android.webkit.WebView page = (android.webkit.WebView) ((ViewGroup) activity.findViewById(R.id.web_view)).getChildAt(0);
        ShadowWebView shadow = shadowOf(page);
        String market = server.baseUrl() + "/one-wave-news/market";
        assertEquals(market, shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory(market); // Robolectric's web view keeps no history of its own
        // The app's client loads the item link itself, so the last loaded URL moves to item.html.
        shadow.getWebViewClient().shouldOverrideUrlLoading(page, market + "/item.html");
        assertEquals(market + "/item.html", shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory(market + "/item.html");

        // With two history entries, the first back goes back one page and keeps the screen open;
        // the second back finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(1, shadow.getGoBackInvocations());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
