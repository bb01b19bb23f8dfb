/*
 * Shows one channel's article list in a RecyclerView inside a pull-to-refresh layout. initData
 * first shows any cached list for the channel, and otherwise or when stale, calls getArticles.
 * getArticles starts an article request and an ad load in parallel. Both finish by writing the
 * shared fields articleInfos, adInfos and updateType, and updateArticleInfos merges them only once
 * all three are set. It then interleaves ads with articles, pushes the result to the adapter and
 * caches it. The isLock flag keeps article fetches from overlapping and is released by the
 * main-thread handler when a result arrives.
 */
package com.lannonor.kandian.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.lannonor.kandian.R;
import com.lannonor.kandian.adapter.ArticlesAdapter;
import com.lannonor.kandian.ads.NativeAdUtils;
import com.lannonor.kandian.base.BaseFragment;
import com.lannonor.kandian.dao.ReadDBUtils;
import com.lannonor.kandian.model.ArticleInfo;
import com.lannonor.kandian.utils.ArticleCacheUtils;
import com.lannonor.kandian.utils.ConfigUtils;
import com.lannonor.kandian.utils.DLog;
import com.lannonor.kandian.utils.ToastUtils;
import com.lannonor.kandian.view.SmartRefLayoutSetHeight;
import com.lannonor.kandian.web.request.ArticleListRequest;
import com.lannonor.kandian.web.request.BaseRequest;
import com.lannonor.kandian.web.request.TopListRequest;
import com.lannonor.kandian.web.response.ArticleListResponse;
import com.lannonor.kandian.web.response.BaseResponse;
import com.lannonor.kandian.web.response.TopListResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ReadFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Set by initView so views and listeners are wired only once, even when onCreateView runs
     * again with the retained view.
     */
    private boolean init = false;
    /**
     * Kept across onCreateView calls so list state survives.
     */
    private View view;
    /**
     * Read from the fragment arguments; 0 makes the fragment load at creation and also fetch the
     * top list.
     */
    private int position = -1;
    private String channelName = "";
    private String channelId = "";
    private ArticlesAdapter articlesAdapter;
    private RecyclerView rv_articles;
    private ProgressBar loading_progressbar;
    private TextView tv_empty;
    private SmartRefreshLayout refresh_layout;
    /**
     * Despite the name, this is a cursor sent as the request's page. It holds -1 to start from the
     * newest articles, or the id of the last article received.
     */
    private int page = 1;
    /**
     * Number of articles asked for per request.
     */
    private int size = 8;
    /**
     * Handler message codes. For the three article codes, arg1 is 1 for a pull-to-refresh and 0
     * for a load-more or first load.
     */
    private static final int MSG_ERROR = 0;
    private static final int MSG_NULL = 1;
    private static final int MSG_SUCCEED = 2;
    private static final int MSG_TOP_SUCCEED = 3;
    /**
     * 已加载的文章id
     */
    private ArrayList<String> ids = new ArrayList<>();
    /**
     * 获取到的资讯内容
     */
    private List<ArticleInfo> articleInfos;
    /**
     * 获取到的广告内容
     */
    private List<ArticleInfo> adInfos;
    /**
     * 更新类型（1刷新，0加载更多，-1无）
     */
    private int updateType;
    /**
     * 是否已加锁
     */
    private boolean isLock;
    /**
     * 广告获取时间
     */
    private long lastAdTime;

    /**
     * Bound to the looper of the thread that constructs the fragment, so request callbacks hand
     * results here. Every message first hides the initial progress bar.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            loading_progressbar.setVisibility(View.GONE);
            switch (msg.what) {
                // On a failed refresh, the header closes as failed and a toast appears only when
                // the fragment is visible and attached. On a failed load with nothing shown, the
                // list is replaced by an enabled tv_empty that retries when tapped.
                case MSG_ERROR: {
                    isLock = false;
                    if (msg.arg1 == 1) {
                        refresh_layout.finishRefresh(false);
                        if (isVisible && isAdded()) {
                            ToastUtils.showTop(mContext, getString(R.string.network_error_retry));
                        }
                    } else {
                        refresh_layout.finishLoadmore(false);
                        if (articlesAdapter.getItemCount() == 0) {
                            refresh_layout.setVisibility(View.GONE);
                            tv_empty.setVisibility(View.VISIBLE);
                            tv_empty.setText(R.string.network_error_retry);
                            tv_empty.setEnabled(true);
                        } else {
                            ToastUtils.show(mContext, R.string.network_error_retry_2);
                        }
                    }
                }
                break;
                // Reached when the response held no article that was not already loaded.
                case MSG_NULL: {
                    isLock = false;
                    boolean refresh = msg.arg1 == 1;
                    if (refresh) {
                        // Zero delay, so the header closes at once.
                        refresh_layout.finishRefresh(0);
                        if (isVisible) {
                            ToastUtils.showTop(mContext, mContext.getString(R.string.no_article));
                        }
                    } else {
                        if (articlesAdapter.getItemCount() == 0) {
                            refresh_layout.finishLoadmore();
                            refresh_layout.setVisibility(View.GONE);
                            tv_empty.setVisibility(View.VISIBLE);
                            tv_empty.setText(R.string.no_article);
                            // Disabled because an empty channel gives nothing to retry.
                            tv_empty.setEnabled(false);
                        } else {
                            // Items are already shown, so the footer is marked as the end of the
                            // list.
                            refresh_layout.finishLoadmoreWithNoMoreData();
                        }
                    }
                }
                break;
                case MSG_SUCCEED: {
                    // The lock is released before the merge, which still waits for ads in
                    // updateArticleInfos.
                    isLock = false;
                    updateType = msg.arg1;
                    articleInfos = (List<ArticleInfo>) msg.obj;
                    updateArticleInfos();
                }
                break;
                // Top-list results never took isLock, so it is left alone. The list is only
                // revealed when at least one pinned item arrived.
                case MSG_TOP_SUCCEED: {
                    List<ArticleInfo> list = (ArrayList<ArticleInfo>) msg.obj;
                    articlesAdapter.updateTopList(list);
                    if (list.size() > 0) {
                        refresh_layout.setVisibility(View.VISIBLE);
                        tv_empty.setVisibility(View.GONE);
                    }
                }
                break;
                default:
                    break;
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be created with arguments, since getArguments() is dereferenced
        // directly.
        position = getArguments().getInt("position", -1);
        channelName = getArguments().getString("channelName");
        channelId = getArguments().getString("channelId");
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_read, container, false);
        }
        // A retained view may still be attached to the previous container, and Android rejects
        // adding a child that already has a parent.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        if (!init) {
            initView();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        DLog.d(TAG, "channelName:" + channelName);
    }

    private void initView() {
        init = true;
        loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
        tv_empty = (TextView) view.findViewById(R.id.tv_empty);
        refresh_layout = (SmartRefreshLayout) view.findViewById(R.id.refresh_layout);

        rv_articles = (RecyclerView) view.findViewById(R.id.rv_articles);
        rv_articles.setHasFixedSize(true);
        rv_articles.setLayoutManager(new LinearLayoutManager(mContext));
        articlesAdapter = new ArticlesAdapter(mContext, channelName);
        articlesAdapter.setFragment(this);
        rv_articles.setAdapter(articlesAdapter);

        // While a fetch is in flight, the refresh header is closed immediately instead of starting
        // a second request.
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                DLog.d(TAG, "onRefresh");
                if (!isLock) {
                    getArticles(true);
                } else {
                    refresh_layout.finishRefresh(0);
                }
            }
        });

        refresh_layout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                DLog.d(TAG, "onLoadMore");
                // getArticles returns at once while isLock is set.
                getArticles(false);
            }
        });

        tv_empty.setOnClickListener(this);

        // Only the first channel loads on creation; for other positions the public initData must
        // be called to load.
        if (position == 0) {
            initData();
        }
        // Image requests are paused during a fling and resumed when the list is idle or dragged,
        // which limits decoding while items fly past.
        rv_articles.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    //滚动停止
                    case RecyclerView.SCROLL_STATE_IDLE:
                        //启动图片加载
                        Glide.with(mContext).resumeRequests();
                        break;
                    //手指拖动
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        //恢复图片加载
                        Glide.with(mContext).resumeRequests();
                        break;
                    //惯性滑动
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        //停止图片加载
                        Glide.with(mContext).pauseRequests();
                        break;
                }
            }
        });
    }

    /**
     * Does nothing while a fetch is locked or when the adapter already holds items, so repeated
     * calls after view recreation add no duplicates.
     */
    public void initData() {
        if (!isAdded()) {
            return;
        }
        //1.判断是否已加锁,防止重复刷新
        if (!isLock) {
            //2.判断adapter中数据是否为0(防止重建导致重复创建数据)
            if (articlesAdapter != null && articlesAdapter.getList().size() == 0) {
                //3.根据Channe加载缓存的数据
                List<ArticleInfo> list = ArticleCacheUtils.getArticles(mActivity, channelName);
                // Cached ids go into ids so that fetched articles already shown from the cache are
                // dropped in getArticles.
                if (list.size() > 0) {
                    //保存已加载的id
                    for (int i = 0; i < list.size(); i++) {
                        ids.add(String.valueOf(list.get(i).id));
                    }
                    //更新状态
                    loading_progressbar.setVisibility(View.GONE);
                    tv_empty.setVisibility(View.GONE);
                    //更新资讯
                    articlesAdapter.updateList(list);
                    // Restores the cursor saved after the last successful fetch, or -1 when none
                    // was stored.
                    page = ConfigUtils.getInt(mContext, "last_id_" + channelId, -1);
                    refresh_layout.setVisibility(View.VISIBLE);
                    SmartRefLayoutSetHeight.setSmartRefChildView(refresh_layout, rv_articles);
                    //判断是否需要直接刷新
                    if ((System.currentTimeMillis() - ConfigUtils.getLong(mContext, "last_get_articles_time_" + channelName))
                            > (60 * 60 * 1000) && !isLock) {
                        page = -1;
                        getArticles(true);
                    }
                } else {
                    // With no cache, the fetch runs as a load-more (arg1 0) on an empty adapter,
                    // so an error or empty result shows tv_empty instead of a toast.
                    page = -1;
                    getArticles(false);
                }
                // Returns at once unless position is 0.
                getTopList();
            }
        }
    }

    /**
     * 获取分类文章
     */
    private void getArticles(final boolean refresh) {
        // Guards against overlapping fetches; the lock is released only by a handler message.
        if (isLock) {
            return;
        }
        isLock = true;
        ConfigUtils.setLong(mContext, "last_get_articles_time_" + channelName, System.currentTimeMillis());
        // Clears any pending article result so a stale list cannot merge with ads from this call.
        updateType = -1;
        articleInfos = null;
        ArticleListRequest.Builder builder = new ArticleListRequest.Builder(mContext);
        builder.setChannelId(channelId);
        builder.setPage(page);
        builder.setSize(size);
        ArticleListRequest articleListRequest = builder.build();
        articleListRequest.request(new BaseRequest.RequestListener() {
            @Override
            public void onResponse(BaseResponse baseResponse) {
                ArticleListResponse articleListResponse = (ArticleListResponse) baseResponse;
                // Ids the user has read, used to flag articles as read.
                List<String> readIds = ReadDBUtils.getIds(mContext);
                List<ArticleInfo> list = new ArrayList<>();
                for (int i = 0; i < articleListResponse.getListData().size(); i++) {
                    ArticleInfo articleInfo = articleListResponse.getListData().get(i);
                    //频道id
                    articleInfo.channel_id = channelId;
                    // ids only grows, so an article already shown from the cache or an earlier
                    // fetch is skipped. A refresh that returns only known articles therefore ends
                    // as MSG_NULL.
                    if (!ids.contains(String.valueOf(articleInfo.id))) {
                        //是否已阅读
                        if (readIds.contains(articleInfo.id + "")) {
                            articleInfo.read = true;
                        }
                        //资讯样式
                        if (articleInfo.images.size() < 3) {
                            articleInfo.type = 0;
                        } else {
                            articleInfo.type = 1;
                        }
                        //保存已加载的id
                        ids.add(String.valueOf(articleInfo.id));
                        //添加到列表
                        list.add(articleInfo);
                    }
                }
                if (list.size() > 0) {
                    //记录列表id
                    page = list.get(list.size() - 1).id;
                    ConfigUtils.setInt(mContext, "last_id_" + channelId, page);
                    DLog.d(TAG, "一共获取了: " + list.size() + "条");
                    //更新UI
                    android.os.Message msg = new android.os.Message();
                    msg.what = MSG_SUCCEED;
                    msg.arg1 = (refresh ? 1 : 0);
                    msg.obj = list;
                    mHandler.sendMessage(msg);
                } else {
                    android.os.Message msg = new android.os.Message();
                    msg.what = MSG_NULL;
                    msg.arg1 = (refresh ? 1 : 0);
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onError(Exception e) {
                android.os.Message msg = new android.os.Message();
                msg.what = MSG_ERROR;
                msg.arg1 = (refresh ? 1 : 0);
                mHandler.sendMessage(msg);
            }
        });
        //判断是否已获取广告内容且未超过2分钟
        if (adInfos != null && adInfos.size() > 0 && ((System.currentTimeMillis() - lastAdTime) < (2 * 60 * 1000))) {
            return;
        }
        adInfos = null;
        lastAdTime = 0;
        //随机选择广告位
        int n = new Random().nextInt(3);
        String adTag = (n == 1 ? "article_list" : "article_list_multi_image");
        NativeAdUtils.getInstance(mContext).loadAd(5, adTag,
                new NativeAdUtils.OnAdLoadListener() {
                    @Override
                    public void onAdLoadSucceed(List<ArticleInfo> tempList) {
                        // Even a null result leaves an empty, non-null list so the merge can run
                        // without ads. lastAdTime is set only when ads actually arrived.
                        adInfos = new ArrayList<>();
                        if (tempList != null) {
                            lastAdTime = System.currentTimeMillis();
                            adInfos.addAll(tempList);
                        }
                        //获取完毕更新结果
                        updateArticleInfos();
                    }

                    @Override
                    public void onAdLoadFail() {
                        // A failed ad load still supplies an empty list so articles are not held
                        // back.
                        adInfos = new ArrayList<>();
                        updateArticleInfos();
                    }

                    @Override
                    public void onAdClose(NativeExpressADView ad) {

                    }

                    @Override
                    public void onClick() {

                    }
                });
    }

    /**
     * Fetches pinned articles for the first channel only. They are marked top, styled like regular
     * articles, and posted to the handler when non-empty; errors are ignored.
     */
    private void getTopList() {
        if (position != 0) {
            return;
        }
        TopListRequest.Builder builder = new TopListRequest.Builder(mContext);
        TopListRequest topListRequest = builder.build();
        topListRequest.request(new BaseRequest.RequestListener() {
            @Override
            public void onResponse(BaseResponse baseResponse) {
                TopListResponse topListResponse = (TopListResponse) baseResponse;
                List<ArticleInfo> list = new ArrayList<>();
                for (int i = 0; i < topListResponse.getListData().size(); i++) {
                    ArticleInfo articleInfo = topListResponse.getListData().get(i);
                    articleInfo.top = true;
                    //频道id
                    articleInfo.channel_id = channelId;
                    //资讯样式
                    if (articleInfo.images.size() < 3) {
                        articleInfo.type = 0;
                    } else {
                        articleInfo.type = 1;
                    }
                    list.add(articleInfo);
                }
                if (list.size() > 0) {
                    DLog.d(TAG, "一共获取了: " + list.size() + "条置顶");
                    android.os.Message msg = new android.os.Message();
                    msg.what = MSG_TOP_SUCCEED;
                    msg.obj = list;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * Called from both the handler and the ad callback, whichever finishes second performs the
     * merge. The work is posted to the UI thread because the ad callback's thread is not fixed
     * here.
     */
    private void updateArticleInfos() {
        if (!isAdded()) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Waits until the article result and the ads are both present.
                if (updateType == -1 || articleInfos == null || adInfos == null) {
                    return;
                }
                if (updateType == 1) {
                    if (isVisible) {
                        ToastUtils.showTopRefresh(mActivity, mContext.getString(R.string.update_article, articleInfos.size() + ""));
                    }
                    List<ArticleInfo> tempInfos = new ArrayList<>();
                    tempInfos.addAll(0, articleInfos);
                    // With one ad and 8 new articles, it goes in at index 3, the fourth item. With
                    // 2 or 3 articles it goes at index 1, and with 1 article it is appended.
                    if (adInfos.size() == 1) {
                        if (tempInfos.size() > 3) {
                            tempInfos.add(3, adInfos.get(0));
                        } else if (tempInfos.size() > 1) {
                            tempInfos.add(1, adInfos.get(0));
                        } else {
                            tempInfos.add(adInfos.get(0));
                        }
                    } else if (adInfos.size() > 1) {
                        // Each insertion grows the list, so indexes 3, 7, 11 leave three articles
                        // between ads. With 8 articles and 5 ads, ads land at 3 and 7; the third
                        // index 11 equals the size, so that ad is appended and the loop stops,
                        // dropping the remaining two.
                        for (int i = 0; i < adInfos.size(); i++) {
                            if (articleInfos.size() > 3) {
                                int index = 3 + 4 * i;
                                if (tempInfos.size() > index) {
                                    tempInfos.add(index, adInfos.get(i));
                                } else {
                                    tempInfos.add(adInfos.get(i));
                                    break;
                                }
                            } else {
                                // For three or fewer articles the first ad goes at index 1. With 2
                                // articles and 2 ads, the second index 5 exceeds the size, so that
                                // ad is appended and the loop ends.
                                int index = 1 + 4 * i;
                                if (tempInfos.size() > index) {
                                    tempInfos.add(index, adInfos.get(i));
                                } else {
                                    tempInfos.add(adInfos.get(i));
                                    break;
                                }
                            }
                        }
                    }
                    articlesAdapter.updateListNew(tempInfos);
                    refresh_layout.finishRefresh(0);
                    // tempInfos holds its own copy of the references, so clearing the source lists
                    // leaves the merged list intact. Resetting the fields also makes a late call
                    // return at the guard above.
                    articleInfos.clear();
                    articleInfos = null;
                    adInfos.clear();
                    adInfos = null;
                    updateType = -1;
                } else {
                    List<ArticleInfo> tempInfos = new ArrayList<>();
                    tempInfos.addAll(articleInfos);
                    if (adInfos.size() == 1) {
                        if (tempInfos.size() > 1) {
                            tempInfos.add(1, adInfos.get(0));
                        } else {
                            tempInfos.add(adInfos.get(0));
                        }
                    } else if (adInfos.size() > 1) {
                        // The local size shadows the field and holds the new article count. The
                        // index places the first ad after the first new article and each later ad
                        // three articles further on.
                        int insert = 3;
                        int size = articleInfos.size();
                        for (int i = 0; i < adInfos.size(); i++) {
                            // Trace with 8 articles and 5 ads: indexes 8-7=1, 9-4=5 and 10-1=9 are
                            // inserted. Then 11-(-2)=13 exceeds the size, so the fourth ad is
                            // appended and the loop stops.
                            int index = tempInfos.size() - (size - 1 - i * insert);
                            if (tempInfos.size() > index) {
                                tempInfos.add(index, adInfos.get(i));
                            } else {
                                tempInfos.add(adInfos.get(i));
                                break;
                            }
                        }
                    }
                    articlesAdapter.addListNew(tempInfos);
                    refresh_layout.finishLoadmore();
                    articleInfos.clear();
                    articleInfos = null;
                    adInfos.clear();
                    adInfos = null;
                    updateType = -1;
                }
                // Undoes the empty state that an earlier error or empty result may have shown.
                refresh_layout.setVisibility(View.VISIBLE);
                tv_empty.setVisibility(View.GONE);
                //保存记录
                saveJsonCache();
            }
        });
    }

    /**
     * Retry from the empty-state text. If a fetch is still locked, the progress bar stays until
     * that fetch's message hides it.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_empty) {
            loading_progressbar.setVisibility(View.VISIBLE);
            tv_empty.setVisibility(View.GONE);
            if (!isLock) {
                page = -1;
                getArticles(false);
            }
        }
    }

    /**
     * Scrolls to the top and starts the layout's refresh, which reaches the refresh listener and
     * getArticles(true). Skipped while a refresh is already running.
     */
    public void refreshData() {
        if (refresh_layout != null && !refresh_layout.isRefreshing()) {
            rv_articles.scrollToPosition(0);
            refresh_layout.autoRefresh();
        }
    }

    //保存当前文章列表缓存
    public void saveJsonCache() {
        // An empty adapter never overwrites an existing cache.
        if (articlesAdapter != null) {
            List<ArticleInfo> list = articlesAdapter.getList();
            if (list.size() > 0) {
                ArticleCacheUtils.saveArticles(mContext, channelName, list);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DLog.d(TAG, "onActivityResult requestCode=" + requestCode + "|resultCode=" + resultCode);
    }

    /**
     * 保存当前文章列表滑动的位置
     */
    public void saveScrollPosition() {
        DLog.d(TAG, "saveScrollPosition: " + channelName);
        if (rv_articles != null) {
            //保存当前频道
            ConfigUtils.setString(mContext, "article_last_scroll_channel", channelName);
            //保存当前位置
            int index = ((LinearLayoutManager) rv_articles.getLayoutManager()).findFirstVisibleItemPosition();
            // Position 0 and RecyclerView's -1 for an empty list both store 0 for index and
            // offset. Otherwise the first visible child's top offset is saved so the exact scroll
            // can be restored.
            if (index > 0) {
                View topView = rv_articles.getChildAt(0);
                int top = (topView != null ? topView.getTop() : 0);
                ConfigUtils.setInt(mContext, "article_last_scroll_index", index);
                ConfigUtils.setInt(mContext, "article_last_scroll_top", top);
            } else {
                ConfigUtils.setInt(mContext, "article_last_scroll_index", 0);
                ConfigUtils.setInt(mContext, "article_last_scroll_top", 0);
            }
        }
    }
}
