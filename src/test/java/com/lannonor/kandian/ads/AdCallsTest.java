/*
 * Robolectric tests call this package's ad helpers directly, with a bare Activity as host. setUp
 * points external storage at the directory two levels above Constants.DOWNLOAD_PATH and waits
 * until the stored ad-config update time is positive; dropDownloads deletes the download folder
 * after each test. The BaoBei tests cover opening a web page, opening an installed app, and
 * downloading then installing, including a cut-off download and a refused range. The other tests
 * load, show and close banner, splash, interstitial, full-video and active ads, recording callback
 * names in calls.
 */
package com.lannonor.kandian.ads;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lannonor.kandian.AppTest;
import com.lannonor.kandian.R;
import com.lannonor.kandian.activity.HomeActivity;
import com.lannonor.kandian.activity.WebViewActivity;
import com.lannonor.kandian.notify.NotificationUtils;
import com.lannonor.kandian.utils.ConfigUtils;
import com.lannonor.kandian.utils.Constants;
import com.lannonor.kandian.utils.FileUtils;
import com.lannonor.kandian.utils.HASH;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubsdk.StandIn;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J22: BaoBei ad taps; J23: the ad calls nothing in the app makes (slot choice in the splash), each as its code would call it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdCallsTest extends AppTest {

    private Activity activity;
    /**
     * Callback names in the order they fire; the splash and full-video tests compare its string
     * form.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * A field, because the waitFor lambda assigns it and a lambda cannot assign a local variable.
     */
    private Intent started;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.setupActivity(Activity.class);
        // The storage root sits two directory levels above the download folder, so that folder
        // falls inside it.
        ShadowEnvironment.setExternalStorageDirectory(new File(Constants.DOWNLOAD_PATH).getParentFile().getParentFile().toPath());
        // Blocks until the app has stored an ad-config update time.
        waitFor(() -> ConfigUtils.getLong(activity, "last_update_ad_config_time") > 0);
    }

    @After
    public void dropDownloads() { // the download folder outlives the test, into the classes after this one
        FileUtils.deleteFileByPath(Constants.DOWNLOAD_PATH);
    }

    /**
     * Builds a BaoBei ad with a fixed title; packageName and url decide which path click takes.
     */
    private BaoBeiAdInfo baoBei(String packageName, String url) {
        BaoBeiAdInfo ad = new BaoBeiAdInfo();
        ad.title = "宝贝";
        ad.packageName = packageName;
        ad.url = url;
        return ad;
    }

    @Test
    public void baoBeiWebAdOpensWebViewActivity() {
        // With no package name, the ad's url opens in WebViewActivity with title and url extras.
        BaoBeiAdUtils.click(activity, baoBei(null, server.baseUrl() + "/ad-page/baobei"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("宝贝", intent.getStringExtra("title"));
        assertEquals(server.baseUrl() + "/ad-page/baobei", intent.getStringExtra("url"));
    }

    @Test
    public void baoBeiInstalledAppIsOpenedByDeepLinkElseByPackage() {
        BaoBeiAdUtils.click(activity, baoBei(activity.getPackageName(), "kandian://baobei"));
        assertEquals("kandian://baobei", shadowOf(activity).getNextStartedActivity().getDataString());
        BaoBeiAdUtils.click(activity, baoBei(activity.getPackageName(), "http://x/"));
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void baoBeiNotInstalledAsksThenDownloadsAndInstalls() throws Exception {
        // A package that is not installed makes click show the download dialog first.
        BaoBeiAdInfo ad = baoBei("com.example.baobei", null);
        ad.download = server.baseUrl() + "/one-wave-news/download/kandian-101.apk";
        BaoBeiAdUtils.click(activity, ad);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BaoBeiDialog && dialog.isShowing());
        assertEquals("宝贝", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        dialog.findViewById(R.id.btn_download).performClick();
        assertEquals("宝贝开始下载", ShadowToast.getTextOfLatestToast());
        // The finished download starts an install intent with the apk MIME type.
        waitFor(() -> (started = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", started.getType());
    }

    @Test
    public void baoBeiDownloadCutShortIsNotInstalled() throws Exception {
        BaoBeiAdInfo ad = baoBei("com.example.baobei", null);
        ad.download = cutShortDownload();
        // The finished file is named after the MD5 of the download URL; while in progress it
        // carries a .tmp suffix.
        File apk = new File(Constants.DOWNLOAD_PATH, HASH.md5(ad.download) + ".apk");
        BaoBeiAdUtils.downloadAd(activity, ad);
        // Waits until either the apk exists or the partial file holds 100 bytes.
        waitFor(() -> apk.exists() || new File(apk + ".tmp").length() == 100);
        // Gives the download thread time to handle the cut, then runs pending main-thread work
        // before checking that no apk and no install intent appeared.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertFalse(apk.exists()); // its part is kept to resume
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void baoBeiDownloadPastTheFileEndStartsAgainFromNothing() throws Exception {
        BaoBeiAdInfo ad = baoBei("com.example.baobei", null);
        ad.download = server.baseUrl() + "/one-wave-news/download/kandian-101.apk?v=2";
        File apk = new File(Constants.DOWNLOAD_PATH, HASH.md5(ad.download) + ".apk");
        // The server refuses this range with 416, so the download must restart from zero and end
        // byte for byte equal to the server's apk.
        earlierPart(apk); // of a longer apk at this address: the server answers its range with 416
        BaoBeiAdUtils.downloadAd(activity, ad);
        waitFor(() -> shadowOf(activity).getNextStartedActivity() != null);
        // Compared with the apk file under stubs/server.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/kandian-101.apk").toPath()), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void bannerIsLoadedAndShownInItsContainer() {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // Requests one banner; on success the first banner is placed in the container.
        BannerAdUtils.getInstance(activity).loadAd(1, new BannerAdUtils.OnAdLoadListener() {
            public void onAdLoadSucceed(List<BannerAdInfo> list) { BannerAdUtils.initView(activity, list.get(0), container); }
            public void onAdLoadFail() { }
        });
        // Runs the load callbacks posted to the main looper.
        shadowOf(getMainLooper()).idle();
        assertEquals(1, container.getChildCount());
        assertEquals(View.VISIBLE, container.getVisibility());
    }

    @Test
    public void splashOfAConfiguredSlotIsShownThenDismissed() {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        new SplashUtils().getView(activity, container, new SplashUtils.OnSplashListener() {
            public void onAdFailed() { calls.add("failed"); }
            public void onADTick(long l) { }
            public void onAdPresent() { calls.add("present"); }
            public void onAdDismissed() { calls.add("dismissed"); }
            public void onAdClick() { }
            public void onCancel() { }
            public void onADExposure() { }
        });
        shadowOf(getMainLooper()).idle();
        assertEquals("[present]", calls.toString());
        // The splash view is the container's first child, a TextView whose text names the slot.
        String text = ((TextView) container.getChildAt(0)).getText().toString();
        assertTrue(text, text.contains("splash")); // a slot of the config's splash page
        // Advancing by StandIn.SHOW_MS lets the shown splash run out and be dismissed.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(StandIn.SHOW_MS));
        assertEquals("[present, dismissed]", calls.toString());
    }

    @Test
    public void interstitialActivityLoadsShowsAndFinishesWhenTheAdCloses() {
        // Opening with no extras loads an ad shown as a dialog; dismissing that dialog must finish
        // the activity.
        InterstitialAdActivity screen = Robolectric.setupActivity(InterstitialAdActivity.class);
        shadowOf(getMainLooper()).idle();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        ad.dismiss();
        shadowOf(getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void apiChaPingOpensInterstitialActivityWithItsContent() {
        ChaPingInfo info = new ChaPingInfo();
        info.title = "插屏";
        info.apiAdInfo = new ApiAdInfo();
        ChaPingUtils.show(activity, info, null);
        // An API ad is shown by starting InterstitialAdActivity; that intent then builds the
        // screen, whose title comes from the info.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        InterstitialAdActivity screen = Robolectric.buildActivity(InterstitialAdActivity.class, intent).setup().get();
        assertEquals("插屏", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("了解更多", ((TextView) screen.findViewById(R.id.btn_yes)).getText().toString());
        screen.findViewById(R.id.iv_close).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fullVideoIsLoadedPlayedAndClosed() {
        FullVideoUtils.getInstance(activity).loadAd(new FullVideoUtils.OnFullViewLoadListener() {
            public void onADLoad(FullVideoInfo info) {
                FullVideoUtils.show(activity, info, new FullVideoUtils.OnFullViewShowListener() {
                    public void onAdClicked() { }
                    public void onAdShow() { calls.add("show"); }
                    public void onAdClose() { calls.add("close"); }
                    public void onVideoComplete() { calls.add("complete"); }
                });
            }
            public void onAdFailed(String error) { calls.add(error); }
        });
        shadowOf(getMainLooper()).idle();
        // show and complete fire while the looper idles; close only follows after another
        // StandIn.SHOW_MS.
        assertEquals("[show, complete]", calls.toString());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(StandIn.SHOW_MS));
        assertEquals("[show, complete, close]", calls.toString());
    }

    @Test
    public void activeAdNotificationAndDialogOpenTheOtherApp() throws Exception {
        ActiveAdUtils.showActiveAdNotify(activity);
        // The notification is posted with id 99 on the app's notification manager.
        Notification n = shadowOf(NotificationUtils.getInstance(activity).getNotificationManager()).getNotification(99);
        assertEquals("当年《亮剑》剧组有多穷", shadowOf(n).getContentTitle().toString());
        // Sending its content intent starts an activity whose URI uses the uclink scheme.
        n.contentIntent.send();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("uclink://"));

        ActiveAdUtils.showDialog(activity);
        // Waits past the dialog's opening animation before clicking its right button.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // its opening animation
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("uclink://"));
    }
}
