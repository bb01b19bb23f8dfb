/*
 * Hosts a MarketFragment in the fl_market container and lets the back key close the activity only
 * when the fragment allows it.
 */
package com.lannonor.kandian.activity;

import android.os.Bundle;

import com.lannonor.kandian.R;
import com.lannonor.kandian.base.BaseFragmentActivity;
import com.lannonor.kandian.fragment.MarketFragment;
import com.lannonor.kandian.utils.BannerUtils;

/**
 * 金币商城页面, 承载 MarketFragment
 */
public class CoinMarketActivity extends BaseFragmentActivity {

    private MarketFragment marketFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin_market);
        BannerUtils.setTitle(mActivity, R.string.activity_coin_market_title);
    }

    @Override
    public void initViewAndEvent() {
        marketFragment = new MarketFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_market, marketFragment).commit();
    }

    @Override
    public void onBackPressed() {
        // When canBack returns false, the back press is consumed and the activity stays open.
        if (marketFragment.canBack()) {
            super.onBackPressed();
        }
    }
}
