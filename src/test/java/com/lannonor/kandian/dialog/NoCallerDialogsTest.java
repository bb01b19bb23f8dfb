/*
 * Robolectric tests that show each of five dialogs in a plain resumed Activity, tap their views,
 * and check two things: whether the dialog is still showing, and which labels its listener added
 * to calls. shown() opens a dialog and fails at once if it is not showing after a second of
 * main-looper time. tap() clicks a view and then idles for the same second, so any dismiss has
 * finished before isShowing is checked. A test builds a fresh dialog whenever an earlier tap has
 * closed the one before.
 */
package com.lannonor.kandian.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;

import com.lannonor.kandian.R;
import com.lannonor.kandian.activity.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J24: the dialogs nothing opens yet, each shown and answering its buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class NoCallerDialogsTest {

    private Activity activity;
    /**
     * JUnit 4 makes a new test instance for each test method, so this list starts empty in every
     * test. Listeners add short labels to it, and the tests compare its toString form, for example
     * "[ok, close]".
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
    }

    /** Taps a view of the dialog and lets the dismiss animation run out. */
    private void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Returns the dialog it was given, so a constructor call can be wrapped inline, as in
     * shown(new HongBaoDialog(activity)).
     */
    private <T extends Dialog> T shown(T dialog) {
        dialog.show();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void grantPermissionNeedsTheAgreementTicked() {
        GrantPermissionTipsDialog.OnButtonClickListener listener = new GrantPermissionTipsDialog.OnButtonClickListener() {
            public void onOkClick() { calls.add("ok"); }
            public void onCloseClick() { calls.add("close"); }
        };
        GrantPermissionTipsDialog dialog = shown(new GrantPermissionTipsDialog(activity, listener));
        tap(dialog, R.id.tv_agreement);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("用户协议", page.getStringExtra("title"));
        // The box is still unticked here, so OK must only show the toast and keep the dialog open.
        // The final calls check proves this tap did not call onOkClick.
        tap(dialog, R.id.btn_ok);
        assertEquals("请阅读并点击同意下方的用户协议", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.cb_checked)).setChecked(true);
        tap(dialog, R.id.btn_ok);
        assertFalse(dialog.isShowing());
        // A second dialog is needed because the ticked OK closed the first one; its close icon
        // adds "close" after the single "ok".
        tap(shown(new GrantPermissionTipsDialog(activity, listener)), R.id.iv_close);
        assertEquals("[ok, close]", calls.toString());
    }

    @Test
    public void hongBaoShowsLaterAndOpensItsUrl() {
        HongBaoDialog.show(activity, "kandian://hongbao");
        // Three seconds of looper time let a delayed show run. The dialog is then read back
        // through ShadowDialog.getLatestDialog.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof HongBaoDialog && dialog.isShowing());
        tap(dialog, R.id.icon_hongbao);
        assertFalse(dialog.isShowing());
        assertEquals("kandian://hongbao", shadowOf(activity).getNextStartedActivity().getDataString());
        HongBaoDialog other = shown(new HongBaoDialog(activity));
        tap(other, R.id.iv_close);
        assertFalse(other.isShowing());
    }

    @Test
    public void invitationShareReportsEachChoice() {
        int[] ids = {R.id.ll_share_to_wechat_community, R.id.ll_share_to_wechat_friend, R.id.ll_share_to_qq_zone,
                R.id.ll_share_to_qq_friend, R.id.ll_share_qrcode, R.id.ll_share_copy_link, R.id.tv_cancel};
        for (int id : ids) {
            InvitationShareDialog dialog = shown(new InvitationShareDialog(activity, p -> calls.add("" + p)));
            tap(dialog, id);
            assertFalse(dialog.isShowing());
        }
        // The taps map to positions as follows: WeChat community 1, WeChat friend 2, QQ zone 3, QQ
        // friend 4, QR code 6 and copy link 7. Position 5 never appears, and the cancel tap closes
        // the dialog without reporting anything.
        assertEquals("[1, 2, 3, 4, 6, 7]", calls.toString());
    }

    @Test
    public void shareDialogsOnlyClose() {
        for (int id : new int[]{R.id.ll_share_to_wechat_community, R.id.ll_share_to_wechat_friend, R.id.ll_share_more,
                R.id.ll_share_to_qq_friend, R.id.ll_share_to_qq_zone, R.id.ll_share_copy_link, R.id.tv_cancel}) {
            ShareDialog dialog = shown(new ShareDialog(activity, t -> calls.add("share")));
            tap(dialog, id);
            assertFalse(dialog.isShowing());
        }
        for (int id : new int[]{R.id.ll_share_to_wechat_community, R.id.ll_share_to_wechat_friend, R.id.ll_share_to_qq_friend,
                R.id.ll_share_to_qq_zone, R.id.ll_share_copy_link, R.id.ll_share_report, R.id.ll_share_font,
                R.id.ll_share_nightmodel, R.id.tv_cancel}) {
            ShareDialog2 dialog = shown(new ShareDialog2(activity, t -> calls.add("share2")));
            tap(dialog, id);
            assertFalse(dialog.isShowing());
        }
        // Both loops tap every item, share targets included, yet neither listener may be called;
        // each tap only closes its dialog.
        assertTrue(calls.isEmpty());
    }

    @Test
    public void packageUsageGoesToSettingsOrCloses() {
        PackageUsageTipsDialog dialog = shown(new PackageUsageTipsDialog(activity, () -> calls.add("settings")));
        tap(dialog, R.id.btn_settings);
        assertTrue(dialog.isShowing());
        assertEquals("[settings]", calls.toString());
        dialog.setButtonText(android.R.string.ok);
        tap(dialog, R.id.btn_settings);
        // The first tap called the listener and left the dialog open. After setButtonText, the
        // same button only closes the dialog, so calls still holds one entry.
        assertFalse(dialog.isShowing());
        assertEquals(1, calls.size());
    }
}
