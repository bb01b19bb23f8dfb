/*
 * Hosts the app's main screen: four page fragments in a ViewPager, driven by a MagicIndicator
 * bottom tab bar built from parallel title and icon lists. On creation it checks runtime
 * permissions, may schedule a one-time new-user red-packet dialog and asks AppUpdateUtils to check
 * for updates. initViewAndEvent wires the pager, the tab views and a broadcast receiver. The
 * receiver rebuilds the tabs on login or logout and rechecks for updates when connectivity
 * returns; onDestroy unregisters it and stops two services. Tab clicks on pages 1 and 2 are gated
 * on the user being logged in, and leaving the app needs two back presses within 3000 ms.
 */
package com.lannonor.kandian.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannonor.kandian.R;
import com.lannonor.kandian.application.MyApplication;
import com.lannonor.kandian.base.BaseFragment;
import com.lannonor.kandian.base.BaseFragmentActivity;
import com.lannonor.kandian.dialog.NewUserHongBaoDialog;
import com.lannonor.kandian.fragment.MainFragment;
import com.lannonor.kandian.fragment.MarketFragment;
import com.lannonor.kandian.fragment.MeFragment;
import com.lannonor.kandian.fragment.NewMainFragment;
import com.lannonor.kandian.fragment.TaskFragment;
import com.lannonor.kandian.permissions.PermissionsManager;
import com.lannonor.kandian.permissions.PermissionsResultAction;
import com.lannonor.kandian.service.CoreService;
import com.lannonor.kandian.task.TaskTipsService;
import com.lannonor.kandian.utils.AppUpdateUtils;
import com.lannonor.kandian.utils.CacheUtils;
import com.lannonor.kandian.utils.ConfigUtils;
import com.lannonor.kandian.utils.DLog;
import com.lannonor.kandian.utils.NetworkUtil;
import com.lannonor.kandian.utils.ToastUtils;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

public class HomeActivity extends BaseFragmentActivity {
    private View root_layout;
    private ViewPager mViewPager;
    private MainFragment mainFragment;
    private NewMainFragment newMainFragment;
    private TaskFragment taskFragment;
    private MarketFragment marketFragment;
    private MeFragment meFragment;
    /**
     * Order here fixes page positions 0 to 3, and mTitleDataList and mIconList must follow the
     * same order and length, because getTitleView reads all three lists by the same index.
     */
    private ArrayList<BaseFragment> fragments = new ArrayList<>();
    private ArrayList<String> mTitleDataList = new ArrayList<>();
    private ArrayList<Integer> mIconList = new ArrayList<>();
    /**
     * Kept as a field so the tab click handler and the broadcast receiver can call
     * notifyDataSetChanged, which makes the navigator rebuild every tab view.
     */
    private CommonNavigatorAdapter commonNavigatorAdapter;
    /**
     * Back-press exit state: it becomes true on the first press and is never reset, so the 3000 ms
     * comparison against firstExitTime alone decides whether a later press exits.
     */
    private boolean mDoubleClickExit = false;
    private long firstExitTime = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        requestPermissions();
        checkNewUser();
        new AppUpdateUtils(mContext).checkUpdate(false);
    }


    /**
     * Stops at the first permission that is not granted and then requests the whole set. For
     * example, if storage is granted but fine location is not, the loop breaks at
     * ACCESS_FINE_LOCATION and all five permissions go to grantPermissions.
     */
    private void requestPermissions() {
        boolean isPermissionAllGranted = true;
        String[] allPermissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
        };
        for (String permission : allPermissions) {
            int perm = ContextCompat.checkSelfPermission(this, permission);
            if (perm != PackageManager.PERMISSION_GRANTED) {
                isPermissionAllGranted = false;
                break;
            }
        }
        if (!isPermissionAllGranted) {
            grantPermissions();
        }
    }

    private void grantPermissions() {
        String[] requestPermissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
        };
        // Both callbacks are empty, so the app continues whatever the user answers. The system's
        // answer reaches PermissionsManager through onRequestPermissionsResult below.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, requestPermissions,
                new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                    }

                    @Override
                    public void onDenied(String permission) {
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time this screen returns to the foreground, not only on first start.
        MyApplication.getInstance().getTaskStackHelper().cleanAll();
    }

    @Override
    public void initViewAndEvent() {
        root_layout = findViewById(R.id.root_layout);
        mainFragment = new MainFragment();
        newMainFragment = new NewMainFragment();
        taskFragment = new TaskFragment();
        marketFragment = new MarketFragment();
        meFragment = new MeFragment();
        fragments.add(mainFragment);
        fragments.add(taskFragment);
        fragments.add(marketFragment);
        fragments.add(meFragment);

        mTitleDataList.add(getString(R.string.tab_home));
        mTitleDataList.add(getString(R.string.tab_task));
        mTitleDataList.add(getString(R.string.tab_market));
        mTitleDataList.add(getString(R.string.tab_me));

        mIconList.add(R.drawable.ic_tab_home_selector);
        mIconList.add(R.drawable.ic_tab_task_selector);
        mIconList.add(R.drawable.ic_tab_market_selector);
        mIconList.add(R.drawable.ic_tab_me_selector);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // With four pages, a limit of 4 covers the three pages beside the current one. ViewPager
        // therefore keeps every fragment's view alive and does not recreate it when switching
        // tabs.
        mViewPager.setOffscreenPageLimit(4);
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(adapter);

        // 底部tab
        MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(mContext);
        // With the four titles added above, adjust mode is on and the tabs share the bar width.
        // Only more than five titles would switch to a scrollable bar.
        if (mTitleDataList.size() > 5) {
            commonNavigator.setAdjustMode(false);
        } else {
            commonNavigator.setAdjustMode(true);
        }
        commonNavigatorAdapter = new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return mTitleDataList == null ? 0 : mTitleDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(final Context context, final int index) {
                final CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(context);
                // Inflated without a parent; CommonPagerTitleView.setContentView attaches it
                // below.
                View customLayout = LayoutInflater.from(context).inflate(R.layout.tab_home_layout, null);
                final ImageView titleImg = (ImageView) customLayout.findViewById(R.id.title_img);
                final TextView titleText = (TextView) customLayout.findViewById(R.id.title_text);
                // The icon and text change appearance only through their selected state, which
                // onSelected and onDeselected toggle, so the tab resources are selector drawables.
                titleImg.setImageResource(mIconList.get(index));
                titleText.setText(mTitleDataList.get(index));
                commonPagerTitleView.setContentView(customLayout);
                commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onSelected(int index, int totalCount) {
                        titleImg.setSelected(true);
                        titleText.setSelected(true);
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        titleImg.setSelected(false);
                        titleText.setSelected(false);
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

                    }
                });
                commonPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Example: tapping tab 0 while page 0 is showing reloads MainFragment's
                        // data instead of switching. Tapping tab 1 or 2 while logged out shows a
                        // toast and opens LoginActivity, and the pager stays where it was.
                        if (index == 0) {
                            if (index == mViewPager.getCurrentItem()) {
                                mainFragment.refreshData();
                            } else {
                                // false jumps straight to the page without the sliding animation.
                                mViewPager.setCurrentItem(index, false);
                            }
                        } else if (index == 1) {
                            if (!MyApplication.getInstance().getUserInfo().isLogin) {
                                ToastUtils.show(mContext, R.string.no_login);
                                startActivity(new Intent(mContext, LoginActivity.class));
                            } else {
                                mViewPager.setCurrentItem(index, false);
                            }
                        } else if (index == 2) {
                            if (!MyApplication.getInstance().getUserInfo().isLogin) {
                                ToastUtils.show(mContext, R.string.no_login);
                                startActivity(new Intent(mContext, LoginActivity.class));
                            } else {
                                mViewPager.setCurrentItem(index, false);
                            }
                        } else if (index == 3) {
                            mViewPager.setCurrentItem(index, false);
                        }
                        // Runs after every tap, including a refused one, so each tab view is
                        // rebuilt from the current lists and pager position.
                        commonNavigatorAdapter.notifyDataSetChanged();
                    }
                });
                return commonPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Returning null means no indicator line is drawn under the tabs; selection shows
                // only through the selected state.
                return null;
            }
        };
        commonNavigator.setAdapter(commonNavigatorAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every page gets the same background colour, whatever position is selected.
                root_layout.setBackgroundColor(getResources().getColor(R.color.main_color));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
        magicIndicator.setNavigator(commonNavigator);
        // Binding forwards the pager's scroll and selection events to the indicator, so swiping
        // pages also updates the selected tab, not just tapping it.
        ViewPagerHelper.bind(magicIndicator, mViewPager);

        //注册广播
        registerBroadcastReceiver();

        // 检查App版本更新
        new AppUpdateUtils(mContext).checkUpdate(false);
    }

    /**
     * 检查是否显示新手红包
     */
    private void checkNewUser() {
        // "new_user" defaults to true, so a fresh install takes this branch. A logged-in user
        // clears the flag for good, and no dialog is ever scheduled.
        if (ConfigUtils.getBoolean(mContext, "new_user", true)) {
            if (MyApplication.getInstance().getUserInfo().isLogin) {
                // 老用户则更新为false
                ConfigUtils.setBoolean(mContext, "new_user", false);
                return;
            }
            // 新用户
            if (!ConfigUtils.getBoolean(mContext, "hongbao_dialog_is_show")) {
                // The shown flag is saved before the 3000 ms delay starts, so a second onCreate
                // during the delay or on a later launch cannot schedule the dialog again. The
                // dialog therefore appears at most once per install.
                ConfigUtils.setBoolean(mContext, "hongbao_dialog_is_show", true);
                // new Handler() binds to the looper of the calling thread; onCreate runs on the
                // main thread, so the dialog is shown there.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showHongBaoDialog(true);
                    }
                }, 3000);
            }
        }
    }

    /**
     * 新用户红包dialog
     *
     * @param isNewUser true时显示
     */
    private void showHongBaoDialog(boolean isNewUser) {
        // Nothing is shown when the flag is false. The dialog's OK button only opens
        // LoginActivity.
        if (isNewUser) {
            NewUserHongBaoDialog.OnButtonClickListener buttonClickListener = new NewUserHongBaoDialog.OnButtonClickListener() {
                @Override
                public void onOkClick() {
                    startActivity(new Intent(mContext, LoginActivity.class));
                }
            };
            NewUserHongBaoDialog newUserHongBaoDialog = new NewUserHongBaoDialog(mContext, buttonClickListener);
            newUserHongBaoDialog.setNewUser(isNewUser);
            newUserHongBaoDialog.show();
        }
    }

    /**
     * The receiver is registered on mContext with four actions: two app-defined login actions, one
     * app-defined network action and the system connectivity action. onDestroy must unregister it
     * from the same context.
     */
    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("LOGIN_SUCCEED");
        filter.addAction("LOGOUT_SUCCEED");
        filter.addAction("ACTION_NETWORK_CHANGE");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mBroadcastReceiver, filter);
    }

    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            DLog.i(TAG, "BroadcastReceiver action: " + action);
            // Login and logout both rebuild the tab views, so every tab is drawn again for the new
            // session state.
            if ("LOGIN_SUCCEED".equals(action)) {
                commonNavigatorAdapter.notifyDataSetChanged();
            } else if ("LOGOUT_SUCCEED".equals(action)) {
                commonNavigatorAdapter.notifyDataSetChanged();
            } else if ("ACTION_NETWORK_CHANGE".equals(action)) {
                // 网络状态改变
                if (NetworkUtil.getNetWorkState(mContext)) {
                    new AppUpdateUtils(mContext).checkUpdate(false);
                }
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                if (NetworkUtil.getNetWorkState(mContext)) {
                    new AppUpdateUtils(mContext).checkUpdate(false);
                }
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Uses ViewPager's default setCurrentItem, which animates the change, unlike the tab clicks
     * that pass false.
     */
    public void updateViewPager(int index) {
        mViewPager.setCurrentItem(index);
    }

    /**
     * smoothScroll is passed on as ViewPager's smoothScroll flag.
     */
    public void updateViewPager(int index, boolean smoothScroll) {
        mViewPager.setCurrentItem(index, smoothScroll);
    }

    @Override
    public void onBackPressed() {
        // On the market page, MarketFragment decides first: when canBack returns false, the press
        // is consumed and neither the exit toast nor exit happens.
        if (mViewPager.getCurrentItem() == 2) {
            if (marketFragment != null) {// 任务市场页面后退不退出应用
                if (!marketFragment.canBack()) {
                    return;
                }
            }
        }
        long pressTime = System.currentTimeMillis();
        // Example: a press at t=0 shows the toast and records 0; a press at t=2000 exits. A press
        // at t=3500 instead counts as a new first press, shows the toast again and records 3500.
        if (!mDoubleClickExit || pressTime - firstExitTime >= 3000) {
            firstExitTime = pressTime;
            ToastUtils.show(this, R.string.exit_tips);
            mDoubleClickExit = true;
        } else {
            // finish() is called before the default back handling, so the activity closes even if
            // the superclass would do something else with the press.
            finish();
            super.onBackPressed();
        }
    }

    /**
     * Holds the same list object as the activity's fragments field, so positions in the pager and
     * in that list always match. FragmentPagerAdapter asks getItem only when a page's fragment is
     * not already in the FragmentManager.
     */
    public class FragmentAdapter extends FragmentPagerAdapter {

        private ArrayList<BaseFragment> fragments;

        public FragmentAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DLog.d(TAG, "onActivityResult requestCode=" + requestCode + "|resultCode=" + resultCode);
        // Request codes 3004 and 3005 are forwarded to TaskFragment only when the result code
        // equals the request code; any other combination is ignored here.
        if (requestCode == 3004 && resultCode == 3004) {
            taskFragment.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == 3005 && resultCode == 3005) {
            taskFragment.onActivityResult(requestCode, resultCode, data);
        }

        // Result 10000 with RESULT_OK is handed to mainFragment.
        if (requestCode == 10000 && resultCode == Activity.RESULT_OK) {
            if (marketFragment != null) {
                mainFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, for example when initViewAndEvent did not run. The catch keeps the rest of
        // onDestroy running.
        if (mBroadcastReceiver != null) {
            try {
                mContext.unregisterReceiver(mBroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 清理缓存
        CacheUtils.autoCleanCache();

        // Both services are stopped in one try block, so an exception from the first stopService
        // skips the second one.
        try {
            // 停止服务
            Intent coreServiceIntent = new Intent(mContext, CoreService.class);
            stopService(coreServiceIntent);

            Intent taskTipsServiceIntent = new Intent(mContext, TaskTipsService.class);
            stopService(taskTipsServiceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        DLog.d(TAG, "onRequestPermissionsResult");
        // Forwards the system's answer to PermissionsManager, which is how the callbacks passed in
        // grantPermissions get their result.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

}
