/*
 * Builds the account screen, which shows a user header, today's and current coin counts, a fixed
 * list of settings rows and an optional ad banner. The root view is inflated once and cached.
 * initView runs only on the first onCreateView: it wires the views, registers a broadcast receiver
 * on mContext, and then calls updateUI and loadBanner. The header and coin texts are read from the
 * shared UserInfo held by MyApplication, and they are refreshed when the receiver sees coin, user,
 * login or logout broadcasts. The banner list arrives in a network callback and reaches mHandler
 * as message 0; later banner clicks index into that same list.
 */
package com.lannonor.kandian.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lannonor.kandian.R;
import com.lannonor.kandian.activity.AboutActivity;
import com.lannonor.kandian.activity.AdWebViewActivity;
import com.lannonor.kandian.activity.CoinMarketActivity;
import com.lannonor.kandian.activity.HistoryActivity;
import com.lannonor.kandian.activity.IncomeExpensesActivity;
import com.lannonor.kandian.activity.LoginActivity;
import com.lannonor.kandian.activity.PersonalInformationActivity;
import com.lannonor.kandian.activity.SettingsActivity;
import com.lannonor.kandian.ads.BannerAdInfo;
import com.lannonor.kandian.ads.BannerAdUtils;
import com.lannonor.kandian.application.MyApplication;
import com.lannonor.kandian.base.BaseFragment;
import com.lannonor.kandian.model.SettingsInfo;
import com.lannonor.kandian.model.UserInfo;
import com.lannonor.kandian.utils.ActivityUtils;
import com.lannonor.kandian.utils.AppUpdateUtils;
import com.lannonor.kandian.utils.Constants;
import com.lannonor.kandian.utils.FormatUtils;
import com.lannonor.kandian.utils.GlideBannerImageLoader;
import com.lannonor.kandian.utils.PackageUtils;
import com.lannonor.kandian.utils.ToastUtils;
import com.lannonor.kandian.web.request.BannerListRequest;
import com.lannonor.kandian.web.request.BaseRequest;
import com.lannonor.kandian.web.response.BannerListResponse;
import com.lannonor.kandian.web.response.BaseResponse;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MeFragment extends BaseFragment implements View.OnClickListener , OnBannerListener {
    private View view;
    /**
     * Set by initView so that later onCreateView calls return the cached view without registering
     * the receiver a second time or rebuilding the list and banner.
     */
    private boolean init = false;
    private ImageView iv_avatar;
    private TextView tv_name;
    private TextView tv_user_id;

    private TextView tv_current_coin;
    private TextView tv_today_coin;
    private Banner banner;

    /**
     * Replaced as a whole by each banner response. Banner click positions are indexes into
     * whatever list this field holds at click time, so it must match the images last given to the
     * banner.
     */
    private List<BannerAdInfo> bannerInfos = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_me, container, false);
        }
        // 缓存的view需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，
        // 要不然会发生这个view已经有parent的错误。
        ViewGroup parent = (ViewGroup) view.getParent();
        // A cached view may still be attached to the container from the previous pass; returning
        // it while it has a parent throws, so it is removed from its old parent first.
        if (parent != null) {
            parent.removeView(view);
        }
        // Only the first pass initializes; a recreated view hierarchy reuses the cached view with
        // its listeners and adapter already bound.
        if (!init) {
            initView();
        }
        return view;
    }

    private void initView() {
        init = true;
        banner = (Banner) view.findViewById(R.id.banner_relative);
        banner.setOnBannerListener(this);

        // The four actions here must match the strings tested in mBroadcastReceiver; adding an
        // action here does nothing unless onReceive also handles it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("UPDATE_COIN");
        filter.addAction("UPDATE_USER_UI");
        filter.addAction("LOGIN_SUCCEED");
        filter.addAction("LOGOUT_SUCCEED");
        // Registered on mContext rather than tied to the view, so the receiver outlives view
        // recreation until onDestroy unregisters it.
        mContext.registerReceiver(mBroadcastReceiver,filter);

        view.findViewById(R.id.ll_user).setOnClickListener(this);
        iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_user_id = (TextView) view.findViewById(R.id.tv_user_id);

        view.findViewById(R.id.ll_today).setOnClickListener(this);
        view.findViewById(R.id.ll_current).setOnClickListener(this);
        tv_today_coin = (TextView) view.findViewById(R.id.tv_today_coin);
        tv_current_coin = (TextView) view.findViewById(R.id.tv_current_coin);

        ListView lv_settings = (ListView) view.findViewById(R.id.lv_settings);
        List<SettingsInfo> settingsInfos = new ArrayList<>();
        SettingsInfo settingsInfo = new SettingsInfo();
        settingsInfo.name = getString(R.string.settings_market);
        settingsInfo.icon = R.drawable.ic_list_market;
        settingsInfo.intent = new Intent(mContext,CoinMarketActivity.class);
        settingsInfos.add(settingsInfo);

        settingsInfo = new SettingsInfo();
        settingsInfo.name = getString(R.string.settings_record);
        settingsInfo.icon = R.drawable.ic_list_record;
        settingsInfo.intent = new Intent(mContext, IncomeExpensesActivity.class);
        settingsInfos.add(settingsInfo);

        settingsInfo = new SettingsInfo();
        settingsInfo.name = getString(R.string.settings_history);
        settingsInfo.icon = R.drawable.ic_list_history;
        settingsInfo.intent = new Intent(mContext, HistoryActivity.class);
        settingsInfos.add(settingsInfo);

        settingsInfo = new SettingsInfo();
        settingsInfo.name = getString(R.string.settings_settings);
        settingsInfo.icon = R.drawable.ic_list_settings;
        settingsInfo.intent = new Intent(mContext, SettingsActivity.class);
        settingsInfos.add(settingsInfo);

        settingsInfo = new SettingsInfo();
        settingsInfo.name = getString(R.string.settings_about);
        settingsInfo.icon = R.drawable.ic_list_about;
        settingsInfo.intent = new Intent(mContext, AboutActivity.class);
        // The red point on the About row is computed once at init, so a change in
        // AppUpdateUtils.isNewVersion is not reflected until the fragment is rebuilt.
        settingsInfo.showRedPoint = AppUpdateUtils.isNewVersion(mContext);
        settingsInfos.add(settingsInfo);

        lv_settings.setAdapter(new SettingsAdapter(settingsInfos));

        // The texts are filled from current user data before the banner request goes out, so the
        // header is correct even if the request never returns.
        updateUI();
        loadBanner();
    }

    /**
     * Full header refresh from the shared UserInfo. A logged-in user bound to WeChat (wechat_bind
     * == 1) gets the WeChat avatar loaded by Glide, and that branch leaves the ll_avatar_bg
     * background as it is. Every other case gets the default avatar and a transparent background.
     * The phone line is shown only when logged in.
     */
    private void updateUI() {
        UserInfo userInfo = MyApplication.getInstance().getUserInfo();
        tv_today_coin.setText(String.valueOf(userInfo.todayCoin));
        tv_current_coin.setText(String.valueOf(userInfo.coin));

        if (userInfo.isLogin) {
            if (userInfo.wechat_bind == 1) {
                Glide.with(mContext).load(Uri.parse(userInfo.wechatInfo.avatar)).into(iv_avatar);
            } else {
                iv_avatar.setImageResource(R.drawable.user_default_avatar);
                view.findViewById(R.id.ll_avatar_bg).setBackgroundResource(R.color.transparent);
            }
            tv_name.setText(userInfo.user_name);
            // The label is prefixed to whatever FormatUtils.formatPhone returns for the stored
            // phone.
            tv_user_id.setText("手机号 : "+ FormatUtils.formatPhone(userInfo.phone));
            tv_user_id.setVisibility(View.VISIBLE);
        } else {
            tv_user_id.setVisibility(View.GONE);
            tv_name.setText("点击登录");
            iv_avatar.setImageResource(R.drawable.user_default_avatar);
            view.findViewById(R.id.ll_avatar_bg).setBackgroundResource(R.color.transparent);
        }
    }

    /**
     * Lighter refresh for the UPDATE_COIN broadcast that rewrites only the two coin counters and
     * leaves the avatar and name untouched.
     */
    public void updateCoin() {
        UserInfo userInfo = MyApplication.getInstance().getUserInfo();
        tv_today_coin.setText(String.valueOf(userInfo.todayCoin));
        tv_current_coin.setText(String.valueOf(userInfo.coin));
    }

    @Override
    public void onClick(View view) {
        // Both coin tiles open the same income/expense screen. The user header branches on login
        // state at click time, so a login broadcast that arrives late cannot send the user to the
        // wrong screen.
        switch (view.getId()) {
            case R.id.ll_current:
            case R.id.ll_today:
                startActivity(new Intent(mContext, IncomeExpensesActivity.class));
                break;

            case R.id.ll_user:
                UserInfo userInfo = MyApplication.getInstance().getUserInfo();
                if (userInfo.isLogin) {
                    startActivity(new Intent(mContext, PersonalInformationActivity.class));
                } else {
                    startActivity(new Intent(mContext, LoginActivity.class));
                }

                break;
        }
    }

    /**
     * Adapter for the settings rows. Each row's click target is the Intent stored in its
     * SettingsInfo, and some rows are gated on login.
     */
    private class SettingsAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        private List<SettingsInfo> settingsInfos = new ArrayList<>();

        public SettingsAdapter(List<SettingsInfo> settingsInfos) {
            this.settingsInfos = settingsInfos;
            mLayoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return settingsInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return settingsInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled rows through the Holder kept in the view tag, so every visible property
         * (dividers, remind text, red point, click listener) is reset on each call to avoid
         * leftovers from a previous position.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            Holder holder;
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.item_settings, null);
                holder = new Holder();
                holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
                holder.tv_remind = (TextView) view.findViewById(R.id.tv_remind);
                holder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                holder.divider = view.findViewById(R.id.divider);
                holder.divider_big = view.findViewById(R.id.divider_big);
                holder.content_view = view.findViewById(R.id.content_view);
                holder.iv_red_point = (CircleImageView) view.findViewById(R.id.iv_red_point);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            final SettingsInfo settingsInfo = (SettingsInfo) getItem(position);
            // The last row never draws a divider. For example, with the five rows built in
            // initView, position 4 hides both dividers, and positions 0 to 3 choose the big or the
            // normal divider by showBigLine.
            if (position == settingsInfos.size() - 1) {
                holder.divider.setVisibility(View.GONE);
                holder.divider_big.setVisibility(View.GONE);
            } else {
                if (settingsInfo.showBigLine) {
                    holder.divider.setVisibility(View.GONE);
                    holder.divider_big.setVisibility(View.VISIBLE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                    holder.divider_big.setVisibility(View.GONE);
                }
            }

            holder.tv_name.setText(settingsInfo.name);
            holder.iv_icon.setImageResource(settingsInfo.icon);

            // The remind text is shown only for a non-empty value; TextUtils.isEmpty treats null
            // as empty too.
            if (!TextUtils.isEmpty(settingsInfo.value)) {
                holder.tv_remind.setVisibility(View.VISIBLE);
                holder.tv_remind.setText(settingsInfo.value);
            } else {
                holder.tv_remind.setVisibility(View.GONE);
            }
            if (settingsInfo.showRedPoint) {
                holder.iv_red_point.setVisibility(View.VISIBLE);
            } else {
                holder.iv_red_point.setVisibility(View.GONE);
            }

            // The listener is rebound on every call because the row view may have been recycled
            // from another position; the closure captures this position's settingsInfo.
            holder.content_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows are recognized by comparing their display name with string resources.
                    // Rows named as withdrawals, record or market require login, and the others
                    // open directly. Because both sides read the same resources, changing a row's
                    // name without changing these checks breaks the gate.
                    if (settingsInfo.name.equals(mContext.getString(R.string.settings_withdrawals)) || settingsInfo.name.equals(mContext.getString(R.string.settings_record))|| settingsInfo.name.equals(mContext.getString(R.string.settings_market))) {
                        UserInfo userInfo = MyApplication.getInstance().getUserInfo();
                        if (userInfo.isLogin) {
                            // A failing startActivity is only printed, so the user stays on this
                            // screen with no message.
                            try {
                                startActivity(settingsInfo.intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A logged-out tap shows a toast and opens login instead of the
                            // requested screen; the requested screen is not reopened after login.
                            ToastUtils.show(mContext,R.string.no_login);
                            startActivity(new Intent(mContext,LoginActivity.class));
                        }
                    } else {
                        try {
                            startActivity(settingsInfo.intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            return view;
        }

        private class Holder {
            private View content_view;
            private TextView tv_name;
            private TextView tv_remind;
            private ImageView iv_icon;
            private View divider;
            private View divider_big;
            private CircleImageView iv_red_point;
        }
    }

    /**
     * Receives the banner result from the request callback and applies it on this Handler's
     * looper. Message 0 is the only one it acts on.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // An empty list hides the banner; a non-empty one shows it and rebuilds its pages.
                if (bannerInfos.size() > 0) {
                    banner.setVisibility(View.VISIBLE);
                    initBannerView();
                } else {
                    banner.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * The response may arrive after the fragment is detached or its activity has finished, so the
     * banner is left alone in either case.
     */
    private void initBannerView() {
        if (!isAdded()) {
            return;
        }
        if (ActivityUtils.isFinished(mActivity)) return;
        List<String> bannerImages = new ArrayList<>();
        for (int i = 0; i < bannerInfos.size(); ++i) {
            // An item with a positive imageRes is passed as its resource id in decimal text (id 12
            // becomes "12"); otherwise its image string is used. The loader therefore receives one
            // String per item, in list order, so position i in the banner still matches
            // bannerInfos.get(i).
            if (bannerInfos.get(i).imageRes > 0) {
                bannerImages.add(String.valueOf(bannerInfos.get(i).imageRes));
            } else {
                bannerImages.add(bannerInfos.get(i).image);
            }
        }
        // Pages advance every 3000 ms.
        banner.setImages(bannerImages)
                .setDelayTime(3000)
                .setBannerStyle(1)
                .setImageLoader(new GlideBannerImageLoader())
                .start();
    }

    /**
     * No request is made when Constants.isShowAd is false, and the banner keeps its layout
     * default. Errors are ignored, so a failed request also leaves the banner as it was.
     */
    private void loadBanner() {
        boolean isOpenBannerAd = Constants.isShowAd(mContext);
        if (!isOpenBannerAd) return;
        BannerListRequest request = new BannerListRequest
                .Builder(mContext)
                .build();
        request.request(new BaseRequest.RequestListener() {
            @Override
            public void onResponse(BaseResponse response) {
                BannerListResponse bannerListResponse = (BannerListResponse)response;
                // The response list replaces the old one before the handler is notified, so
                // initBannerView and later clicks read the new list.
                bannerInfos = bannerListResponse.getListData();
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * The item is resolved from bannerInfos by position. isAd is checked first, so an item with
     * both flags set takes the ad path. Active-ad items open through PackageUtils with their url.
     * All remaining items require login and open the in-app web view with the url and title
     * extras.
     */
    @Override
    public void OnBannerClick(int position) {
        BannerAdInfo bannerInfo = bannerInfos.get(position);
        if (bannerInfo.isAd) {
            BannerAdUtils.click(mContext,bannerInfo);
        } else if (bannerInfo.isActiveAd) {
            PackageUtils.openAppWithUrl(mContext,bannerInfo.url);
        } else {
            boolean isLogin = MyApplication.getInstance().getUserInfo().isLogin;
            if (!isLogin) {
                ToastUtils.show(mContext,R.string.no_login);
                startActivity(new Intent(mContext,LoginActivity.class));
                return;
            }
            Intent intent = new Intent(mContext,AdWebViewActivity.class);
            intent.putExtra("url",bannerInfo.url);
            intent.putExtra("title",bannerInfo.title);
            mContext.startActivity(intent);
        }
    }

    /**
     * Each action is checked independently. UPDATE_COIN refreshes only the counters, and the user,
     * login and logout actions all trigger the full header refresh.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("UPDATE_COIN".equals(action)) {
                updateCoin();
            }
            if ("UPDATE_USER_UI".equals(action)) {
                updateUI();
            }
            if ("LOGIN_SUCCEED".equals(action)) {
                updateUI();
            }
            if ("LOGOUT_SUCCEED".equals(action)) {
                updateUI();
            }
        }
    };

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that was never registered,
     * for example when initView never ran. The catch keeps that from crashing destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBroadcastReceiver != null) {
            try {
                mContext.unregisterReceiver(mBroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
