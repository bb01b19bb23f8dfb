/*
 * Shows a dialog after sign-in that can't be cancelled, with the coins earned, a native ad, and
 * the option to double the reward by watching a video. Building the panel starts two loads: the
 * native ad into ad_container, and a reward video that is kept for later without being shown. The
 * double button shows the saved video, or loads one and shows it, then closes the dialog. When the
 * video finishes, the sign_double task is submitted and the result is kept in fields. The gold
 * toast is shown only when the video closes. If the reward video fails to load, the dialog closes.
 */
package com.lannonor.kandian.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.lannonor.kandian.R;
import com.lannonor.kandian.ads.NativeAdInfo;
import com.lannonor.kandian.ads.NativeAdUtils;
import com.lannonor.kandian.ads.RewardVideoInfo;
import com.lannonor.kandian.ads.RewardVideoUtils;
import com.lannonor.kandian.application.MyApplication;
import com.lannonor.kandian.model.ArticleInfo;
import com.lannonor.kandian.model.TaskInfo;
import com.lannonor.kandian.task.TaskUtils;
import com.lannonor.kandian.utils.HASH;
import com.lannonor.kandian.utils.ToastUtils;
import com.lannonor.kandian.view.AddGoldToast;

import java.util.List;

/**
 * 签到成功对话框
 */
public class SignSucceedDialog extends BaseDialog implements View.OnClickListener {

    private ViewGroup ad_container;
    private View btn_double_reward, btn_no_double;
    private TextView tv_sign_gold;
    /**
     * Null until a reward video has loaded; onClick uses it to choose between showing now and
     * loading first.
     */
    private RewardVideoInfo preRewardVideoInfo;
    /**
     * complete, rewardTitle and gold hold the result of the doubling commit until the video
     * closes. The gold toast is only shown from onAdClose.
     */
    private boolean complete = false;
    private String rewardTitle = null;
    private int gold = 0;

    public SignSucceedDialog(Context context) {
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER, WindowManager.LayoutParams.WRAP_CONTENT,
                 WindowManager.LayoutParams.WRAP_CONTENT, 1, false, R.color.translucent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(mContext.getResources().getColor(R.color.transparent));
            View contentView = this.findViewById(R.id.root_layout);
            if (contentView != null) {
                contentView.setFitsSystemWindows(false);
            }
        }
        // Back and taps outside are disabled, so only the dialog's own buttons close it.
        setCancelableOnTouchMenuOutside(false);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected View customPanel() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_sign_succeed, null);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        ad_container = view.findViewById(R.id.ad_container);
        tv_sign_gold = view.findViewById(R.id.tv_sign_gold);
        btn_double_reward = view.findViewById(R.id.btn_double_reward);
        btn_double_reward.setOnClickListener(this);
        btn_no_double = view.findViewById(R.id.btn_no_double);
        btn_no_double.setOnClickListener(this);
        // Both loads start as the panel is built; passing false to loadRewardVideoAd only saves
        // the video.
        loadNativeAd();
        loadRewardVideoAd(false);
        return view;
    }

    /**
     * Needs customPanel to have run; a coin value of 20 shows as "+20".
     */
    public void setCoin(int coin) {
        tv_sign_gold.setText(String.format("+%s", (coin)));
    }

    /**
     * 加载信息流广告
     */
    private void loadNativeAd() {
        NativeAdUtils.getInstance(mContext).loadAd(1, "sign", new NativeAdUtils.OnAdLoadListener() {
            @Override
            public void onAdLoadSucceed(List<ArticleInfo> articleInfos) {
                // An empty result leaves the container as the layout set it.
                if (articleInfos.size() > 0) {
                    ad_container.setVisibility(View.VISIBLE);
                    ad_container.removeAllViews();
                    ArticleInfo articleInfo = articleInfos.get(0);
                    ad_container.addView(articleInfo.nativeAdInfo.adViewGroup);
                    articleInfo.nativeAdInfo.viewShow(articleInfo, null);
                    articleInfo.nativeAdInfo.setOnAdShowListener(new NativeAdInfo.OnAdShowListener() {
                        @Override
                        public void onClick(ArticleInfo articleInfo) {

                        }

                        @Override
                        public void removeItem(View view, ArticleInfo articleInfo) {
                            // Removes the ad from the container when the ad asks to be removed.
                            ad_container.removeAllViews();
                        }
                    });
                }
            }

            @Override
            public void onAdLoadFail() {
            }

            @Override
            public void onAdClose(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onClick() {

            }
        });
    }

    /**
     * 加载激励式广告
     */
    private void loadRewardVideoAd(boolean isShow) {
        // Casts mContext to Activity, so this dialog must be built with an Activity, as
        // showSignSucceedDialog does.
        new RewardVideoUtils((Activity) mContext).loadRewardVideoAd(true, false, false, new RewardVideoUtils.OnAdLoadListener() {
            @Override
            public void onAdLoadSucceed(RewardVideoInfo rewardVideoInfo) {
                preRewardVideoInfo = rewardVideoInfo;
                // True only on the path from the double button, when no video had been saved yet.
                if (isShow) {
                    showVideo();
                }
            }

            @Override
            public void onAdLoadFail(String message) {
                // A failed reward-video load closes the whole dialog.
                dismiss();
            }

            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onAdClose() {
            }
        });
    }

    private void showVideo() {
        new RewardVideoUtils((Activity) mContext).showVideo(preRewardVideoInfo, false, new RewardVideoUtils.OnAdLoadListener() {
            @Override
            public void onAdLoadSucceed(RewardVideoInfo rewardVideoInfo) {
            }

            @Override
            public void onAdLoadFail(String message) {
            }

            @Override
            public void onVideoComplete() {
                // Reset before each submit so that a result from an earlier video cannot produce a
                // toast.
                complete = false;
                rewardTitle = null;
                gold = 0;
                // currentTimeMillis in the hashed key gives every finished video a new key, even
                // for the same user.
                new TaskUtils(mContext).commitTask(TaskInfo.task_sign_double, HASH.md5("sign_double_"+ MyApplication.getInstance().getUserInfo().user_id + System.currentTimeMillis()), 0, new TaskUtils.OnTaskCommitListener() {
                    @Override
                    public void onTaskCommitSucceed(int taskType, int coin) {
                        // Stored rather than shown; onAdClose reads these values to show the
                        // toast.
                        complete = true;
                        rewardTitle = "签到翻倍奖励";
                        gold = coin;
                    }

                    @Override
                    public void onTaskCommitFail(int state, String message) {
                        // On failure, only the message is shown; complete stays false, so no gold
                        // toast follows.
                        ToastUtils.show(mContext, message);
                    }
                });
            }

            @Override
            public void onAdClose() {
                // A toast needs a successful submit before the video closes; if that callback has
                // not arrived yet, nothing is shown.
                if (complete && rewardTitle != null) {
                    AddGoldToast.showToast(mContext, rewardTitle, gold + "");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The double button starts the video path and closes the dialog in either branch.
        if (v.getId()==R.id.btn_double_reward){
            if (preRewardVideoInfo != null){
                showVideo();//当激励视频为空，就是广告为空才去拉取
            }else {
                loadRewardVideoAd(true);
            }
            dismiss();
        }else {
            view = v;
            dismiss();
        }
    }
    /**
     * Tapped view kept from onClick until onDismissed clears it.
     */
    private View view;
    @Override
    protected void onDismissed() {
        super.onDismissed();
        if (view!=null){
            view.getId();
        }
        view = null;
    }

    /**
     * Builds the dialog from an Activity, sets the coin text, and then shows it; setCoin needs
     * customPanel's views, so the order matters.
     */
    public static void showSignSucceedDialog(Activity activity, int coin) {
        SignSucceedDialog dialog = new SignSucceedDialog(activity);
        dialog.setCoin(coin);
        dialog.show();
    }
}
