/*
 * Lists trial-app tasks loaded from the ad SDK and tracks each app's download and install state.
 * The cpdInfos list is shared by the load callback, the download receiver, onResume and the
 * adapter; each of these changes status in place and then calls notifyDataSetChanged so the rows
 * redraw. A tap first requires usage access. After that, a row in wait goes to the ad click for
 * download, and an installed row starts a timed trial that is saved to the task database and
 * handed to the task manager.
 */
package com.lannonor.kandian.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lannonor.kandian.R;
import com.lannonor.kandian.application.MyApplication;
import com.lannonor.kandian.base.BaseFragmentActivity;
import com.lannonor.kandian.dao.TaskDBUtils;
import com.lannonor.kandian.dialog.PackageUsageTipsDialog;
import com.lannonor.kandian.model.AdTaskItem;
import com.lannonor.kandian.model.CpdInfo;
import com.lannonor.kandian.model.TaskInfo;
import com.lannonor.kandian.utils.BannerUtils;
import com.lannonor.kandian.utils.PackageUsageUtils;
import com.lannonor.kandian.utils.PackageUtils;
import com.tencent.ep.shanhuad.adpublic.ShanHuAD;
import com.tencent.ep.shanhuad.adpublic.models.AdID;
import com.tmsdk.module.coin.CoinTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 试玩应用 (CPD): 下载安装后打开试玩, 试玩时长由 TaskListenerService 统计
 */
public class CpdTaskActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {

    /**
     * 珊瑚试玩任务广告位
     */
    private static final int CPD_POS_ID = 1000004;
    /**
     * Passed as the task count to loadCpdTasks; the list shows however many tasks the callback
     * delivers.
     */
    private static final int CPD_COUNT = 5;
    /**
     * 试玩时长 3 分钟
     */
    private static final long TRIAL_TIME = 3 * 60 * 1000;

    /**
     * Filled only by the load callback, and adapter positions index it directly, so list order is
     * row order; the receiver finds entries by package name.
     */
    private final List<CpdInfo> cpdInfos = new ArrayList<>();
    private CpdAdapter cpdAdapter;
    private TextView tv_empty;

    /**
     * H5Browser 广播的下载、安装进度
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts for packages not in the list are dropped, and because the lookup returns
            // the first match, duplicate package names update only the first entry.
            CpdInfo cpdInfo = findCpdInfo(intent.getStringExtra("packageName"));
            if (cpdInfo == null) {
                return;
            }
            // Only the six actions added to the filter reach this switch. A progress intent
            // without a progress extra shows as 0%.
            switch (intent.getAction()) {
                case "APP_DOWNLOAD_START":
                    cpdInfo.status = CpdInfo.downloading;
                    cpdInfo.downloadProgress = 0;
                    break;
                case "APP_DOWNLOAD_PROGRESS":
                    cpdInfo.status = CpdInfo.downloading;
                    cpdInfo.downloadProgress = intent.getIntExtra("progress", 0);
                    break;
                case "APP_DOWNLOAD_FAIL":
                    // A failed download puts the row back in wait, which is the state that lets a
                    // tap start the download again.
                    cpdInfo.status = CpdInfo.wait;
                    break;
                case "APP_DOWNLOAD_SUCCEED":
                    cpdInfo.status = CpdInfo.downloaded;
                    break;
                case "APP_INSTALL_START":
                    cpdInfo.status = CpdInfo.installStart;
                    break;
                case "APP_INSTALL_SUCCEED":
                    cpdInfo.status = CpdInfo.installed;
                    break;
            }
            cpdAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpd_task);
        BannerUtils.setTitle(mActivity, R.string.activity_cpd_task_title);

        // Paired with unregisterReceiver in onDestroy, so the receiver is active for exactly the
        // activity's lifetime.
        IntentFilter filter = new IntentFilter();
        filter.addAction("APP_DOWNLOAD_START");
        filter.addAction("APP_DOWNLOAD_PROGRESS");
        filter.addAction("APP_DOWNLOAD_FAIL");
        filter.addAction("APP_DOWNLOAD_SUCCEED");
        filter.addAction("APP_INSTALL_START");
        filter.addAction("APP_INSTALL_SUCCEED");
        mContext.registerReceiver(downloadReceiver, filter);

        // The load callback and the receiver both use cpdAdapter and tv_empty, so initViewAndEvent
        // must have run before either of them fires.
        loadCpdTasks();
    }

    @Override
    public void initViewAndEvent() {
        tv_empty = findViewById(R.id.tv_empty);
        cpdAdapter = new CpdAdapter();
        ListView lv_cpd_tasks = findViewById(R.id.lv_cpd_tasks);
        lv_cpd_tasks.setAdapter(cpdAdapter);
        lv_cpd_tasks.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从安装界面回来时更新已安装状态
        for (CpdInfo cpdInfo : cpdInfos) {
            // Install state is read from the device, so an app that is now installed moves to
            // installed whatever state the broadcasts left; an app removed in the meantime keeps
            // its old status.
            if (PackageUtils.isInstall(mContext, cpdInfo.packageName)) {
                cpdInfo.status = CpdInfo.installed;
            }
        }
        cpdAdapter.notifyDataSetChanged();
    }

    private void loadCpdTasks() {
        AdID adID = new AdID();
        adID.posID = CPD_POS_ID;
        ShanHuAD.loadCpdTasks(adID, CPD_COUNT, new ShanHuAD.CpdListener() {
            @Override
            public void onLoaded(List<CoinTask> tasks) {
                // Each task is copied into a CpdInfo with title, description, icon, package name
                // and download URL taken from its ad metadata. Apps already on the device start as
                // installed, and the rest keep the status a new CpdInfo starts with.
                for (CoinTask task : tasks) {
                    CpdInfo cpdInfo = new CpdInfo();
                    cpdInfo.coinTask = task;
                    cpdInfo.adMetaInfo = task.adMetaInfo;
                    cpdInfo.title = task.adMetaInfo.title;
                    cpdInfo.desc = task.adMetaInfo.desc;
                    cpdInfo.icon = task.adMetaInfo.icon;
                    cpdInfo.packageName = task.adMetaInfo.getAdDisplayModel().packageName;
                    cpdInfo.downloadUrl = task.adMetaInfo.getAdDisplayModel().appDownloadUrl;
                    if (PackageUtils.isInstall(mContext, cpdInfo.packageName)) {
                        cpdInfo.status = CpdInfo.installed;
                    }
                    cpdInfos.add(cpdInfo);
                }
                cpdAdapter.notifyDataSetChanged();
                // The empty view shows only when the load produced no tasks; in onError below it
                // shows whatever the list holds.
                tv_empty.setVisibility(cpdInfos.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(int code, String msg) {
                tv_empty.setVisibility(View.VISIBLE);
            }
        });
    }

    private CpdInfo findCpdInfo(String packageName) {
        for (CpdInfo cpdInfo : cpdInfos) {
            if (TextUtils.equals(cpdInfo.packageName, packageName)) {
                return cpdInfo;
            }
        }
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 统计试玩时长需要"查看应用使用情况"权限
        if (!PackageUsageUtils.usageSwitchOpen(mContext)) {
            new PackageUsageTipsDialog(mContext, new PackageUsageTipsDialog.OnButtonClickListener() {
                @Override
                public void onSettingClick() {
                    startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                }
            }).show();
            return;
        }
        CpdInfo cpdInfo = cpdInfos.get(position);
        // Only installed and wait rows act on a tap; rows that are downloading, downloaded or
        // installing ignore it.
        if (cpdInfo.status == CpdInfo.installed) {
            startTrial(cpdInfo);
        } else if (cpdInfo.status == CpdInfo.wait) {
            // 下载类广告由 H5Browser 下载
            ShanHuAD.clickAd(cpdInfo.adMetaInfo);
        }
    }

    private void startTrial(CpdInfo cpdInfo) {
        // The reward comes from the app's task table entry for the download-CPD task; if there is
        // no entry, the price is "0".
        TaskInfo taskInfo = MyApplication.getInstance().getTaskInfoMaps().get(TaskInfo.task_download_cpd);
        AdTaskItem item = new AdTaskItem();
        item.name = cpdInfo.title;
        item.icon = cpdInfo.icon;
        item.packageName = cpdInfo.packageName;
        item.taskId = cpdInfo.coinTask.taskId;
        item.price = String.valueOf(taskInfo != null ? taskInfo.reward : 0);
        item.downloadUrl = cpdInfo.downloadUrl;
        item.adType = AdTaskItem.typeCpdTask;
        // TRIAL_TIME is 3 * 60 * 1000 = 180000 ms. The start time is taken now, so the trial
        // window runs from this tap.
        item.taskTime = TRIAL_TIME;
        item.startTime = System.currentTimeMillis();
        // The item is stored before startTask, so the saved record exists once the task manager
        // runs it.
        TaskDBUtils.addTask(mContext, item);
        MyApplication.getInstance().getTaskManager().startTask(mContext, item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; a receiver left registered would keep pointing at
        // this destroyed activity.
        mContext.unregisterReceiver(downloadReceiver);
    }

    private class CpdAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cpdInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return cpdInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a view is inflated only when convertView is null, and every
            // field, including the action label, is set on each call so a reused row shows nothing
            // of its previous item.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cpd_task, parent, false);
            }
            CpdInfo cpdInfo = cpdInfos.get(position);
            Glide.with(mContext).load(cpdInfo.icon).into((ImageView) convertView.findViewById(R.id.iv_icon));
            ((TextView) convertView.findViewById(R.id.tv_title)).setText(cpdInfo.title);
            ((TextView) convertView.findViewById(R.id.tv_desc)).setText(cpdInfo.desc);
            TextView btn_action = convertView.findViewById(R.id.btn_action);
            // The label follows the status: a downloading row at progress 42 shows "42%", and wait
            // or any unlisted status falls through to the download label.
            switch (cpdInfo.status) {
                case CpdInfo.downloading:
                    btn_action.setText(cpdInfo.downloadProgress + "%");
                    break;
                case CpdInfo.downloaded:
                    btn_action.setText(R.string.cpd_downloaded);
                    break;
                case CpdInfo.installStart:
                    btn_action.setText(R.string.cpd_installing);
                    break;
                case CpdInfo.installed:
                    btn_action.setText(R.string.cpd_try);
                    break;
                default:
                    btn_action.setText(R.string.cpd_download);
                    break;
            }
            return convertView;
        }
    }
}
