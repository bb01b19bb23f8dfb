/*
 * Robolectric tests that run HomeActivity and ArticleDetailActivity against the StubServer held in
 * the inherited server field. They read results from the app's own adapters, views, toasts and
 * read-history store. The helpers form a chain: openHome finds MainFragment, page(int) finds a
 * tab's ReadFragment once its view exists, adapter pulls the ArticlesAdapter out of a
 * RecyclerView, and ids flattens its rows for comparison. fieldOfType reaches private listeners
 * inside library views, so a test can fire load-more or scroll events directly. Tests that stop
 * the server restart it on the same port in a finally block.
 */
package com.lannonor.kandian.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lannonor.kandian.R;
import com.lannonor.kandian.activity.ArticleDetailActivity;
import com.lannonor.kandian.adapter.ArticlesAdapter;
import com.lannonor.kandian.application.MyApplication;
import com.lannonor.kandian.dao.ReadDBUtils;
import com.lannonor.kandian.model.ArticleInfo;
import com.lannonor.kandian.model.TaskInfo;
import com.lannonor.kandian.model.UserInfo;
import com.lannonor.kandian.utils.ReadTimeUtils;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.Accounts;
import com.lannonor.kandian.AppTest;
import com.lannonor.kandian.activity.HomeActivity;

import java.net.URI;

import stubserver.StubServer;
import stubsdk.StandIn;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J3-J6: channel tabs, the feed of a channel, an article opened from it, and the read reward.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest extends AppTest {

    /**
     * Kept so a test can drive the rest of the lifecycle, as the load-more failure test does with
     * pause, stop and destroy.
     */
    private ActivityController<HomeActivity> home;
    private FragmentActivity host;
    private MainFragment main;

    private static void tickUntil(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each round, so a condition that is already true costs no
        // wait. Otherwise the loop runs up to 250 rounds, which is about 5 s of wall time and 5 s
        // of looper time. The sleep gives other threads real time to work, and the idle runs
        // whatever they have posted to the main looper.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // One more check after the loop makes a timeout fail with this message rather than with a
        // later null or size error.
        assertTrue("waited too long", done.getAsBoolean());
    }

    /** HomeActivity as the launcher starts it: its Home tab, with the channels from the server stand-in. */
    private void openHome() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        host = home.get();
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment) {
                main = (MainFragment) f;
            }
        }
        // page() ignores fragments that have no view yet, so this waits until tab 0 has been
        // inflated.
        tickUntil(() -> page(0) != null);
    }

    private ReadFragment page(int position) {
        for (Fragment f : main.getChildFragmentManager().getFragments()) {
            // Requires a view as well as a matching position argument. A fragment the pager has
            // created but not yet inflated therefore counts as absent, and callers can poll for
            // it.
            if (f instanceof ReadFragment && f.getArguments().getInt("position") == position && f.getView() != null) {
                return (ReadFragment) f;
            }
        }
        return null;
    }

    private static ArticlesAdapter adapter(Fragment f, int id) {
        return (ArticlesAdapter) ((RecyclerView) f.getView().findViewById(id)).getAdapter();
    }

    /** Article ids in list order, the marker row as -1, ads left out. */
    private static List<Integer> ids(List<ArticleInfo> list) {
        List<Integer> ids = new ArrayList<>();
        for (ArticleInfo info : list) {
            if (info.type != 3) {
                ids.add(info.type == -1 ? -1 : info.id);
            }
        }
        return ids;
    }

    private static List<Integer> range(int from, int count) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // For example, range(97, 3) gives [97, 93, 89], and range(97, 8) ends at 69.
            ids.add(from - 4 * i); // channel 1 holds every 4th id, newest first
        }
        return ids;
    }

    @SuppressWarnings("unchecked")
    private static <T> T fieldOfType(Object owner, Class<T> type) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (type.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    return (T) f.get(owner);
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + owner.getClass());
    }

    private static void collectTexts(View view, List<String> out) {
        // A TextView is recorded and not descended into, so Buttons and other TextView subclasses
        // count as text. Invisible views are included, because visibility is never checked.
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void channelsShownAsTabs() throws Exception {
        openHome();
        List<String> titles = new ArrayList<>();
        collectTexts(main.getView().findViewById(R.id.magic_indicator), titles);
        assertEquals(Arrays.asList("要闻", "科技", "体育", "财经", "美食"), titles);
    }

    @Test
    public void feedLoadsThenRefreshesAboveTheMarkerAndLoadsMoreWithoutRepeats() throws Exception {
        openHome();
        ReadFragment feed = page(0);
        ArticlesAdapter articles = adapter(feed, R.id.rv_articles);
        tickUntil(() -> articles.getList().size() > 0 && articles.getTopList().size() > 0);
        // The first load gives eight feed ids, 97 down to 69, plus three pinned articles kept in a
        // separate top list.
        assertEquals(range(97, 8), ids(articles.getList()));
        assertEquals(Arrays.asList(1001, 1002, 1003), ids(articles.getTopList()));

        feed.refreshData();
        // After the refresh the list grows from 8 to 17 rows: eight new ids (65 down to 37), the
        // -1 marker, and then the first eight.
        tickUntil(() -> ids(articles.getList()).size() > 8);
        List<Integer> expected = new ArrayList<>(range(65, 8));
        expected.add(-1);
        expected.addAll(range(97, 8));
        assertEquals(expected, ids(articles.getList()));

        // The load-more listener is pulled out of the refresh layout and called with null. This
        // works only while the listener ignores its argument.
        fieldOfType(feed.getView().findViewById(R.id.refresh_layout), OnLoadmoreListener.class).onLoadmore(null);
        tickUntil(() -> ids(articles.getList()).size() > 17);
        expected.addAll(range(33, 8));
        assertEquals(expected, ids(articles.getList()));
        // Twenty-five entries with twenty-five distinct values: no id repeats across the three
        // batches, and the marker appears only once.
        assertEquals(expected.size(), new HashSet<>(expected).size());
    }

    @Test
    public void rowOfATypeThisVersionDoesNotKnowShowsNothing() throws Exception {
        openHome();
        ArticlesAdapter articles = adapter(page(0), R.id.rv_articles);
        tickUntil(() -> articles.getList().size() > 0);
        ArticleInfo unknown = new ArticleInfo();
        unknown.type = 5;
        unknown.title = "新样式";
        articles.addListNew(new ArrayList<>(Arrays.asList(unknown)));
        int row = articles.getItemCount() - 1;
        // The holder is created and bound by hand, so the check does not depend on which rows the
        // RecyclerView has laid out. The row index assumes addListNew appends at the end.
        RecyclerView.ViewHolder holder = articles.createViewHolder(page(0).getView().findViewById(R.id.rv_articles), articles.getItemViewType(row));
        articles.bindViewHolder(holder, row);
        List<String> texts = new ArrayList<>();
        collectTexts(holder.itemView, texts);
        // An empty list means the bound row contains no TextView at all, since collectTexts also
        // records empty texts.
        assertEquals(new ArrayList<String>(), texts);
    }

    @Test
    public void emptyChannelSaysSo() throws Exception {
        openHome();
        ((ViewPager) main.getView().findViewById(R.id.vp_channels)).setCurrentItem(4);
        tickUntil(() -> page(4) != null && page(4).getView().findViewById(R.id.tv_empty).isShown());
        TextView empty = page(4).getView().findViewById(R.id.tv_empty);
        assertEquals(host.getString(R.string.no_article), empty.getText().toString());
        // The view is disabled here, unlike the network-error case below, where the same view is
        // enabled and retries when tapped.
        assertFalse(empty.isEnabled());
    }

    @Test
    public void networkErrorThenRetry() throws Exception {
        openHome();
        // Stopping the server before switching tabs makes tab 1's first load fail.
        server.stop();
        try {
            ((ViewPager) main.getView().findViewById(R.id.vp_channels)).setCurrentItem(1);
            tickUntil(() -> page(1) != null && page(1).getView().findViewById(R.id.tv_empty).isShown());
        } finally {
            // Runs even if the wait fails, so the server is back on the same port for the retry
            // below and for later tests.
            server = StubServer.start(URI.create(server.baseUrl()).getPort());
        }
        TextView retry = page(1).getView().findViewById(R.id.tv_empty);
        assertEquals(host.getString(R.string.network_error_retry), retry.getText().toString());
        assertTrue(retry.isEnabled());

        // The click reloads the channel. retry stays referenced after it hides, which is why
        // isShown can still be asserted false on it.
        retry.performClick();
        ArticlesAdapter articles = adapter(page(1), R.id.rv_articles);
        tickUntil(() -> articles.getList().size() > 0);
        assertEquals(8, ids(articles.getList()).size());
        assertFalse(retry.isShown());
    }

    @Test
    public void loadMoreFailingAfterTheScreenClosedStillSaysSo() throws Exception {
        openHome();
        ReadFragment feed = page(0);
        ArticlesAdapter articles = adapter(feed, R.id.rv_articles);
        tickUntil(() -> articles.getList().size() > 0);
        server.stop();
        try {
            fieldOfType(feed.getView().findViewById(R.id.refresh_layout), OnLoadmoreListener.class).onLoadmore(null);
            home.pause().stop().destroy(); // the reader leaves before the failure arrives
            // The toast is read from ShadowToast, so it is seen even though the screen that asked
            // for it has been destroyed.
            tickUntil(() -> host.getString(R.string.network_error_retry_2).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server = StubServer.start(URI.create(server.baseUrl()).getPort());
        }
        assertFalse(feed.isAdded());
    }

    /** Taps the first feed row of channel 1 and opens the article the tap asked for. */
    private ArticleDetailFragment openFirstArticle() throws Exception {
        openHome();
        ArticlesAdapter articles = adapter(page(0), R.id.rv_articles);
        tickUntil(() -> articles.getList().size() > 0 && articles.getTopList().size() > 0);
        // The pinned rows take indexes 0 to 2, so with three of them, row 3 is the first feed row,
        // article 97.
        int row = articles.getTopList().size(); // the first row after the pinned ones
        RecyclerView rv = page(0).getView().findViewById(R.id.rv_articles);
        RecyclerView.ViewHolder holder = articles.createViewHolder(rv, articles.getItemViewType(row));
        articles.bindViewHolder(holder, row);
        holder.itemView.findViewById(R.id.content_view).performClick();

        tickUntil(() -> ReadDBUtils.getIds(host).contains("97"));
        // The row starts the detail screen for a result. Robolectric records the Intent but does
        // not launch it, so the next line builds the activity from that Intent.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(ArticleDetailActivity.class.getName(), intent.getComponent().getClassName());
        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f instanceof ArticleDetailFragment) {
                return (ArticleDetailFragment) f;
            }
        }
        throw new AssertionError("no article page");
    }

    private static android.webkit.WebView page(ArticleDetailFragment article) {
        return (android.webkit.WebView) ((ViewGroup) article.getView().findViewById(R.id.webview)).getChildAt(0);
    }

    @Test
    public void rowTapRecordsHistoryAndOpensTheArticleWithItsRelatedList() throws Exception {
        ArticleDetailFragment article = openFirstArticle();
        android.webkit.WebView web = page(article);
        assertEquals(server.baseUrl() + "/one-wave-news/article/97.html", shadowOf(web).getLastLoadedUrl());

        // The shadow WebView loads nothing, so progress 100 is reported by hand to let the page go
        // on to its related list.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        ArticlesAdapter related = adapter(article, R.id.rv_recommend);
        tickUntil(() -> related.getList().size() > 0);
        assertTrue(article.getView().findViewById(R.id.ll_recommend_layout).isShown());
        // Ten related ids, 93 down to 57: the ones that follow 97 in channel 1's order.
        assertEquals(range(93, 10), ids(related.getList()));
    }

    @Test
    public void loggedInReadCountedAndRewardClaimedAtFive() throws Exception {
        UserInfo user = new UserInfo();
        user.isLogin = true;
        user.token = Accounts.TEST_TOKEN;
        // The user id comes from the server's record for the test phone, so the reward lands on
        // the account whose coins are compared at the end.
        user.user_id = server.user(Accounts.TEST_PHONE).user_id;
        MyApplication.getInstance().setUserInfo(user);
        TaskInfo task = new TaskInfo();
        task.task_type = 1;
        task.max = 10;
        MyApplication.getInstance().getTaskInfoMaps().put(1, task);
        ReadTimeUtils.checkReadDay(MyApplication.getInstance()); // today's progress: 4 articles read
        for (int i = 0; i < 4; i++) {
            ReadTimeUtils.addReadingProgress(MyApplication.getInstance());
        }
        int coins = server.user(Accounts.TEST_PHONE).coin;

        ArticleDetailFragment article = openFirstArticle();
        android.webkit.WebView web = page(article);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        ArticlesAdapter related = adapter(article, R.id.rv_recommend);
        tickUntil(() -> related.getList().size() > 0);
        View recommend = article.getView().findViewById(R.id.recommend_refresh_layout);
        fieldOfType(recommend, OnLoadmoreListener.class).onLoadmore(null); // the reader pulls for more
        // More than 10 rows means the second related batch has arrived.
        tickUntil(() -> ids(related.getList()).size() > 10);

        // more than 10 s of scrolling down to the related list counts the article as read
        NestedScrollView scroll = article.getView().findViewById(R.id.scroll_view);
        NestedScrollView.OnScrollChangeListener reading = fieldOfType(scroll, NestedScrollView.OnScrollChangeListener.class);
        reading.onScrollChange(scroll, 0, 100, 0, 0);
        long start = System.currentTimeMillis();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
        // The looper is idled for 11 s, and then the thread sleeps for whatever part of 11,000 ms
        // of wall time has not yet passed, so both clocks move at least 11 s. For example, if the
        // idle took 300 ms of real time, left is 10,700.
        long left = 11000 - (System.currentTimeMillis() - start);
        if (left > 0) {
            Thread.sleep(left);
        }
        reading.onScrollChange(scroll, 0, 200, 0, 100);
        assertEquals("已经阅读5篇文章，可以领取奖励了", ShadowToast.getTextOfLatestToast());
        assertEquals(5f, ReadTimeUtils.getReadingProgress(host), 0f);
        View timer = ((FrameLayout) article.getView().findViewById(R.id.ll_read_timer_container)).getChildAt(0);
        View badge = timer.findViewById(R.id.iv_click_text);
        assertTrue(badge.isShown());

        // a tap on the timer opens the reward dialog; its GDT ad's click commits task 1 (the express sign slots refused)
        StandIn.REFUSED_SLOTS.addAll(Arrays.asList("tt_sign_express_1", "sign_toutiao_express"));
        // Refusing both express sign slots makes their ad loads fail. The finally clears the set
        // so later tests get ads again.
        try {
            // A down at time 0 and an up 10 ms later at the same point (10, 10) make a tap that
            // goes through the timer's touch handling rather than performClick.
            timer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            timer.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
            // The wait needs the latest dialog to be showing and to contain an ad container, so an
            // earlier dialog without one does not satisfy it.
            tickUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.ad_container) != null);
        } finally {
            StandIn.REFUSED_SLOTS.clear();
        }
        Dialog reward = ShadowDialog.getLatestDialog();
        assertTrue(clickFirstClickable(reward.findViewById(R.id.ad_container)));
        tickUntil(() -> !badge.isShown());
        // Claiming resets today's progress to 0, and the server adds exactly 100 coins to the
        // account read before the article opened.
        assertEquals(0f, ReadTimeUtils.getReadingProgress(host), 0f);
        assertEquals(coins + 100, server.user(Accounts.TEST_PHONE).coin);
    }

    private static boolean clickFirstClickable(View view) {
        // Depth-first: the first view with a click listener is clicked and its performClick result
        // is returned, even when false, and its children are not searched. Returns false when
        // nothing in the tree has a listener.
        if (view.hasOnClickListeners()) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickFirstClickable(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
