/*
 * Shows the dream-interpretation page: the shared tile layout with this page's title, and no views
 * or events of its own.
 */
package com.lannonor.kandian.activity;

import android.os.Bundle;

import com.lannonor.kandian.R;
import com.lannonor.kandian.base.BaseFragmentActivity;
import com.lannonor.kandian.utils.BannerUtils;

/**
 * 周公解梦：今日看点的解梦页
 */
public class JieMengActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tile layout is shared with the other tile pages; only the title resource differs.
        setContentView(R.layout.activity_kandian_tile);
        BannerUtils.setTitle(mActivity, R.string.tab_jiemeng);
    }

    @Override
    public void initViewAndEvent() {
    }
}
