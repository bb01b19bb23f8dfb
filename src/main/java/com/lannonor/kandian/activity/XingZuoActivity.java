/*
 * Opens the horoscope tile page, setting the shared tile layout and the title; initViewAndEvent
 * stays empty because no views or listeners are wired here.
 */
package com.lannonor.kandian.activity;

import android.os.Bundle;

import com.lannonor.kandian.R;
import com.lannonor.kandian.base.BaseFragmentActivity;
import com.lannonor.kandian.utils.BannerUtils;

/**
 * 星座：今日看点的星座页
 */
public class XingZuoActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kandian_tile);
        BannerUtils.setTitle(mActivity, R.string.tab_xingzuo);
    }

    @Override
    public void initViewAndEvent() {
    }
}
