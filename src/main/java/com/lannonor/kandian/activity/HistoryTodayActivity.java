/*
 * Shows the history-today page: the shared tile layout with this page's title, and no views or
 * events of its own.
 */
package com.lannonor.kandian.activity;

import android.os.Bundle;

import com.lannonor.kandian.R;
import com.lannonor.kandian.base.BaseFragmentActivity;
import com.lannonor.kandian.utils.BannerUtils;

/**
 * 历史上的今天：今日看点的历史页
 */
public class HistoryTodayActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tile layout is shared with the other tile pages; only the title resource differs.
        setContentView(R.layout.activity_kandian_tile);
        BannerUtils.setTitle(mActivity, R.string.tab_history_today);
    }

    @Override
    public void initViewAndEvent() {
    }
}
