/*
 * Home page that fetches article channels from the server and builds one ReadFragment per channel
 * in a ViewPager, with a MagicIndicator tab strip bound to the pager. channelInfos drives the tab
 * titles and fragments drives the pages. updateChannels refills both lists together and notifies
 * both adapters, so the two counts match. A channel's data is loaded only when its page is
 * selected or, after a channel reload, when it is the current page. The view is inflated once and
 * reused across onCreateView calls, and the init flag limits setup to a single pass.
 */
package com.lannonor.kandian.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannonor.kandian.R;
import com.lannonor.kandian.base.BaseFragment;
import com.lannonor.kandian.model.ChannelInfo;
import com.lannonor.kandian.utils.DLog;
import com.lannonor.kandian.view.ScaleColorTransitionPagerTitleView;
import com.lannonor.kandian.web.request.ArticleChannelRequest;
import com.lannonor.kandian.web.request.BaseRequest;
import com.lannonor.kandian.web.response.ArticleChannelResponse;
import com.lannonor.kandian.web.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * 首页：文章频道标签 + 每个频道一页 ReadFragment
 */
public class MainFragment extends BaseFragment {
    private View view;
    /**
     * Becomes true at the start of initView; later onCreateView calls, refreshData and
     * onActivityResult check it.
     */
    private boolean init = false;
    private ViewPager mViewPager;
    private CommonNavigatorAdapter commonNavigatorAdapter;
    private ChannelPagerAdapter channelPagerAdapter;
    private List<ChannelInfo> channelInfos = new ArrayList<>();
    private List<ReadFragment> fragments = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept for the fragment's lifetime, so pages and tabs survive view
        // recreation.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_main, container, false);
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        // A reused view may still be attached to its previous container and must be removed first,
        // because adding a view that already has a parent throws.
        if (parent != null) {
            parent.removeView(view);
        }
        if (!init) {
            initView();
        }
        return view;
    }

    private void initView() {
        init = true;
        mViewPager = (ViewPager) view.findViewById(R.id.vp_channels);
        // Uses the child fragment manager because the pages are fragments nested inside this one.
        channelPagerAdapter = new ChannelPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(channelPagerAdapter);

        // 频道tab
        MagicIndicator magicIndicator = (MagicIndicator) view.findViewById(R.id.magic_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(mContext);
        commonNavigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return channelInfos.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ScaleColorTransitionPagerTitleView titleView = new ScaleColorTransitionPagerTitleView(context);
                titleView.setNormalColor(getResources().getColor(R.color.secondary_textcolor));
                titleView.setSelectedColor(getResources().getColor(R.color.main_color));
                titleView.setText(channelInfos.get(index).channel_name);
                // index is final, so each tab's click listener jumps to its own page.
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // No indicator is drawn, so the selected tab is shown only by its title view.
                return null;
            }
        };
        commonNavigator.setAdapter(commonNavigatorAdapter);
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, mViewPager);

        // 只有第一个频道创建时自己加载，其他频道在选中时加载
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Runs on every selection, including a return to a page that has already loaded.
                fragments.get(position).initData();
            }
        });

        getChannels();
    }

    private void getChannels() {
        ArticleChannelRequest request = new ArticleChannelRequest.Builder(mContext).build();
        request.request(new BaseRequest.RequestListener() {
            @Override
            public void onResponse(BaseResponse response) {
                final List<ChannelInfo> list = ((ArticleChannelResponse) response).getListData();
                // Stops when the reply has no channels or the fragment is no longer added, before
                // mActivity is used; the current tabs stay as they were.
                if (list == null || list.size() == 0 || !isAdded()) {
                    return;
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateChannels(list);
                    }
                });
            }

            @Override
            public void onError(Exception ex) {
                // Errors are only logged. The page keeps its current channels, and refreshData can
                // fetch again while none exist.
                DLog.d(TAG, "getChannels error: " + ex);
            }
        });
    }

    /**
     * 每个频道一个新的 ReadFragment，参数为 position、channelName、channelId
     */
    private void updateChannels(List<ChannelInfo> list) {
        // Checked again because the fragment may be removed between the network reply and this run
        // on the UI thread.
        if (!isAdded()) {
            return;
        }
        channelInfos.clear();
        channelInfos.addAll(list);
        fragments.clear();
        for (int i = 0; i < channelInfos.size(); i++) {
            ReadFragment readFragment = new ReadFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("position", i);
            bundle.putString("channelName", channelInfos.get(i).channel_name);
            // A channel at index 2 with id 15 and name "Tech" gets the arguments position 2,
            // channelName "Tech" and channelId "15" as a string.
            bundle.putString("channelId", String.valueOf(channelInfos.get(i).channel_id));
            readFragment.setArguments(bundle);
            fragments.add(readFragment);
        }
        // Both adapters are notified, since pages come from fragments and tabs come from
        // channelInfos.
        channelPagerAdapter.notifyDataSetChanged();
        commonNavigatorAdapter.notifyDataSetChanged();
        // 重新加载频道后，当前页不是第一个频道时需要自己加载
        fragments.get(mViewPager.getCurrentItem()).initData();
    }

    /**
     * 刷新当前频道；还没有频道时重新获取频道
     */
    public void refreshData() {
        // With no channels yet, a refresh becomes a channel fetch, but only once initView has
        // created the adapters that the fetch updates.
        if (fragments.size() == 0) {
            if (init) {
                getChannels();
            }
            return;
        }
        // Otherwise only the currently visible channel refreshes.
        fragments.get(mViewPager.getCurrentItem()).refreshData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DLog.d(TAG, "onActivityResult requestCode=" + requestCode + "|resultCode=" + resultCode);
        // 频道有变化，重新获取频道
        if (requestCode == 10000 && resultCode == Activity.RESULT_OK && init) {
            // The init check stops a result that arrives before setup from fetching into adapters
            // that do not exist yet.
            getChannels();
        }
    }

    /**
     * getCount and getItem read the fragments list directly, so that list must only be replaced
     * together with notifyDataSetChanged.
     */
    private class ChannelPagerAdapter extends FragmentStatePagerAdapter {

        private ChannelPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // 频道重新加载后旧的页面全部换成新的
            return PagerAdapter.POSITION_NONE;
        }
    }
}
