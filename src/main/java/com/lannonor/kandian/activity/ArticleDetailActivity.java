/*
 * Shows an article in a two-page pager whose page 0 is blank and page 1 is the article fragment.
 * The pager opens on page 1, and swiping back onto page 0 finishes the activity with a custom
 * transition. The activity's extras are passed to the fragment as its arguments, and setNoScroll
 * keeps the pager from taking over the current touch gesture.
 */
package com.lannonor.kandian.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.lannonor.kandian.R;
import com.lannonor.kandian.base.BaseFragment;
import com.lannonor.kandian.base.BaseFragmentActivity;
import com.lannonor.kandian.fragment.ArticleDetailFragment;
import com.lannonor.kandian.fragment.NoneFragment;

/**
 * 文章详情：第0页为空白页，右滑到空白页即关闭文章；第1页为 ArticleDetailFragment
 */
public class ArticleDetailActivity extends BaseFragmentActivity {
    private ViewPager mViewPager;
    private BaseFragment[] fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);
    }

    @Override
    public void initViewAndEvent() {
        ArticleDetailFragment articleDetailFragment = new ArticleDetailFragment();
        // 文章信息(articleInfo、channelName、position)作为参数
        Bundle bundle = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
        // The fragment gets a copy of the extras, or an empty bundle when there are none, so its
        // arguments are never null.
        articleDetailFragment.setArguments(bundle);
        fragments = new BaseFragment[]{new NoneFragment(), articleDetailFragment};

        mViewPager = (ViewPager) findViewById(R.id.vp_article);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // fragments is filled before the adapter is set, so positions 0 and 1 always map
                // to existing instances and getCount is always 2.
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        // The jump happens without animation and before the page listener is attached, so this
        // first selection cannot reach onPageSelected.
        mViewPager.setCurrentItem(1, false);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    finishAnim();
                }
            }
        });
    }

    public void finishAnim() {
        finish();
        // The transition override comes right after finish() so it replaces the default exit
        // animation for this close.
        overridePendingTransition(R.anim.activity_open, R.anim.activity_exit);
    }

    /**
     * 拖动阅读计时器时禁止左右翻页（只在当前手势内有效）
     */
    public void setNoScroll(boolean noScroll) {
        // The framework clears this flag when the gesture ends, so true blocks paging only until
        // the finger lifts and must be set again for the next drag.
        mViewPager.requestDisallowInterceptTouchEvent(noScroll);
    }
}
