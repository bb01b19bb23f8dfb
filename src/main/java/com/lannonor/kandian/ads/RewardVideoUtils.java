/*
 * Loads and plays rewarded video ads for one Activity, choosing an ad slot by weight and falling
 * back to other slots when a load fails. loadRewardVideoAd stores the caller's flags and listener
 * in fields, picks a "reward_video" slot, and hands "toutiao" slots to loadTTRewardVideoAd. Every
 * failed attempt goes through loadFail and retry, which keep excluding failed ids until no slot is
 * left. showVideo attaches playback callbacks and, when rewarding, commits the watch task after
 * the video completes and shows the earned gold once the ad is closed. All state lives in fields
 * shared by every call on one instance.
 */
package com.lannonor.kandian.ads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.text.SpannableString;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.lannonor.kandian.R;
import com.lannonor.kandian.application.MyApplication;
import com.lannonor.kandian.model.TaskInfo;
import com.lannonor.kandian.task.TaskUtils;
import com.lannonor.kandian.utils.DLog;
import com.lannonor.kandian.utils.HASH;
import com.lannonor.kandian.utils.TextColorUtils;
import com.lannonor.kandian.utils.ToastUtils;
import com.lannonor.kandian.view.AddGoldToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 激励视频广告帮助类
 */
public class RewardVideoUtils {
    private String TAG = "RewardVideoUtils";
    private Activity mActivity;
    private ProgressDialog progressDialog;
    private AdSlotInfo adSlotInfo = null;
    /**
     * Ids of slots that failed to load; retry appends to it and passes the whole list when asking
     * for fallback slots, and nothing shown clears it, so ids excluded in one load stay excluded
     * for later loads on the same instance.
     */
    private List<String> retryIds = new ArrayList<>();

    /**
     * 是否从请求到广告就进行播放
     */
    private boolean loadAndShow = false;
    /**
     * Read by loadTTRewardVideoAd on every attempt, retries included, so each retry creates a new
     * dialog and replaces the progressDialog reference.
     */
    private boolean showProgress;
    /**
     * 完整播放后是否奖励
     */
    private boolean reward;
    /**
     * Kept as a field because the asynchronous SDK callbacks and retry report through it long
     * after loadRewardVideoAd has returned.
     */
    private OnAdLoadListener onAdLoadListener;
    /**
     * complete, spannableString and gold carry the reward result from the task commit callback to
     * onAdClose, where the gold toast is shown.
     */
    private boolean complete = false;
    private SpannableString spannableString = null;
    private int gold = 0;

    public RewardVideoUtils(Activity activity) {
        mActivity = activity;
    }

    /**
     * @param showProgress     加载广告的时候是否显示进度
     * @param loadAndShow      广告加载成功之后是否自动播放
     * @param reward           广告播放成功之后是否奖励任务
     * @param onAdLoadListener 监听
     */
    public void loadRewardVideoAd(boolean showProgress, boolean loadAndShow, boolean reward, OnAdLoadListener onAdLoadListener) {
        // The flags are stored before slot selection because the load callback and every retry
        // read them from these fields, not from the parameters.
        this.onAdLoadListener = onAdLoadListener;
        this.showProgress = showProgress;
        this.loadAndShow = loadAndShow;
        this.reward = reward;

        // 1.获取广告位
        this.adSlotInfo = null;
        List<AdSlotInfo> adSlotInfos = AdSlotUtils.getInstance(mActivity).getAdSlotUtils("reward_video");
        if (adSlotInfos != null && adSlotInfos.size() > 0) {
            Random rand = new Random();
            // random is 0 to 99 and is compared with each slot's slot_weight in list order, taking
            // the first slot whose weight exceeds it: with weights 30 then 100, random 10 picks
            // the first and 45 the second, and if every weight is at or below random no slot is
            // chosen.
            int random = rand.nextInt(100);
            DLog.d(TAG, "random: " + random);
            for (AdSlotInfo adSlotInfo : adSlotInfos) {
                if (random < adSlotInfo.slot_weight) {
                    this.adSlotInfo = adSlotInfo;
                    break;
                }
            }
        }

        // 2.解析广告位
        if (this.adSlotInfo == null) {
            // With no slot chosen there is no failed id to exclude, so the load ends here without
            // retrying.
            DLog.d(TAG, "loadFail: 未找到广告位");
            if (onAdLoadListener != null) {
                onAdLoadListener.onAdLoadFail("未找到广告位");
            }
            return;
        }
        // Only "toutiao" slots can be loaded; any other platform is treated as a failed attempt so
        // that retry moves on to another slot.
        if ("toutiao".equals(this.adSlotInfo.slot_platform)) {
            loadTTRewardVideoAd(this.adSlotInfo.slot_id);
        } else {
            loadFail(this.adSlotInfo.slot_platform, this.adSlotInfo.slot_id, "未支持的广告位");
        }
    }

    /**
     * Common path for every failed attempt; it always continues into retry, so the listener hears
     * of failure only once retry runs out of slots. It takes platform before id, unlike
     * SplashUtils.loadFail.
     */
    private void loadFail(String platform, String id, String msg) {
        DLog.d(TAG, "loadFail: page=reward_video|platform=" + platform + "|id=" + id + "|error=" + msg);
        retry(id);
    }

    /**
     * 重新获取广告位重试
     *
     * @param id 加载失败的广告位id
     */
    private void retry(String id) {
        // 2.重试
        retryIds.add(id);
        List<AdSlotInfo> retryAdSlotInfos = AdSlotUtils.getInstance(mActivity).getRetryAdSlotUtils("reward_video", retryIds);
        if (retryAdSlotInfos != null && retryAdSlotInfos.size() > 0) {
            // The fallback is picked uniformly at random, ignoring weights; an unsupported
            // platform goes back through loadFail, which adds its id too, so each pass excludes
            // one more id.
            AdSlotInfo adSlotInfo = retryAdSlotInfos.get(new Random().nextInt(retryAdSlotInfos.size()));
            if (adSlotInfo != null) {
                if ("toutiao".equals(adSlotInfo.slot_platform)) {
                    loadTTRewardVideoAd(adSlotInfo.slot_id);
                } else {
                    loadFail(adSlotInfo.slot_platform, adSlotInfo.slot_id, "未支持的广告位");
                }
                return;
            }
        }

        // Reached only when no fallback slot remains, the one place retry reports to the listener.
        DLog.v(TAG, "onAdFailed");
        if (onAdLoadListener != null) {
            onAdLoadListener.onAdLoadFail("没有合适的广告位了");
        }
    }

    private void showProgressDialog() {
        // The dialog starts non-cancelable while the load is in flight; the runnable posted for
        // 5000 ms later makes it cancelable only if it is still showing. Handler() binds to the
        // calling thread's looper, so this must run on a thread that has one, such as the UI
        // thread.
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage("正在加载...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setCancelable(true);
                }
            }
        }, 5000);
    }

    /**
     * The null check covers loads started with showProgress false, where no dialog was ever
     * created.
     */
    private void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void loadTTRewardVideoAd(String ttId) {
        if (showProgress) {
            showProgressDialog();
        }
        TTAdManager ttAdManager = MyApplication.getInstance().getTtAdManager();
        // A missing manager counts as a failed attempt, so retry tries other slots.
        if (ttAdManager == null) {
            DLog.d(TAG, "showTTRewardVideoAd onError:" + "广告插件加载失败");
            dismissDialog();
            loadFail("toutiao", ttId, "广告插件加载失败");
            return;
        }
        ttAdManager.createAdNative(mActivity).loadRewardVideoAd(new AdSlot.Builder()
                        .setCodeId(ttId)
                        .setUserID("")
                        .setOrientation(1) // 期望视频的播放方向
                        .setSupportDeepLink(true)
                        .setImageAcceptedSize(360, 640)
                        .build(),
                new TTAdNative.RewardVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        DLog.d(TAG, "showRewardVideoAd onError: " + message);
                        dismissDialog();
                        loadFail("toutiao", ttId, code + "_" + message);
                    }

                    @Override
                    public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                        DLog.d(TAG, "showRewardVideoAd onRewardVideoAdLoad");

                        // A null ad in the success callback is routed through loadFail like an
                        // error so retry still runs.
                        if (ttRewardVideoAd == null) {
                            dismissDialog();
                            loadFail("toutiao", ttId, "没有获取到广告");
                            return;
                        }
                        dismissDialog();
                        RewardVideoInfo rewardVideoInfo = new RewardVideoInfo();
                        rewardVideoInfo.ttRewardVideoAd = ttRewardVideoAd;
                        // With loadAndShow, playback starts before onAdLoadSucceed, so the
                        // listener receives the info for an ad already showing; reward and the
                        // listener come from the fields set by the latest loadRewardVideoAd.
                        if (loadAndShow) {
                            showVideo(rewardVideoInfo, reward, onAdLoadListener);
                        }
                        if (onAdLoadListener != null) {
                            onAdLoadListener.onAdLoadSucceed(rewardVideoInfo);
                        }
                    }

                    @Override
                    public void onRewardVideoCached() {
                        DLog.d(TAG, "showRewardVideoAd onRewardVideoCached");
                    }
                });
    }


    /**
     * Can also be called later with the RewardVideoInfo passed to onAdLoadSucceed; it does nothing
     * if that holds no ad. The reward flag and listener given here are the ones the callbacks use,
     * not the fields set while loading.
     */
    public void showVideo(RewardVideoInfo rewardVideoInfo, boolean reward, OnAdLoadListener onAdLoadListener) {
        if (rewardVideoInfo.ttRewardVideoAd != null) {
            rewardVideoInfo.ttRewardVideoAd.setShowDownLoadBar(true);
            rewardVideoInfo.ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdShow() {
                    DLog.d(TAG, "showRewardVideoAd onAdShow");
                }

                @Override
                public void onAdVideoBarClick() {
                    DLog.d(TAG, "showRewardVideoAd onAdVideoBarClick");
                }

                @Override
                public void onAdClose() {
                    DLog.d(TAG, "showRewardVideoAd onAdClose");
                    // The listener is told first; the gold toast follows only if the task commit
                    // has already succeeded, otherwise complete is still false and no toast
                    // appears.
                    if (onAdLoadListener != null) {
                        onAdLoadListener.onAdClose();
                    }

                    // 任务完成显示获得的金币
                    if (complete && spannableString != null) {
                        AddGoldToast.showToast(mActivity, spannableString, "" + gold);
                    }

                }

                @Override
                public void onVideoComplete() {
                    DLog.d(TAG, "showRewardVideoAd onVideoComplete");
                    if (onAdLoadListener != null) {
                        onAdLoadListener.onVideoComplete();
                    }

                    // The result fields are reset before committing so a result from an earlier
                    // video is not shown for this one.
                    if (reward) {
                        // 完成任务
                        complete = false;
                        spannableString = null;
                        gold = 0;
                        // The task key is "reward_video_" plus the current milliseconds plus the
                        // user id, hashed with HASH.md5, so it changes with each completion time.
                        String keySource = "reward_video_" + System.currentTimeMillis() + MyApplication.getInstance().getUserInfo().user_id;
                        TaskUtils taskUtils = new TaskUtils(mActivity);
                        taskUtils.commitTask(TaskInfo.task_watch_reward_video, HASH.md5(keySource), 0, new TaskUtils.OnTaskCommitListener() {
                            @Override
                            public void onTaskCommitSucceed(int taskType, int rewardGold) {
                                complete = true;
                                // 读取任务进度
                                TaskInfo taskInfo = MyApplication.getInstance().getTaskInfoMaps().get(taskType);
                                if (taskInfo != null) {
                                    String title = mActivity.getString(R.string.task_watch_reward_video_title);
                                    title = title + "(" + taskInfo.count + "/" + taskInfo.max + ")";
                                    String content = taskInfo.count + "";
                                    // 显示任务完成
                                    spannableString = TextColorUtils.highlightOnlyText(mActivity.getResources().getColor(R.color.yellow_bg), title, content);
                                    gold = rewardGold;
                                }
                            }

                            @Override
                            public void onTaskCommitFail(int taskType, String msg) {
                                // A failed commit only shows the message; complete stays false, so
                                // closing the ad shows no gold.
                                ToastUtils.show(mActivity, msg);
                            }
                        });
                    }
                }

                @Override
                public void onRewardVerify(boolean verify, int amount, String name) {
                    // Verification is only logged; the reward depends solely on onVideoComplete.
                    DLog.d(TAG, "showRewardVideoAd onRewardVerify: " + verify + "_" + amount + "_" + name);
                }

                @Override
                public void onSkippedVideo() {
                    DLog.d(TAG, "showRewardVideoAd onSkippedVideo");
                }

                @Override
                public void onVideoError() {
                    DLog.d(TAG, "showRewardVideoAd onVideoError");
                    if (onAdLoadListener != null) {
                        // Playback errors reuse onAdLoadFail with an empty message, so one
                        // callback covers both load and playback failure.
                        onAdLoadListener.onAdLoadFail("");
                    }
                }
            });
            rewardVideoInfo.ttRewardVideoAd.showRewardVideoAd(mActivity);
        }
    }

    /**
     * onAdLoadFail is raised when no slot is chosen, when retries are exhausted and on playback
     * error.
     */
    public interface OnAdLoadListener {
        void onAdLoadFail(String msg);

        void onAdLoadSucceed(RewardVideoInfo rewardVideoInfo);

        void onVideoComplete();

        void onAdClose();
    }
}
