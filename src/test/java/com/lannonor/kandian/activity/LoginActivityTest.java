/*
 * Robolectric tests drive LoginActivity through its own views: type fills the phone and code
 * fields and ticks the agreement box, then a click on the send-code or login button starts the
 * flow. Work that runs off the click is awaited with waitFor from AppTest, which polls a
 * condition. The SMS code typed back is read from the inherited server object, so a code login
 * must click send-code and wait for that code before typing it. Outcomes are checked in the
 * MyApplication user, the cached token, toasts, the broadcast the activity sends and the activity
 * it starts.
 */
package com.lannonor.kandian.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lannonor.kandian.AppTest;
import com.lannonor.kandian.R;
import com.lannonor.kandian.application.MyApplication;
import com.lannonor.kandian.model.UserInfo;
import com.lannonor.kandian.utils.UserCacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTest {

    /**
     * Builds the activity through create, start and resume, so its views and click listeners exist
     * before any click.
     */
    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Always ticks the agreement checkbox, so the test that needs it unticked sets the phone field
     * directly instead. Passing an empty code leaves the code field blank for the send-code step.
     */
    private static void type(LoginActivity activity, String phone, String code) {
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_verifi_code)).setText(code);
        ((CheckBox) activity.findViewById(R.id.cb_checked)).setChecked(true);
    }

    @Test
    public void codeSentThenLoginSavesUserAndToken() throws Exception {
        // Holds the action of each broadcast the receiver below sees; the last assertion expects
        // exactly one LOGIN_SUCCEED.
        final List<String> sent = new ArrayList<>();
        MyApplication app = MyApplication.getInstance();
        // Registered on the application before the activity opens, so the broadcast sent on login
        // cannot be missed.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getAction());
            }
        }, new IntentFilter("LOGIN_SUCCEED"));
        final LoginActivity activity = open();
        type(activity, "13912345678", "");
        activity.findViewById(R.id.btn_send_code).performClick();
        // Sending the code is asynchronous, so this polls until the server has recorded a code for
        // this phone.
        waitFor(() -> server.lastSmsCode("13912345678") != null);
        // Types the phone again together with the received code, and ticks the box again.
        type(activity, "13912345678", server.lastSmsCode("13912345678"));
        activity.findViewById(R.id.tv_login).performClick();
        // The activity finishing marks a completed login.
        waitFor(activity::isFinishing);

        UserInfo user = app.getUserInfo();
        assertTrue(user.isLogin);
        assertEquals("13912345678", user.phone);
        assertFalse(user.token.isEmpty());
        // The token must also be stored through UserCacheUtils, not only held on the in-memory
        // user.
        assertEquals(user.token, UserCacheUtils.getToken(app));
        assertEquals("[LOGIN_SUCCEED]", sent.toString());
    }

    @Test
    public void wrongCodeRefusedWithServerMessage() throws Exception {
        LoginActivity activity = open();
        type(activity, "13912340000", "");
        activity.findViewById(R.id.btn_send_code).performClick();
        waitFor(() -> server.lastSmsCode("13912340000") != null);
        // Picks a code that cannot match the real one: if the server sent 000000 it types 111111,
        // otherwise it types 000000.
        type(activity, "13912340000", "000000".equals(server.lastSmsCode("13912340000")) ? "111111" : "000000");
        activity.findViewById(R.id.tv_login).performClick();
        // The login button is enabled again once the refused request has been handled, after which
        // the toast can be checked.
        waitFor(() -> activity.findViewById(R.id.tv_login).isEnabled());
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(MyApplication.getInstance().getUserInfo().isLogin);
    }

    @Test
    public void badPhoneRefusedBeforeAnyRequest() {
        LoginActivity activity = open();
        // Ten digits starting with 2 fail the phone check; a null code proves no SMS request
        // reached the server, and the send button stays enabled.
        type(activity, "2391234567", "");
        activity.findViewById(R.id.btn_send_code).performClick();
        assertEquals(activity.getString(R.string.phonenum_not_match), ShadowToast.getTextOfLatestToast());
        assertNull(server.lastSmsCode("2391234567"));
        assertTrue(activity.findViewById(R.id.btn_send_code).isEnabled());
    }

    @Test
    public void testPhoneLogsInWithTheTestToken() throws Exception {
        LoginActivity activity = open();
        // 13800000000 logs in without the send-code step and with an empty code field.
        type(activity, "13800000000", "");
        activity.findViewById(R.id.tv_login).performClick();
        waitFor(activity::isFinishing);
        assertTrue(MyApplication.getInstance().getUserInfo().isLogin);
        assertEquals("13800000000", MyApplication.getInstance().getUserInfo().phone);
    }

    @Test
    public void testPhoneNeedsTheAgreementToo() {
        LoginActivity activity = open();
        ((EditText) activity.findViewById(R.id.et_phone)).setText("13800000000");
        activity.findViewById(R.id.tv_login).performClick();
        assertEquals("请阅读并同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(MyApplication.getInstance().getUserInfo().isLogin);
    }

    @Test
    public void agreementOpensItsPageFromTheServer() {
        LoginActivity activity = open();
        activity.findViewById(R.id.tv_agreement).performClick();
        // The agreement click starts WebViewActivity; that same intent then builds the page
        // screen.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // The WebView is the first child of the web_view container, not that view itself.
        android.webkit.WebView view = (android.webkit.WebView) ((ViewGroup) web.findViewById(R.id.web_view)).getChildAt(0);
        // The page address is derived from the server's base URL.
        assertEquals(server.baseUrl() + "/user_agreement.html", shadowOf(view).getLastLoadedUrl());
    }
}
