/*
 * Pages through locally stored read articles, PAGE_SIZE at a time, into an ArticlesAdapter. Each
 * load uses the adapter's current size as the offset, so pages follow on without a separate
 * counter, and a short page ends load-more. Clearing asks for confirmation first, then empties
 * both the database and the list.
 */
package com.lannonor.kandian.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lannonor.kandian.R;
import com.lannonor.kandian.adapter.ArticlesAdapter;
import com.lannonor.kandian.base.BaseFragmentActivity;
import com.lannonor.kandian.dao.ReadDBUtils;
import com.lannonor.kandian.dialog.EmptyHistoryDialog;
import com.lannonor.kandian.model.ArticleInfo;
import com.lannonor.kandian.utils.BannerUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import java.util.List;

/**
 * 阅读历史: 本地已读文章, 点击打开文章, 可清空
 */
public class HistoryActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final int PAGE_SIZE = 20;

    private ArticlesAdapter articlesAdapter;
    private SmartRefreshLayout refresh_layout;
    private TextView tv_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        BannerUtils.setTitle(mActivity, R.string.activity_history_title);
        // loadHistory uses articlesAdapter, refresh_layout and tv_empty, so initViewAndEvent must
        // have run before this first load.
        loadHistory();
    }

    @Override
    public void initViewAndEvent() {
        tv_empty = findViewById(R.id.tv_empty);
        findViewById(R.id.tv_clean_history).setOnClickListener(this);

        articlesAdapter = new ArticlesAdapter(mContext, ArticlesAdapter.type_history);
        RecyclerView rv_history = findViewById(R.id.rv_history);
        rv_history.setLayoutManager(new LinearLayoutManager(mContext));
        rv_history.setAdapter(articlesAdapter);

        refresh_layout = findViewById(R.id.refresh_layout);
        // Pull-to-refresh is off; only load-more at the bottom fetches further pages.
        refresh_layout.setEnableRefresh(false);
        refresh_layout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                loadHistory();
            }
        });
    }

    private void loadHistory() {
        // The offset is the number of rows already shown; for example, after two full pages it
        // asks for rows 40 to 59.
        List<ArticleInfo> readInfos = ReadDBUtils.getReadInfos(mContext, articlesAdapter.getList().size(), PAGE_SIZE);
        articlesAdapter.addList(readInfos);
        // A page shorter than PAGE_SIZE means the store is used up: 35 entries load as 20 then 15,
        // and the second page ends loading. With exactly 40 entries, the next call returns 0 rows
        // and only then stops it.
        if (readInfos.size() < PAGE_SIZE) {
            refresh_layout.finishLoadmoreWithNoMoreData();
        } else {
            refresh_layout.finishLoadmore();
        }
        tv_empty.setVisibility(articlesAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_clean_history) {
            new EmptyHistoryDialog(mContext, new EmptyHistoryDialog.OnButtonClickListener() {
                @Override
                public void onLeftButtonClick() {

                }

                @Override
                public void onRightButtonClick() {
                    // The database is cleared before the list, and the empty view is shown
                    // directly instead of reloading.
                    ReadDBUtils.cleanAll(mContext);
                    articlesAdapter.removeAll();
                    tv_empty.setVisibility(View.VISIBLE);
                }
            }).show();
        }
    }
}
