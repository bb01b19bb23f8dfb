/*
 * Shows one article in a web view inside a nested scroll view, with related articles and native
 * ads below it and, for logged-in users whose read-article task is unfinished, a draggable
 * reading-reward timer. onCreateView reads the arguments and runs initView once; initView
 * configures the web view and loads the article URL. When page progress reaches 30, loadOtherData
 * starts the related-article request and an ad request in parallel, and updateArticleInfos merges
 * them only after both lists have arrived. The page reports its height through the "App"
 * JavaScript bridge into resize, which sizes the web view and chooses between a collapsed layout
 * and the full-height layout. Scroll events add up reading time, and updateReadArticleTime credits
 * the article toward a shared five-article progress.
 */
package com.lannonor.kandian.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.lannonor.kandian.R;
import com.lannonor.kandian.activity.AdWebViewActivity;
import com.lannonor.kandian.activity.ArticleDetailActivity;
import com.lannonor.kandian.activity.ImagesViewActivity;
import com.lannonor.kandian.adapter.ArticlesAdapter;
import com.lannonor.kandian.ads.NativeAdInfo;
import com.lannonor.kandian.ads.NativeAdUtils;
import com.lannonor.kandian.application.MyApplication;
import com.lannonor.kandian.base.BaseFragment;
import com.lannonor.kandian.dao.KSDBUtils;
import com.lannonor.kandian.dao.ReadDBUtils;
import com.lannonor.kandian.dialog.ReadRewardDialog;
import com.lannonor.kandian.model.ArticleInfo;
import com.lannonor.kandian.model.TaskInfo;
import com.lannonor.kandian.utils.ActivityUtils;
import com.lannonor.kandian.utils.ConfigUtils;
import com.lannonor.kandian.utils.DLog;
import com.lannonor.kandian.utils.DPUtils;
import com.lannonor.kandian.utils.DeviceUtils;
import com.lannonor.kandian.utils.FontSizeUtils;
import com.lannonor.kandian.utils.ReadTimeUtils;
import com.lannonor.kandian.utils.ToastUtils;
import com.lannonor.kandian.view.ScrollWebView;
import com.lannonor.kandian.view.SmartRefLayoutSetHeight;
import com.lannonor.kandian.web.request.BaseRequest;
import com.lannonor.kandian.web.request.RelateArticleListRequest;
import com.lannonor.kandian.web.response.BaseResponse;
import com.lannonor.kandian.web.response.RelateArticleListResponse;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ArticleDetailFragment extends BaseFragment {
    /**
     * The inflated root is cached for the fragment's lifetime, so a second onCreateView returns
     * the same view with its listeners and loaded page intact.
     */
    private View view;
    /**
     * Guards initView so listeners, bridges and loadUrl are set up only once per fragment
     * instance, even when onCreateView runs again.
     */
    private boolean init = false;

    private View ll_expand_layout;
    private View ll_expand;
    private View ll_recommend_layout;
    private SmartRefreshLayout recommend_refresh_layout;
    private RecyclerView rv_recommend;
    private ArticlesAdapter relatenewsArticlesAdapter;
    private View ll_error_page_layout;
    private View ll_webview_content;
    private ScrollWebView webview;
    private NestedScrollView scrollView;

    private ArticleInfo mArticleInfo;
    private FrameLayout ll_read_timer_container;

    private int position = -1;
    private String channelName;
    private ProgressBar progressBar;

    /**
     * Only the first resize result decides between the collapsed layout with the expand bar and
     * the full height; later results only update the height.
     */
    private boolean firstCheckHeight = true;

    /**
     * True when the web view is shown at full page height. The scroll-based reading check requires
     * it before it credits the article.
     */
    private boolean isExpand;

    /**
     * readTime holds milliseconds of credited scrolling. readCount is this article's stored reward
     * count, and reading is credited only while it is 0.
     */
    private int readTime = 0;
    private int readCount = 0;

    private boolean first = true;
    /**
     * Set only for logged-in users whose read-article task count is below its max. It gates timer
     * setup, scroll tracking and repositioning on resume.
     */
    private boolean showTimer;
    private View timer_view;
    private CircleProgressView circleProgressView;
    private ImageView iv_click_text;
    private ImageView iv_redbag;
    private TextView tv_gold;
    private ViewGroup banner_container;
    private ViewGroup native_container;
    private FrameLayout.LayoutParams layoutParams;

    /**
     * Baselines for scroll accounting. A value of 0 means the baseline is not set yet and the next
     * scroll event seeds it.
     */
    private long lastScrollTime;
    private float lastOldScrollY;

    /**
     * Height of the page content in device pixels, computed in resize from the CSS height times
     * display density.
     */
    private float webHeight;

    /**
     * Codes posted to mHandler by the related-article request callbacks.
     */
    public static final int MSG_RELATENEWS_SUCCEED = 1;
    public static final int MSG_RELATENEWS_NULL = 2;
    public static final int MSG_RELATENEWS_ERROR = 3;

    /**
     * page starts at 1 and advances after every successful response. size is the number of related
     * articles asked for per page.
     */
    private int page = 1;
    private int size = 10;

    /**
     * finish becomes true on the first onPageFinished. loadOtherData is a one-shot guard for
     * loadOtherData(). loadMore becomes true once the user has pulled to load more, and reading
     * completion requires it.
     */
    private boolean finish;
    private boolean loadOtherData;
    private boolean loadMore = false;
    private boolean updateAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReadTimeUtils.checkReadDay(mContext);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the saved timer position each time the fragment resumes.
        updateTimer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only on the first call. Later calls reuse the cached view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_article_detail, container, false);
        }

        // Arguments are read again on every call. initView dereferences mArticleInfo, so the
        // "articleInfo" entry must be present.
        mArticleInfo = (ArticleInfo) getArguments().getSerializable("articleInfo");
        channelName = getArguments().getString("channelName");
        position = getArguments().getInt("position");
        // A retained view may still be attached to the previous container. Adding a child that
        // already has a parent throws IllegalStateException, so the view is detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        if (!init) {
            initView();
        }
        return view;
    }

    /**
     * Wires every view and listener and starts the page load. It sets init first so it runs only
     * once.
     */
    private void initView() {
        init = true;
        banner_container = view.findViewById(R.id.banner_container);
        native_container = view.findViewById(R.id.native_container);

        TextView tv_activity_title = (TextView) view.findViewById(R.id.tv_activity_title);
        tv_activity_title.setVisibility(View.VISIBLE);
        // The toolbar title is shown but left blank.
        tv_activity_title.setText("");

        ImageView iv_back = (ImageView) view.findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow does something only inside ArticleDetailActivity. Under any other
                // host activity the tap is ignored.
                FragmentActivity activity = getActivity();
                if (activity instanceof ArticleDetailActivity) {
                    ((ArticleDetailActivity) activity).finishAnim();
                }
            }
        });

        ll_read_timer_container = (FrameLayout) view.findViewById(R.id.ll_read_timer_container);
        // The timer appears only when the user is logged in and the read-article task has a count
        // below its max. A missing task entry leaves showTimer false.
        if (MyApplication.getInstance().getUserInfo().isLogin) {
            TaskInfo taskInfo = MyApplication.getInstance().getTaskInfoMaps().get(TaskInfo.task_read_article);
            if (taskInfo != null && taskInfo.count < taskInfo.max) {
                //任务未完成
                showTimer = true;
                ll_read_timer_container.setVisibility(View.VISIBLE);
                initTimerView();
                showTimer();
            }
        }

        scrollView = (NestedScrollView) view.findViewById(R.id.scroll_view);
        if (MyApplication.getInstance().getUserInfo().isLogin) {
            // Scroll tracking is installed only for logged-in users. It also needs showTimer, so
            // users with a finished task get no credit.
            scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    //应该在完全打开详情以后，才开始有效
                    if (finish && readCount == 0 && showTimer && iv_click_text.getVisibility() == View.GONE) {
                        // The first qualifying event seeds both baselines, so the first interval
                        // is measured from here.
                        if (lastOldScrollY == 0) {
                            lastOldScrollY = oldScrollY;
                        }
                        if (lastScrollTime == 0) {
                            lastScrollTime = System.currentTimeMillis();
                        }
                        // Time is credited only when the view has moved at least 30 px since the
                        // last checkpoint and more than one second has passed. For example, with
                        // the baseline at t=0 and an event at t=1500 ms that is 40 px away,
                        // readTime gains 1500 and both baselines move to now. Smaller or faster
                        // scrolls keep the old baseline and build up distance toward the next
                        // credit.
                        if (Math.abs(scrollY - lastOldScrollY) >= 30) {
                            long now = System.currentTimeMillis();
                            if (now - lastScrollTime > 1000) {
                                readTime += now - lastScrollTime;
                                lastScrollTime = now;
                                lastOldScrollY = scrollY;
                                // After 10 seconds of credited scrolling on an expanded page, the
                                // position is checked against the end of the content.
                                if (readTime >= 10000 && isExpand) {
                                    DLog.d(TAG, "scrollY=" + scrollY);
                                    if (ll_recommend_layout.getVisibility() == View.VISIBLE) {
                                        //相关阅读只判断是否滚动到了底部即可
                                        if ((scrollY + DeviceUtils.getDeviceHeight(mContext)) >= (ll_recommend_layout.getTop()) && loadMore) {
                                            DLog.d(TAG, "阅读完成本篇文章");
                                            // updateReadArticleTime sets readCount to 1, so this
                                            // branch fires at most once per article.
                                            updateReadArticleTime();
                                        }
                                    } else {
                                        // Without a recommend section, the end of the content is
                                        // the measured page height.
                                        if ((scrollY + DeviceUtils.getDeviceHeight(mContext)) >= (webHeight) && loadMore) {
                                            DLog.d(TAG, "阅读完成本篇文章");
                                            updateReadArticleTime();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }

        ll_expand_layout = view.findViewById(R.id.ll_expand_layout);
        ll_expand = view.findViewById(R.id.ll_expand);
        // The expand bar gives the web view its full measured height and marks the page expanded.
        // Reading credit needs that.
        ll_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webview.getLayoutParams();
                params.height = (int) webHeight;
                webview.setLayoutParams(params);
                ll_expand_layout.setVisibility(View.GONE);
                isExpand = true;
            }
        });

        ll_recommend_layout = view.findViewById(R.id.ll_recommend_layout);
        // Hidden until the first merged batch of articles and ads arrives in updateArticleInfos.
        ll_recommend_layout.setVisibility(View.GONE);

        recommend_refresh_layout = (SmartRefreshLayout) view.findViewById(R.id.recommend_refresh_layout);
        // Pull-to-refresh is off. Load-more stays off until loadOtherData enables it when the page
        // reaches 30 percent.
        recommend_refresh_layout.setEnableRefresh(false);
        recommend_refresh_layout.setEnableLoadmore(false);
        recommend_refresh_layout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Each pull fetches the next page. Setting loadMore is also one of the
                // preconditions for reading completion.
                getRelateNews();
                loadMore = true;
            }
        });
        SmartRefLayoutSetHeight.setSmartRefChildView(recommend_refresh_layout, scrollView);

        rv_recommend = (RecyclerView) view.findViewById(R.id.rv_recommend);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setSmoothScrollbarEnabled(true);
        manager.setAutoMeasureEnabled(true);
        rv_recommend.setLayoutManager(manager);
        rv_recommend.setHasFixedSize(true);
        // Nested scrolling is off, so the list does not scroll by itself and the outer
        // NestedScrollView scrolls article and list together.
        rv_recommend.setNestedScrollingEnabled(false);
        rv_recommend.setFocusable(false);
        rv_recommend.setFocusableInTouchMode(false);
        // The adapter is created in recommend mode. updateArticleInfos later appends each merged
        // batch of articles and ads to it.
        relatenewsArticlesAdapter = new ArticlesAdapter(mContext, ArticlesAdapter.type_recommend);
        rv_recommend.setAdapter(relatenewsArticlesAdapter);

        ll_error_page_layout = view.findViewById(R.id.ll_error_page_layout);
        ll_webview_content = view.findViewById(R.id.ll_webview_content);

        webview = (ScrollWebView) view.findViewById(R.id.webview);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_progress);
        progressBar.setMax(100);

        // Applies the stored font size before the article URL is loaded.
        updateFontSize();

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 保存密码
        webSettings.setSavePassword(true);
        // 保存表单数据
        webSettings.setSaveFormData(true);
        webSettings.setGeolocationEnabled(true);
        // 开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        //不抛出错误的编码,默认不设置是GBK
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // From API 16 on, pages loaded from file URLs may not read other files or other
            // origins.
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 on, mixed HTTP and HTTPS content follows the compatibility policy.
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setAppCacheEnabled(true);
        // 开启 database storage API 功能
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // The chrome client drives the progress bar and starts loading related content early.
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                DLog.d(TAG, "onProgressChanged: " + newProgress);
                // Once the bar has reached 100 it is no longer updated, so later reloads or
                // navigations do not show it again.
                if (progressBar.getProgress() != 100) {
                    progressBar.setProgress(newProgress);
                    if (newProgress >= 100) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
                // Every progress event of 30 or more calls loadOtherData, but its guard lets only
                // the first one fetch related articles.
                if (newProgress >= 30) {
                    loadOtherData();
                }
            }
        });
        webview.setWebViewClient(new MyWebViewClient());

        // The back key first goes back through the web view's history. When there is none, the
        // event falls through to the activity.
        webview.setOnKeyListener(new View.OnKeyListener() {// 键盘监听事件
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {// 只处理向下事件
                    if (keyCode == KeyEvent.KEYCODE_BACK) {// 是否是返回键
                        if (webview.canGoBack()) {// 访问已历史的web页面
                            webview.goBack();
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        webview.setDownloadListener(new MyDownloadListener());

        // Exposes this fragment's @JavascriptInterface methods, which means resize, to page
        // scripts as window.App.
        webview.addJavascriptInterface(this, "App");
        // OpenImage receives image taps wired by the script injected in onPageFinished.
        webview.addJavascriptInterface(new OpenImage(), "OpenImage");

        // The source bridge is added before the page loads, and only when the article has no
        // description, so that onPageFinished can send the page HTML to it.
        if (TextUtils.isEmpty(mArticleInfo.description)) {
            webview.addJavascriptInterface(new GetSource(), "getSource");
        }
        if (mArticleInfo != null) {
            DLog.d(TAG, "url: " + mArticleInfo.url);
        }
        // Starts the article load. Progress, finish and error callbacks from here drive the rest
        // of the fragment.
        webview.loadUrl(mArticleInfo.url);
    }

    /**
     * Builds the timer widget and loads this article's reward count, so a rewarded article starts
     * with readCount 1 and earns no further credit.
     */
    private void initTimerView() {
        if (mArticleInfo != null) {
            readCount = KSDBUtils.getArticleRewardCount(mContext, String.valueOf(mArticleInfo.id));
            readTime = 0;
        }

        // Inflated without a parent. showTimer attaches it to the container with explicit margins.
        timer_view = LayoutInflater.from(mContext).inflate(R.layout.layout_timer, null);
        iv_redbag = timer_view.findViewById(R.id.iv_redbag);
        tv_gold = timer_view.findViewById(R.id.tv_gold);
        iv_click_text = timer_view.findViewById(R.id.iv_click_text);
        circleProgressView = timer_view.findViewById(R.id.circle_progress);
        circleProgressView.setBarStrokeCap(Paint.Cap.ROUND);
        // The ring's range is 0 to 5 articles. Stored progress above 5 is shown as full, and the
        // claim image appears.
        circleProgressView.setMaxValue(5);
        float value = ReadTimeUtils.getReadingProgress(mContext);
        if (value >= 5) {
            value = 5;
            iv_click_text.setVisibility(View.VISIBLE);
        } else {
            iv_click_text.setVisibility(View.GONE);
        }
        circleProgressView.setValueAnimated(value);
    }

    /**
     * Places the 60dp timer at the saved margins. The default is the bottom-right corner, 16dp
     * from the right and 80dp from the bottom. At density 3 on a 1080x1920 screen, size is 180,
     * the default x is 1080-48-180=852, and y is clamped into [180, 1500].
     */
    private void showTimer() {
        if (!showTimer) {
            return;
        }

        // Clears the timer's current parent before adding it again, so a repeated call does not
        // add it twice.
        ViewGroup parent = (ViewGroup) timer_view.getParent();
        if (parent != null && parent.getChildCount() > 0) {
            parent.removeAllViews();
        }

        int size = DPUtils.dip2px(mContext, 60);
        int deviceWidth = DeviceUtils.getDeviceWidth(mContext);
        int deviceHeight = DeviceUtils.getDeviceHeight(mContext);
        layoutParams = new FrameLayout.LayoutParams(size, size);
        // Only y is clamped here. A saved x is used as stored.
        x = ConfigUtils.getInt(mContext, "timer_left_margin", deviceWidth - DPUtils.dip2px(mContext, 16) - size);
        y = ConfigUtils.getInt(mContext, "timer_top_margin", deviceHeight - DPUtils.dip2px(mContext, 80) - size);
        if (y < DPUtils.dip2px(mContext, 60)) {
            y = DPUtils.dip2px(mContext, 60);
        } else if (y > deviceHeight - DPUtils.dip2px(mContext, 80) - size) {
            y = deviceHeight - DPUtils.dip2px(mContext, 80) - size;
        }
        layoutParams.setMargins(x, y, 0, 0);
        ll_read_timer_container.addView(timer_view, layoutParams);

        // Touch state machine: a press disables pager swipes, movement past 2dp starts a drag, and
        // release either snaps the timer to a side or counts as a tap.
        timer_view.setOnTouchListener(new View.OnTouchListener() {
            private float lastRawX = 0;
            private float lastRawY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                DLog.d(TAG, "action: " + action);
                // While the snap animation is running, every event is consumed and ignored, so x
                // and y are not changed mid-animation.
                if (animating) {
                    return true;
                }
                switch (action) {
                    case MotionEvent.ACTION_DOWN:

                        // Blocks the article pager for the whole gesture so that dragging the
                        // timer does not swipe to another article. It is unblocked on ACTION_UP.
                        setViewPagerNoScroll(true);
                        isDragging = false;
                        lastRawX = event.getRawX();
                        lastRawY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!isDragging) {
                            // A drag starts after 2dp of movement on either axis. The haptic pulse
                            // fires once, at that moment.
                            if (Math.abs(event.getRawX() - lastRawX) >= DPUtils.dip2px(mContext, 2) || Math.abs(event.getRawY() - lastRawY) >= DPUtils.dip2px(mContext, 2)) {
                                timer_view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                                isDragging = true;
                            }
                        } else {
                            // Margins follow the finger as offsets from the press point, added to
                            // the x and y saved before the drag. x and y themselves stay fixed
                            // until release.
                            layoutParams.setMargins((x + (int) (event.getRawX() - lastRawX)), (y + (int) (event.getRawY() - lastRawY)), 0, 0);
                            ll_read_timer_container.updateViewLayout(timer_view, layoutParams);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // On release the timer snaps to the nearer side, and y is clamped between
                        // 60dp from the top and 80dp plus its size from the bottom. For example,
                        // at width 1080 and density 3, a release at leftMargin 400 is at or left
                        // of 540, so newX becomes 48.
                        if (isDragging) {
                            y = layoutParams.topMargin;
                            x = layoutParams.leftMargin;
                            int newX = 0;
                            int newY = 0;
                            if (y < 0) {
                                y = 0;
                            }
                            if (y > deviceHeight) {
                                y = deviceHeight;
                            }
                            if (x > deviceWidth / 2) {
                                newX = deviceWidth - DPUtils.dip2px(mContext, 16) - size;
                            } else {
                                newX = DPUtils.dip2px(mContext, 16);
                            }
                            if (y < DPUtils.dip2px(mContext, 60)) {
                                newY = DPUtils.dip2px(mContext, 60);
                            } else if (y > deviceHeight - DPUtils.dip2px(mContext, 80) - size) {
                                newY = deviceHeight - DPUtils.dip2px(mContext, 80) - size;
                            } else {
                                newY = y;
                            }

                            DLog.d(TAG, "newY=" + newY + "|Y=" + y);
                            // Animates offsets from the release position rather than absolute
                            // margins. The update listener adds them to the x and y just stored.
                            PropertyValuesHolder pvX = PropertyValuesHolder.ofInt("x", newX - x);
                            PropertyValuesHolder pvY = PropertyValuesHolder.ofInt("y", newY - y);
                            ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(pvX, pvY);
                            valueAnimator.setDuration(200);
                            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    int dx = (int) animation.getAnimatedValue("x");
                                    int dy = (int) animation.getAnimatedValue("y");
                                    layoutParams.setMargins(x + dx, y + dy, 0, 0);
                                    ll_read_timer_container.updateViewLayout(timer_view, layoutParams);
                                }
                            });
                            valueAnimator.addListener(new ValueAnimator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    animating = true;
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Commits the final margins and saves them to ConfigUtils, so
                                    // updateTimer and timers in other article fragments pick up
                                    // the new spot.
                                    animating = false;
                                    x = layoutParams.leftMargin;
                                    y = layoutParams.topMargin;
                                    ConfigUtils.setInt(mContext, "timer_left_margin", x);
                                    ConfigUtils.setInt(mContext, "timer_top_margin", y);
                                    isDragging = false;
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }
                            });
                            valueAnimator.start();
                        } else {
                            // Without a drag, release counts as a tap when movement on either axis
                            // is under 5 px. The reward dialog opens only if the claim image is
                            // shown and stored progress is still at least 5.
                            if (Math.abs(event.getRawX() - lastRawX) < 5 || Math.abs(event.getRawY() - lastRawY) < 5) {
                                if (iv_click_text.getVisibility() == View.VISIBLE) {
                                    if (ReadTimeUtils.getReadingProgress(mContext) >= 5) {
                                        ReadRewardDialog.showRewardDialog(mActivity, String.valueOf(mArticleInfo.id), new ReadRewardDialog.OnSucceedListener() {
                                            @Override
                                            public void onSucceed() {
                                                // A successful claim clears the shared progress and
                                                // empties the ring.
                                                resetReadArticleTime();
                                            }
                                        });
                                    }
                                }
                            }
                        }

                        // Releasing the pager block here pairs with the block set on ACTION_DOWN.
                        lastRawX = 0;
                        lastRawY = 0;
                        setViewPagerNoScroll(false);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Current top-left margins of the timer inside its container. showTimer, the touch handler and
     * updateTimer all read and write them.
     */
    private int x;
    private int y;
    /**
     * animating is true while the snap animation runs. isDragging is true from the 2dp threshold
     * until the snap ends.
     */
    private boolean animating;
    private boolean isDragging = false;

    private void updateTimer() {
        // On resume the timer is moved to the saved position, which another article's fragment may
        // have changed; y is clamped as at setup.
        if (showTimer) {
            int size = DPUtils.dip2px(mContext, 60);
            int deviceWidth = DeviceUtils.getDeviceWidth(mContext);
            int deviceHeight = DeviceUtils.getDeviceHeight(mContext);
            x = ConfigUtils.getInt(mContext, "timer_left_margin", deviceWidth - DPUtils.dip2px(mContext, 16) - size);
            y = ConfigUtils.getInt(mContext, "timer_top_margin", deviceHeight - DPUtils.dip2px(mContext, 80) - size);
            if (y < DPUtils.dip2px(mContext, 60)) {
                y = DPUtils.dip2px(mContext, 60);
            } else if (y > deviceHeight - DPUtils.dip2px(mContext, 80) - size) {
                y = deviceHeight - DPUtils.dip2px(mContext, 80) - size;
            }
            layoutParams.setMargins(x, y, 0, 0);
            ll_read_timer_container.updateViewLayout(timer_view, layoutParams);
        }
    }

    /**
     * Has an effect only when the host is ArticleDetailActivity, whose pager it locks or unlocks.
     */
    public void setViewPagerNoScroll(boolean noScroll) {
        FragmentActivity activity = getActivity();
        if (activity instanceof ArticleDetailActivity) {
            ((ArticleDetailActivity) activity).setNoScroll(noScroll);
        }
    }

    /**
     * One-shot: the first call enables load-more and fetches page 1 of related articles, and later
     * calls return at once.
     */
    private void loadOtherData() {
        if (loadOtherData) {
            return;
        }
        loadOtherData = true;
        recommend_refresh_layout.setEnableLoadmore(true);
        getRelateNews();
    }

    /**
     * Maps the stored preference to a text size: 0 is smaller, 1 is normal and 2 is larger. Any
     * other value keeps the current size.
     */
    private void updateFontSize() {
        WebSettings webSettings = webview.getSettings();
        int fontSize = FontSizeUtils.getFontSize(mContext);
        if (fontSize == 0) {
            webSettings.setTextSize(WebSettings.TextSize.SMALLER);
        } else if (fontSize == 1) {
            webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        } else if (fontSize == 2) {
            webSettings.setTextSize(WebSettings.TextSize.LARGER);
        }
        // Asks the page to report its body height through App.resize, so the layout follows the
        // new text size.
        webview.loadUrl("javascript:App.resize(document.body.getBoundingClientRect().height)");
    }

    /**
     * Called by page script on a background bridge thread, which is why the layout work is posted
     * to the UI thread. For example, 2000 CSS px at density 3 gives a webHeight of 6000.
     */
    @JavascriptInterface
    public void resize(final float height) {
        DLog.d(TAG, "resize height: " + height);
        webHeight = (height * this.getResources().getDisplayMetrics().density);
        DLog.d(TAG, "resize webHeight: " + webHeight);
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // The web view is null after releaseWebView, and a late bridge call must not touch
                // it.
                if (webview != null) {
                    if (firstCheckHeight) {
                        firstCheckHeight = false;
                        // On the first report, a page taller than 2.1 scroll-view heights is
                        // collapsed unless the user has already scrolled 200dp. For example, with
                        // a scroll view of 1800 px the threshold is 3780, so a 6000 px page is cut
                        // to 2880 px and the expand bar is shown.
                        if (webHeight >= scrollView.getHeight() * 2.1 && scrollView.getScrollY() < DPUtils.dip2px(mContext, 200)) {
                            //第一次高度大于屏幕高度的时候，应该自动展开一部分，用来引导用户做下拉操作
                            isExpand = false;
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webview.getLayoutParams();
                            params.height = (int) (scrollView.getHeight() * 1.6f);
                            webview.setLayoutParams(params);
                            ll_expand_layout.setVisibility(View.VISIBLE);
                        } else {
                            isExpand = true;
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webview.getLayoutParams();
                            params.height = (int) webHeight;
                            webview.setLayoutParams(params);
                            ll_expand_layout.setVisibility(View.GONE);
                        }
                    } else {
                        // Later reports only update the height. They leave isExpand and the expand
                        // bar unchanged.
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webview.getLayoutParams();
                        params.height = (int) webHeight;
                        webview.setLayoutParams(params);
                    }
                }
            }
        });
    }

    /**
     * Controls navigation, injects image and description scripts when a page finishes, loads an ad
     * under the article, and switches to the error page on load errors.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        /**
         * Every navigation is consumed. Only the article's own URL loads in place, other http or
         * https links open in AdWebViewActivity, and other schemes are dropped.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            DLog.d(TAG, "shouldOverrideUrlLoading: " + url);
            if (url.startsWith("http://") || url.startsWith("https://")) {
                if (url.equals(mArticleInfo.url)) {
                    view.loadUrl(url);
                } else {
                    Intent intent = new Intent(mContext, AdWebViewActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            DLog.d(TAG, "onPageFinished: " + url);
            // Marks the page as loaded. The scroll tracker waits for this before it credits any
            // reading.
            if (!finish) {
                finish = true;
            }

            if (webview != null) {
                // Marks the page expanded for the scroll check. The injected script joins every
                // img src into one comma-terminated list and makes each image call
                // OpenImage.openImage with that list and its own src.
                isExpand = true;
                //设置webview点击图片放大
                webview.loadUrl("javascript:(function(){"
                        + "var objs = document.getElementsByTagName(\"img\"); "
                        + "var imgUrl = \"\";"
                        + "for(var i=0;i<objs.length;i++){"
                        + "imgUrl += objs[i].src + ',';"
                        + "objs[i].onclick=function()  " + "{  "
                        + "window.OpenImage.openImage(imgUrl,this.src); " + "}" + "}"

                        + "})()");
                // When the article has no description, the page HTML goes to GetSource, which
                // builds one off the UI thread.
                if (TextUtils.isEmpty(mArticleInfo.description)) {
                    webview.loadUrl("javascript:window.getSource.showSource(document.getElementsByTagName('html')[0].innerHTML);");
                }
            }
            // Each finished page requests one native ad for the "article_detail" slot and replaces
            // whatever the container held.
            NativeAdUtils.getInstance(mContext).loadAd(1, "article_detail", new NativeAdUtils.OnAdLoadListener() {
                @Override
                public void onAdLoadSucceed(List<ArticleInfo> articles) {
                    if (articles.size() > 0) {
                        native_container.setVisibility(View.VISIBLE);
                        native_container.removeAllViews();
                        ArticleInfo articleInfo = articles.get(0);
                        native_container.addView(articleInfo.nativeAdInfo.adViewGroup);
                        articleInfo.nativeAdInfo.viewShow(articleInfo, null);
                        articleInfo.nativeAdInfo.setOnAdShowListener(new NativeAdInfo.OnAdShowListener() {
                            @Override
                            public void removeItem(View view, ArticleInfo articleInfo) {
                                native_container.removeAllViews();
                            }

                            @Override
                            public void onClick(ArticleInfo articleInfo) {
                            }
                        });
                    }
                }

                @Override
                public void onAdClose(NativeExpressADView nativeExpressADView) {
                }

                @Override
                public void onAdLoadFail() {
                }

                @Override
                public void onClick() {
                }
            });
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            DLog.d(TAG, "onReceivedError:" + errorCode + "_" + description + "_" + failingUrl);
            showErrorPage();
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // 证书错误时不继续加载
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
        }
    }

    /**
     * Shows the error page. A tap on it restores the content and reloads.
     */
    private void showErrorPage() {
        ll_error_page_layout.setVisibility(View.VISIBLE);
        ll_webview_content.setVisibility(View.GONE);
        ll_error_page_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideErrorPage();
            }
        });

    }

    /**
     * Reloads the current page, so the chrome and client callbacks run again.
     */
    private void hideErrorPage() {
        ll_error_page_layout.setVisibility(View.GONE);
        ll_webview_content.setVisibility(View.VISIBLE);
        webview.reload();
    }

    /**
     * The two halves of one related batch. null means that half is still pending, and
     * getRelateNews resets both before each request.
     */
    private List<ArticleInfo> articleInfos;
    private List<ArticleInfo> adInfos;

    /**
     * Whichever callback arrives second performs the merge, because both lists must be non-null.
     * Ads are inserted at every third position: with 10 articles and 3 ads they land at indices 0,
     * 3 and 6. With 2 articles and 3 ads, the second ad is appended at index 3 and the loop stops,
     * dropping the third.
     */
    private void updateArticleInfos() {
        // Skips the merge when the fragment is no longer attached to its activity.
        if (!isAdded()) {
            return;
        }
        DLog.v(TAG, "updateArticleInfos");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rechecked on the UI thread, since either list may have been cleared or the
                // screen closed in between.
                if (articleInfos != null && adInfos != null && !ActivityUtils.isFinished(mActivity) && isAdded()) {
                    List<ArticleInfo> infos = new ArrayList<>();
                    infos.addAll(0, articleInfos);
                    if (adInfos.size() > 1) {
                        for (int index = 0; index < adInfos.size(); index++) {
                            int i = 3 * index;
                            ArticleInfo adInfo = adInfos.get(index);
                            if (infos.size() <= i) {
                                infos.add(adInfo);
                                break;
                            }
                            infos.add(i, adInfo);
                        }
                    } else if (adInfos.size() == 1) {
                        // A single ad goes to the top, the same place the loop would put it.
                        infos.add(0, adInfos.get(0));
                    }
                    relatenewsArticlesAdapter.addListNew(infos);

                    // The first merged batch reveals the section, and the load-more spinner is
                    // stopped.
                    ll_recommend_layout.setVisibility(View.VISIBLE);
                    recommend_refresh_layout.finishLoadmore();
                    // Clearing both lists stops the same batch from being merged again by a late
                    // callback.
                    articleInfos.clear();
                    articleInfos = null;
                    adInfos.clear();
                    adInfos = null;
                }
            }
        });
    }

    /**
     * Hands download links to whatever app handles ACTION_VIEW. When no app can take it, the
     * exception is caught and printed.
     */
    private class MyDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Credits this article once: the stored reward count becomes 1, shared progress goes up by
     * one, and the ring, claim image and toast are updated. For example, progress 3 after the
     * increment gives a toast asking for 2 more articles.
     */
    private void updateReadArticleTime() {
        readCount = 1;
        KSDBUtils.saveArticleRewardCount(mContext, String.valueOf(mArticleInfo.id), readCount);

        ReadTimeUtils.addReadingProgress(mContext);
        float value = ReadTimeUtils.getReadingProgress(mContext);
        if (value < 5) {
            ToastUtils.show(mContext, "再阅读" + ((int) (5 - value)) + "篇文章就可以领取阅读奖励了");
        } else {
            ToastUtils.show(mContext, "已经阅读5篇文章，可以领取奖励了");
        }
        // The ring stops at 5. At that point the claim image appears, which also stops the scroll
        // tracker from crediting more reading.
        if (value >= 5) {
            value = 5;
            iv_click_text.setVisibility(View.VISIBLE);
        } else {
            iv_click_text.setVisibility(View.GONE);
        }
        circleProgressView.setValueAnimated(value, 500);
        showGoldAnim(1);
    }

    /**
     * Empties stored progress and the ring after a claimed reward and hides the claim image.
     */
    private void resetReadArticleTime() {
        ReadTimeUtils.clearReadingProgress(mContext);
        iv_click_text.setVisibility(View.GONE);
        circleProgressView.setValueAnimated(0, 0);
    }

    /**
     * Plays in sequence: the red bag shrinks away over 400 ms, then "+gold" rises 40dp while
     * fading to 0.2 over one second, then the text is hidden, set to the current progress, and the
     * bag scales back in over 300 ms.
     */
    private void showGoldAnim(int gold) {
        PropertyValuesHolder showScaleX = PropertyValuesHolder.ofFloat("scaleX", 0, 1);
        PropertyValuesHolder showScaleY = PropertyValuesHolder.ofFloat("scaleY", 0, 1);
        ObjectAnimator redbagShowAnimator = ObjectAnimator.ofPropertyValuesHolder(iv_redbag, showScaleX, showScaleY);
        redbagShowAnimator.setDuration(300);

        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1f, .2f);
        PropertyValuesHolder translationHolder = PropertyValuesHolder.ofFloat("translationY", 0, DPUtils.dip2px(mContext, -40));
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(tv_gold, alphaHolder, translationHolder);
        animator.setDuration(1000);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                tv_gold.setVisibility(View.INVISIBLE);
                float value = ReadTimeUtils.getReadingProgress(mContext);
                tv_gold.setText(String.valueOf(value));
                iv_redbag.setVisibility(View.VISIBLE);
                redbagShowAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        PropertyValuesHolder hideScaleX = PropertyValuesHolder.ofFloat("scaleX", 1, 0);
        PropertyValuesHolder hideScaleY = PropertyValuesHolder.ofFloat("scaleY", 1, 0);
        ObjectAnimator redbagHideAnimator = ObjectAnimator.ofPropertyValuesHolder(iv_redbag, hideScaleX, hideScaleY);
        redbagHideAnimator.setDuration(400);
        redbagHideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                iv_redbag.setVisibility(View.GONE);
                tv_gold.setText("+" + gold);
                // The gold text's position and opacity are reset before it is shown, because the
                // previous run left it moved up and faded.
                tv_gold.setTranslationY(0);
                tv_gold.setAlpha(1);
                tv_gold.clearAnimation();
                tv_gold.setVisibility(View.VISIBLE);
                animator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        redbagHideAnimator.start();
    }

    /**
     * Ids of related articles already shown, kept across pages so that repeated items from later
     * pages are skipped.
     */
    private List<String> ids = new ArrayList<>();

    /**
     * Starts one load-more cycle: it requests the next page of related articles and five ads in
     * parallel, and updateArticleInfos merges the two results.
     */
    private void getRelateNews() {
        articleInfos = null;
        RelateArticleListRequest relateNewsRequest = new RelateArticleListRequest.Builder(mContext)
                .setArticleId(String.valueOf(mArticleInfo.id))
                .setChannelId(mArticleInfo.channel_id)
                .setPage(page)
                .setSize(size)
                .build();
        relateNewsRequest.request(new BaseRequest.RequestListener() {
            @Override
            public void onResponse(BaseResponse response) {
                RelateArticleListResponse relateResponse = (RelateArticleListResponse) response;
                // Articles whose ids are in the local read list are flagged as read for the
                // adapter.
                List<String> readIds = ReadDBUtils.getIds(mContext);
                List<ArticleInfo> infos = new ArrayList<>();
                for (int index = 0; index < relateResponse.getListData().size(); index++) {
                    ArticleInfo articleInfo = relateResponse.getListData().get(index);
                    if (!ids.contains(String.valueOf(articleInfo.id))) {
                        if (readIds.contains("" + articleInfo.id)) {
                            articleInfo.read = true;
                        }
                        articleInfo.channel_id = mArticleInfo.channel_id;
                        articleInfo.type = 0;
                        ids.add(String.valueOf(articleInfo.id));
                        infos.add(articleInfo);
                    }
                }
                // The page advances even when every item was a duplicate, so the next pull asks
                // for the following page.
                page++;
                if (infos.size() > 0) {
                    DLog.d(TAG, "一共获取了: " + infos.size() + "条");
                    // Results are posted to mHandler so that the UI work runs on the thread that
                    // built the fragment.
                    Message message = new Message();
                    message.what = MSG_RELATENEWS_SUCCEED;
                    message.obj = infos;
                    mHandler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = MSG_RELATENEWS_NULL;
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onError(Exception e) {
                Message message = new Message();
                message.what = MSG_RELATENEWS_ERROR;
                mHandler.sendMessage(message);
            }
        });

        // The ad half of the batch is reset here. Both success and failure set it to a non-null
        // list, so a failed ad load does not block the merge.
        adInfos = null;
        NativeAdUtils.getInstance(mContext).loadAd(5, "article_recommend", new NativeAdUtils.OnAdLoadListener() {
            @Override
            public void onAdLoadSucceed(List<ArticleInfo> articles) {
                adInfos = new ArrayList<>();
                if (articles != null) {
                    adInfos.addAll(articles);
                }
                updateArticleInfos();
            }

            @Override
            public void onAdLoadFail() {
                adInfos = new ArrayList<>();
                updateArticleInfos();
            }

            @Override
            public void onAdClose(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onClick() {
            }
        });
    }

    /**
     * Success stores the article half and tries the merge. An empty page or an error hides the
     * section if it is still empty, otherwise it shows the no-more-data footer, and in both cases
     * load-more is turned off.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_RELATENEWS_SUCCEED:
                    articleInfos = (List<ArticleInfo>) msg.obj;
                    if (articleInfos.size() > 0) {
                        updateArticleInfos();
                    }
                    break;
                case MSG_RELATENEWS_NULL:
                case MSG_RELATENEWS_ERROR:
                    if (relatenewsArticlesAdapter.getItemCount() == 0) {
                        ll_recommend_layout.setVisibility(View.GONE);
                        recommend_refresh_layout.finishLoadmore();
                    } else {
                        recommend_refresh_layout.finishLoadmoreWithNoMoreData();
                    }
                    recommend_refresh_layout.setEnableLoadmore(false);
                    break;
            }
        }
    };

    /**
     * Receives the page HTML from the script injected in onPageFinished and builds a description
     * from it.
     */
    public final class GetSource {
        @JavascriptInterface
        public void showSource(final String html) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Parsing runs on a new background thread, so the bridge call returns at once.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    // The description is null while parsing runs and is set only when parsing
                    // ends.
                    mArticleInfo.description = null;
                    String description = "";
                    Document doc = Jsoup.parse(html);
                    Elements elements = doc.getElementsByTag("p");
                    // Joins the trimmed text of each p element with newlines and cuts the result
                    // to 70 characters. For example, paragraphs of 50 and 40 characters give 91
                    // characters, which is then cut to the first 70.
                    for (Element element : elements) {
                        if (description.length() == 0) {
                            description = description + element.text().trim();
                        } else {
                            description = description + "\n" + element.text().trim();
                        }

                        if (description.length() > 70) {
                            description = description.substring(0, 70);
                            break;
                        }
                    }
                    mArticleInfo.description = description;
                    DLog.d(TAG, "showSource content:" + description);
                }
            }).start();
        }
    }

    /**
     * Opens the tapped image in a gallery of all images on the page, for calls coming from the
     * image script.
     */
    public class OpenImage {
        @android.webkit.JavascriptInterface
        public void openImage(String img, String clickImg) {
            DLog.d(TAG, "openImage:" + img);
            DLog.d(TAG, "openImage click:" + clickImg);
            // The list from the page ends with a comma, and the empty piece this leaves is dropped
            // by the extension filter.
            String[] imgs = img.split(",");
            DLog.d(TAG, "imgs size:" + imgs.length);
            ArrayList<String> images = new ArrayList<String>();
            for (int i = 0; i < imgs.length; i++) {
                String url = imgs[i];
                DLog.d(TAG, url);
                // Only URLs ending exactly in .jpg, .jpeg, .png or .gif are kept. If the tapped
                // image was filtered out, indexOf passes -1 as the position.
                if (url.endsWith(".jpg") || url.endsWith(".jpeg") || url.endsWith(".png") || url.endsWith(".gif")) {
                    images.add(url);
                }
            }
            FragmentActivity activity = getActivity();
            if (activity instanceof ArticleDetailActivity) {
                Intent intent = new Intent(mContext, ImagesViewActivity.class);
                intent.putExtra("images", images);
                intent.putExtra("position", images.indexOf(clickImg));
                startActivity(intent);
            }
            // The transition override runs even when no activity was started because the host is
            // not ArticleDetailActivity.
            mActivity.overridePendingTransition(R.anim.activity_open, R.anim.activity_exit);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DLog.d(TAG, "onDetach");
        // Both onDetach and onDestroy release the web view. The null check makes the second call
        // do nothing.
        releaseWebView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DLog.d(TAG, "onDestroy");
        releaseWebView();
    }

    /**
     * Stops and pauses the web view, clears its cache and history, and detaches it from its parent
     * before destroying it. The field is then set to null so that later bridge calls skip it.
     */
    private void releaseWebView() {
        if (webview != null) {
            webview.stopLoading();
            webview.onPause();

            webview.clearCache(true);
            webview.clearHistory();

            webview.removeAllViews();
            webview.destroyDrawingCache();
            if (webview.getParent() != null) {
                ((ViewGroup) webview.getParent()).removeView(webview);
            }
            webview.destroy();
            webview = null;
        }
    }
}
