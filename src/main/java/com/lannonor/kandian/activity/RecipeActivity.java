/*
 * Displays a paged list of recipes fetched over HTTP, with pull-to-refresh and load-more through
 * SmartRefreshLayout. getDataList runs the GET on a background thread and parses the JSON with
 * fastjson. It then posts MSG_SUCCEED, MSG_NULL or MSG_ERROR to mHandler, which on the main thread
 * updates the adapter, the refresh and load-more indicators, and the empty or retry view. isLock
 * is set before each fetch and cleared in every handler branch, which keeps fetches from
 * overlapping. Tapping a row opens RecipeDetailActivity with the row's RecipeInfo as the "info"
 * extra.
 */
package com.lannonor.kandian.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.lannonor.kandian.R;
import com.lannonor.kandian.base.BaseFragmentActivity;
import com.lannonor.kandian.http.OkHttpUtils;
import com.lannonor.kandian.model.RecipeInfo;
import com.lannonor.kandian.utils.BannerUtils;
import com.lannonor.kandian.utils.DLog;
import com.lannonor.kandian.web.RequestConstants;

import java.util.ArrayList;
import java.util.List;

public class RecipeActivity extends BaseFragmentActivity implements View.OnClickListener{

    public long time = 0;

    /**
     * what codes sent from the worker thread to mHandler: failure, no items or no further page,
     * and a page of items.
     */
    private static final int MSG_ERROR = 0;
    private static final int MSG_NULL = 1;
    private static final int MSG_SUCCEED = 2;

    private SmartRefreshLayout refresh_layout;
    private ProgressBar loading_progressbar;

    private View ll_content_layout;
    private TextView tv_empty;

    private RecipeAdapter recipeAdapter;

    /**
     * True from getDataList's entry until mHandler handles a reply. It is read and written only on
     * the main thread (UI callbacks and mHandler), so the check-then-set in getDataList needs no
     * synchronization.
     */
    private boolean isLock;

    /**
     * Replaced with the response's "next" after each successful parse; load more fetches it, a
     * refresh fetches the first page again.
     */
    private final String firstUrl = RequestConstants.url("https://recipes.example/api/v1/recipe/");
    /**
     * Starts at the first page, so the first load, which appends, fetches page one.
     */
    private String url = firstUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe);
        BannerUtils.setTitle(mActivity, R.string.tab_caipu);
    }

    @Override
    public void initViewAndEvent() {
        time = System.currentTimeMillis() / 1000;
        ll_content_layout = findViewById(R.id.ll_content_layout);
        loading_progressbar = findViewById(R.id.loading_progressbar);
        tv_empty = findViewById(R.id.tv_empty);
        refresh_layout = findViewById(R.id.refresh_layout);
        RecyclerView rv_list = findViewById(R.id.rv_list);
        rv_list.setHasFixedSize(true);
        rv_list.setLayoutManager(new LinearLayoutManager(mContext));
        rv_list.setAdapter(recipeAdapter = new RecipeAdapter());

        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                DLog.d(TAG, "onRefresh");
                // A refresh during a running fetch just closes the refresh indicator rather than
                // queuing a second request.
                if(!isLock){
                    getDataList(true);
                }else{
                    refresh_layout.finishRefresh(0);
                }
            }
        });
        refresh_layout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                DLog.d(TAG, "onLoadMore");
                getDataList(false);
            }
        });
        tv_empty.setOnClickListener(this);
        // The initial load passes false, appending into the empty adapter from url, which still
        // equals firstUrl.
        getDataList(false);
    }

    /**
     * isUpdate = true reloads the first page in place of the list (refresh); false appends the
     * next page (load more or first load).
     */
    private void getDataList(final boolean isUpdate){
        if(isLock){
            return;
        }else{
            isLock = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A refresh always fetches firstUrl, and its "next" then overwrites url. For
                // example, if the refresh returns next = page 2, the following load-more continues
                // from page 2, not from wherever the old list ended.
                String data = OkHttpUtils.okHttpGet(isUpdate ? firstUrl : url);
                if(!TextUtils.isEmpty(data)){
                    JSONObject jsonObject;
                    try {
                        jsonObject = JSON.parseObject(data);
                    } catch (JSONException e) { // not JSON, e.g. an error page: the retry state below
                        jsonObject = null;
                    }
                    if(jsonObject != null && jsonObject.containsKey("results")){
                        // A missing or null "next" leaves url null, which the isEmpty check below
                        // treats as the last page.
                        url = jsonObject.getString("next");
                        List<RecipeInfo> items = JSON.parseArray(jsonObject.getString("results"), RecipeInfo.class);
                        if(items != null && items.size() > 0){
                            Message message = new Message();
                            message.obj = items;
                            message.what = MSG_SUCCEED;
                            // Message fields are ints, so the boolean isUpdate travels as 1 or 0
                            // in arg1.
                            message.arg1 = isUpdate ? 1 : 0;
                            mHandler.sendMessage(message);
                            // On the last page two messages are queued in order: MSG_SUCCEED adds
                            // the rows first, so when MSG_NULL arrives the adapter is non-empty
                            // and the handler marks "no more data" instead of showing the empty
                            // view.
                            if(TextUtils.isEmpty(url)){
                                mHandler.sendEmptyMessage(MSG_NULL);
                            }
                        }else{
                            // An empty results array also ends paging. If nothing has been loaded
                            // yet, the handler shows the disabled "暂无数据" view; otherwise it marks
                            // no more data.
                            mHandler.sendEmptyMessage(MSG_NULL);
                        }
                        // Any parsed object with "results" stops here, so MSG_ERROR is sent only
                        // for an empty body, a body that is not a JSON object, or a missing
                        // "results" key.
                        return;
                    }
                }
                mHandler.sendEmptyMessage(MSG_ERROR);
            }
        }).start();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, the
     * main thread, so handleMessage may touch views.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The spinner is hidden for every outcome; only the retry click in onClick shows it
            // again.
            loading_progressbar.setVisibility(View.GONE);
            switch (msg.what){
                case MSG_ERROR:{
                    isLock = false;
                    refresh_layout.finishLoadmore();
                    refresh_layout.finishRefresh(0);

                    // If rows are already shown, an error keeps them and only stops the
                    // indicators; with no rows, the retry text is shown and enabled so a tap
                    // reaches onClick.
                    if(recipeAdapter.getItemCount() == 0) {
                        //当前数据Item的长度为0时的判断
                        ll_content_layout.setVisibility(View.GONE);
                        tv_empty.setVisibility(View.VISIBLE);
                        tv_empty.setText(R.string.network_error_retry);
                        // Clears any drawables the empty view may carry, leaving only the retry
                        // text.
                        tv_empty.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        tv_empty.setEnabled(true);
                    }
                    break;
                }
                case MSG_NULL:
                    isLock = false;
                    refresh_layout.finishRefresh(0);

                    if(recipeAdapter.getItemCount() == 0) {
                        //当前数据Item的长度为0时的判断
                        refresh_layout.finishLoadmore();
                        ll_content_layout.setVisibility(View.GONE);
                        tv_empty.setVisibility(View.VISIBLE);
                        tv_empty.setText("暂无数据");
                        tv_empty.setEnabled(false);
                    }else{
                        //当前数据不为空但到底
                        refresh_layout.finishLoadmoreWithNoMoreData();
                    }

                    break;
                case MSG_SUCCEED:
                    isLock = false;
                    List<RecipeInfo> recipeInfoList = (List<RecipeInfo>) msg.obj;
                    // Both indicators are finished here, since the same message answers either a
                    // refresh or a load-more.
                    ll_content_layout.setVisibility(View.VISIBLE);
                    refresh_layout.finishLoadmore();
                    refresh_layout.finishRefresh(0);

                    // arg1 carries isUpdate from the worker thread: 1 replaces the list with the
                    // first page (refresh), 0 appends.
                    if(msg.arg1 == 1){
                        recipeAdapter.updateList(recipeInfoList);
                    }else{
                        recipeAdapter.addList(recipeInfoList);
                    }

                    tv_empty.setVisibility(View.GONE);
                    break;
            }
        };
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_empty:
                // The retry starts a fetch only when none is running; otherwise the running
                // fetch's reply hides the spinner again.
                loading_progressbar.setVisibility(View.VISIBLE);
                tv_empty.setVisibility(View.GONE);
                if(!isLock){
                    getDataList(false);
                }
                break;
            default:break;
        }
    }

    /**
     * Holds the rows in load order; it is changed only from mHandler, on the main thread.
     */
    private class RecipeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<RecipeInfo> recipeInfos = new ArrayList<>();
        public void addList(List<RecipeInfo> items) {
            recipeInfos.addAll(items);
            notifyDataSetChanged();
        }

        public void updateList(List<RecipeInfo> items) {
            // The refreshed first page replaces the rows already loaded.
            recipeInfos.clear();
            recipeInfos.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_recipe, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            final RecipeInfo recipeInfo = recipeInfos.get(position);
            viewHolder.tv_title.setText(recipeInfo.title);
            viewHolder.tv_desc.setText("配料：" + recipeInfo.gredient);
            // Glide is tied to the activity so image loads follow its lifecycle; cover is parsed
            // as a Uri before loading.
            Glide.with((Activity) mActivity)
                    .load(Uri.parse(recipeInfo.cover))
                    .into(viewHolder.iv_image);
            viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, RecipeDetailActivity.class);
                    // Passing the RecipeInfo as an extra requires it to be Serializable or
                    // Parcelable; the detail screen receives a copy, not this instance.
                    intent.putExtra("info", recipeInfo);
                    startActivity(intent);
                }
            });
        }

        @Override
        public long getItemId(int position) {
            // Positions are used as ids; a refresh changes the rows behind them, which is
            // consistent only because the whole list is redrawn with notifyDataSetChanged.
            return position;
        }

        @Override
        public int getItemCount() {
            return recipeInfos.size();
        }

        /**
         * Caches the row's child views so binding does not repeat findViewById.
         */
        private class ViewHolder extends RecyclerView.ViewHolder {

            private View contentView;
            private ImageView iv_image;
            private TextView tv_title;
            private TextView tv_desc;

            private ViewHolder(View itemView) {
                super(itemView);
                contentView = itemView.findViewById(R.id.content_view);
                iv_image = itemView.findViewById(R.id.iv_image);
                tv_title = itemView.findViewById(R.id.tv_title);
                tv_desc = itemView.findViewById(R.id.tv_desc);
            }
        }
    }
}
