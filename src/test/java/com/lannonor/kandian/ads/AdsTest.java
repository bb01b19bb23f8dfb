/*
 * Robolectric tests drive the native ad loader, the reward video with its task commit, and the
 * local task cap, using AdSlotUtils, NativeAdUtils, RewardVideoUtils and TaskUtils against the
 * test server. setUp waits until the ad slot config fetched at app start has been stored, so that
 * AdSlotUtils can list the slots for each page. Listener callbacks go into the calls list in
 * order, so a test can check both which callback fired and how often. tearDown empties
 * StandIn.REFUSED_SLOTS so that a refusal set in one test does not reach the next. The main looper
 * is idled by hand so that posted results are delivered.
 */
package com.lannonor.kandian.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lannonor.kandian.R;
import com.lannonor.kandian.adapter.ArticlesAdapter;
import com.lannonor.kandian.application.MyApplication;
import com.lannonor.kandian.model.ArticleInfo;
import com.lannonor.kandian.model.TaskInfo;
import com.lannonor.kandian.model.UserInfo;
import com.lannonor.kandian.task.TaskUtils;
import com.lannonor.kandian.utils.ConfigUtils;
import com.lannonor.kandian.utils.UserCacheUtils;
import com.lannonor.kandian.web.request.BaseRequest;
import com.lannonor.kandian.web.request.TaskListRequest;
import com.lannonor.kandian.web.response.BaseResponse;
import com.qq.e.ads.nativ.NativeExpressADView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubsdk.StandIn;
import stubserver.Accounts;
import com.lannonor.kandian.AppTest;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J20/J21/J23: native ads, the reward video and its task reward, slot retry, the task cap.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest extends AppTest {

    private Activity activity;
    /**
     * One entry per listener callback, in order; JUnit builds a new test object for each test
     * method, so every test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        // MyApplication.onCreate started AdSlotUtils.update; wait for the server's config to be in
        await(() -> ConfigUtils.getLong(activity, "last_update_ad_config_time") > 0);
    }

    @After
    public void tearDown() {
        // The refused set is static and outlives a single test, so later loads would fail without
        // this.
        StandIn.REFUSED_SLOTS.clear();
    }

    /**
     * Polls up to 200 times with 25 ms sleeps, about 5 s in all, idling the main looper each round
     * so posted results land. The sleep gives work on other threads time to finish between idles.
     * The final assertTrue fails the test if the condition never held.
     */
    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Collects the text of every TextView under view, depth first, each followed by '|'. For
     * example, a group holding TextViews 'a' and 'b' gives 'a|b|'. Other leaf views add nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /**
     * Logs succeed or fail into calls and adds the loaded ads to the given list; close and click
     * are ignored.
     */
    private NativeAdUtils.OnAdLoadListener recorder(List<ArticleInfo> ads) {
        return new NativeAdUtils.OnAdLoadListener() {
            public void onAdLoadSucceed(List<ArticleInfo> list) { calls.add("succeed"); ads.addAll(list); }
            public void onAdLoadFail() { calls.add("fail"); }
            public void onAdClose(NativeExpressADView view) { }
            public void onClick() { }
        };
    }

    /**
     * Adds every slot configured for the page to StandIn.REFUSED_SLOTS, so each attempt on that
     * page fails until the set is cleared.
     */
    private void refuseAll(String page) {
        for (AdSlotInfo slot : AdSlotUtils.getInstance(activity).getAdSlotUtils(page)) StandIn.REFUSED_SLOTS.add(slot.slot_id);
    }

    @Test
    public void nativeAdIsLoadedAndShownInItsContainer() {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        List<ArticleInfo> ads = new ArrayList<>();
        // One ad is asked for on the detail page, so the listener should fire exactly once, with
        // succeed.
        NativeAdUtils.getInstance(activity).loadAd(1, "article_detail", recorder(ads));
        shadowOf(getMainLooper()).idle();
        assertEquals("[succeed]", calls.toString());
        ArticleInfo ad = ads.get(0);
        // A loaded ad comes back as an ArticleInfo row with isAd set and type 3.
        assertTrue(ad.isAd && ad.type == 3);
        container.addView(ad.nativeAdInfo.adViewGroup);
        // After viewShow and an idle, the container's text must include the ad's label, which
        // shows the ad view ended up inside the container.
        ad.nativeAdInfo.viewShow(ad, null);
        shadowOf(getMainLooper()).idle();
        assertTrue(texts(container), texts(container).contains("广告 (stand-in)"));
    }

    @Test
    public void gdtFeedAdCloseRemovesItsRow() {
        // Refuses every slot that is not on gdt, so the only ad that can load comes from that
        // platform.
        for (AdSlotInfo slot : AdSlotUtils.getInstance(activity).getAdSlotUtils("article_list")) {
            if (!"gdt".equals(slot.slot_platform)) StandIn.REFUSED_SLOTS.add(slot.slot_id);
        }
        List<ArticleInfo> ads = new ArrayList<>();
        NativeAdUtils.getInstance(activity).loadAd(1, "article_list", recorder(ads));
        shadowOf(getMainLooper()).idle();
        ArticleInfo ad = ads.get(0);
        assertEquals("gdt", ad.nativeAdInfo.adPlatform);
        ArticlesAdapter feed = new ArticlesAdapter(activity, "要闻"); // as ReadFragment shows its feed
        feed.addListNew(ads);
        // Creates and binds a holder for row 0, the ad, the way a RecyclerView would, so the row
        // is bound before its close button is clicked.
        feed.bindViewHolder(feed.createViewHolder(new FrameLayout(activity), feed.getItemViewType(0)), 0);
        ((ViewGroup) ad.nativeAdInfo.adViewGroup.getChildAt(0)).getChildAt(1).performClick(); // the ad's "×"
        shadowOf(getMainLooper()).idle();
        // Closing must take the ad out of the adapter's list, not just hide its view.
        assertFalse(feed.getList().contains(ad));
    }

    @Test
    public void refusedFirstSlotIsRetriedOnAnother() {
        String page = "article_recommend";
        // A retry needs at least two slots on the page, otherwise there is nothing to fall back
        // to.
        assertTrue(AdSlotUtils.getInstance(activity).getAdSlotUtils(page).size() > 1);
        refuseAll(page);
        List<ArticleInfo> ads = new ArrayList<>();
        NativeAdUtils.getInstance(activity).loadAd(1, page, recorder(ads));
        shadowOf(getMainLooper()).runOneTask(); // the first slot answers with its error; the retry is asked
        // Clearing the refusals here lets the retried slot load after the first attempt has
        // already failed. A single succeed and no fail show the first error never reached the
        // listener.
        StandIn.REFUSED_SLOTS.clear();
        shadowOf(getMainLooper()).idle();
        assertEquals("[succeed]", calls.toString());
        assertEquals(1, ads.size());
    }

    @Test
    public void allSlotsRefusedGiveOneFailure() {
        refuseAll("article_list");
        // Five ads are asked for and every slot refuses, yet the listener must get fail exactly
        // once, not once per slot or per ad.
        NativeAdUtils.getInstance(activity).loadAd(5, "article_list", recorder(new ArrayList<>()));
        // One second of looper time lets every retry run out before the check.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[fail]", calls.toString());
    }

    @Test
    public void adConfigWithoutPlacesGivesNoSlots() {
        // A stored config with code and version but no per-page slot data.
        ConfigUtils.setString(activity, "ad_slot_json", "{\"code\":200,\"version\":2}");
        // A fresh AdSlotUtils reads the overwritten config. getAdSlotUtils returns null here, not
        // an empty list, so callers must check for null.
        assertNull(new AdSlotUtils(activity).getAdSlotUtils("article_list"));
    }

    @Test
    public void rewardVideoCommitsTaskThreeAndShowsTheGoldToast() {
        UserInfo user = new UserInfo();
        user.token = Accounts.TEST_TOKEN;
        user.user_id = server.user(Accounts.TEST_PHONE).user_id;
        // The token is stored both in the user cache and in MyApplication's user, as a logged-in
        // session.
        UserCacheUtils.setToken(activity, user.token);
        MyApplication.getInstance().setUserInfo(user);
        // The task list fills MyApplication's task map. The listener does nothing because the test
        // only waits for task 3 to appear.
        new TaskListRequest.Builder(activity).setToken(user.token).build().request(new BaseRequest.RequestListener() {
            public void onResponse(BaseResponse response) { }
            public void onError(Exception e) { }
        });
        await(() -> MyApplication.getInstance().getTaskInfoMaps().get(3) != null);
        TaskInfo task = MyApplication.getInstance().getTaskInfoMaps().get(3);
        // Baselines taken before the video, so the asserts check a rise of one in count and of
        // task.reward in coin.
        int count = task.count;
        int coin = server.user(Accounts.TEST_PHONE).coin;

        new RewardVideoUtils(activity).loadRewardVideoAd(true, true, true, null); // as TaskFragment does
        await(() -> task.count == count + 1); // played to the end: the commit went through
        // The coin must rise by the reward both on the server and in the cached user.
        assertEquals(coin + task.reward, server.user(Accounts.TEST_PHONE).coin);
        assertEquals(coin + task.reward, MyApplication.getInstance().getUserInfo().coin);

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(StandIn.SHOW_MS / 1000 + 1)); // the video closes
        View toast = ShadowToast.getLatestToast().getView();
        // The title shows the count after the commit over the task max. For example, count 2 with
        // max 5 gives '(3/5)'.
        assertEquals("观看激励视频(" + (count + 1) + "/" + task.max + ")", ((TextView) toast.findViewById(R.id.tv_toast_title)).getText().toString());
        assertEquals("+" + task.reward + "金币", ((TextView) toast.findViewById(R.id.tv_toast_gold)).getText().toString());
    }

    @Test
    public void taskAtItsMaxIsRefusedBeforeAnyRequest() {
        // A task whose count already equals its max of 5.
        TaskInfo task = new TaskInfo();
        task.task_type = 3;
        task.count = task.max = 5;
        MyApplication.getInstance().getTaskInfoMaps().put(3, task);
        // The fail callback carries the task type and the message, so the recorded entry is '3 '
        // plus the text.
        new TaskUtils(activity).commitTask(3, "reward_video_1", 0, new TaskUtils.OnTaskCommitListener() {
            public void onTaskCommitSucceed(int type, int reward) { calls.add("succeed"); }
            public void onTaskCommitFail(int type, String desc) { calls.add(type + " " + desc); }
        });
        // answered at once, without a round trip to the server
        assertEquals("[3 该奖励已完成]", calls.toString());
    }
}
