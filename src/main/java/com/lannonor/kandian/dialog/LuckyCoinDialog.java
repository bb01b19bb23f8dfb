/*
 * Shows a coin-reward popup that cannot be cancelled, hosts a native ad and offers to double the
 * reward by watching a rewarded video. customPanel starts the native ad load and preloads a video.
 * btn_double_reward plays the preloaded video, or loads one and plays it on arrival, then closes
 * the popup. Finishing the video commits a luck-draw task, and if that commit has succeeded by the
 * time the video closes, an AddGoldToast shows the extra gold. mContext must be an Activity,
 * because both video paths cast it.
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

public class LuckyCoinDialog extends BaseDialog implements View.OnClickListener {

    private View view;

    private ViewGroup ad_container;
    private TextView tv_sign_gold;
    private View btn_double_reward, btn_done;

    /**
     * Video fetched by the preload; if it is still null when the double-reward button is tapped, a
     * fresh load is started instead.
     */
    private RewardVideoInfo preRewardVideoInfo;

    /**
     * complete, rewardTitle and gold carry the task result from onTaskCommitSucceed to onAdClose;
     * they are reset each time a video completes.
     */
    private boolean complete = false;
    private String rewardTitle = null;
    private int gold = 0;


    public LuckyCoinDialog(Context context) {
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1, false, R.color.translucent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(mContext.getResources().getColor(R.color.transparent));

            View contentView = this.findViewById(R.id.root_layout);
            if (contentView != null) {
                contentView.setFitsSystemWindows(false);
            }
        }
        setCancelableOnTouchMenuOutside(false);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected View customPanel() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.dialog_lucky_coin, null);

        ad_container = view.findViewById(R.id.ad_container);
        tv_sign_gold = view.findViewById(R.id.tv_sign_gold);
        btn_double_reward = view.findViewById(R.id.btn_double_reward);
        btn_double_reward.setOnClickListener(this);
        btn_done = view.findViewById(R.id.btn_done);
        btn_done.setOnClickListener(this);
        loadNativeAd();
        loadRewardVideoAd(false);

        return view;
    }


    /**
     * Writes to tv_sign_gold, so customPanel must already have run; showDialog calls this right
     * after construction. A coin of 50 shows as "+50".
     */
    public void setCoin(int coin) {
        tv_sign_gold.setText(String.format("+%s", coin));
    }

    private void loadNativeAd() {
        NativeAdUtils nativeAdUtils = NativeAdUtils.getInstance(mContext);
        nativeAdUtils.loadAd(1, "sign", new NativeAdUtils.OnAdLoadListener() {
            @Override
            public void onAdLoadSucceed(List<ArticleInfo> articleInfos) {
                // An empty list leaves the container's visibility unchanged; otherwise old
                // children are removed so only the first ad shows.
                if (articleInfos.size() > 0) {
                    ad_container.setVisibility(View.VISIBLE);
                    if (ad_container.getChildCount() > 0)
                        ad_container.removeAllViews();
                    ArticleInfo articleInfo = articleInfos.get(0);
                    //添加广告到容器中
                    ad_container.addView(articleInfo.nativeAdInfo.adViewGroup);

                    articleInfo.nativeAdInfo.viewShow(articleInfo, null);
                    articleInfo.nativeAdInfo.setOnAdShowListener(new NativeAdInfo.OnAdShowListener() {

                        @Override
                        public void removeItem(View ad_img_container, ArticleInfo articleInfo) {
                            // When the ad reports it should be removed, clearing the container
                            // takes it out of the popup.
                            if (ad_container.getChildCount() > 0)
                                ad_container.removeAllViews();
                        }

                        @Override
                        public void onClick(ArticleInfo articleInfo) {

                        }
                    });
                }
            }

            @Override
            public void onAdLoadFail() {

            }

            @Override
            public void onClick() {

            }

            @Override
            public void onAdClose(NativeExpressADView nativeExpressADView) {

            }
        });
    }

    /**
     * showVideo false is the silent preload from customPanel; true is the retry from the
     * double-reward button, which plays the video as soon as it arrives.
     */
    private void loadRewardVideoAd(final boolean showVideo) {
        RewardVideoUtils rewardVideoUtils = new RewardVideoUtils((Activity) mContext);
        rewardVideoUtils.loadRewardVideoAd(false,false, false, new RewardVideoUtils.OnAdLoadListener() {

            @Override
            public void onAdLoadSucceed(RewardVideoInfo rewardVideoInfo) {
                preRewardVideoInfo = rewardVideoInfo;
                if (showVideo)
                    showVideo();
            }

            @Override
            public void onAdLoadFail(String errorMsg) {
                // A failed load closes the popup, and this includes the preload started when the
                // popup opens.
                dismiss();
            }

            @Override
            public void onAdClose() {
            }

            @Override
            public void onVideoComplete() {
            }
        });
    }

    private void showVideo() {
        RewardVideoUtils rewardVideoUtils = new RewardVideoUtils((Activity) mContext);
        rewardVideoUtils.showVideo(preRewardVideoInfo, false, new RewardVideoUtils.OnAdLoadListener() {
            @Override
            public void onAdLoadSucceed(RewardVideoInfo rewardVideoInfo) {

            }

            @Override
            public void onAdLoadFail(String errorMsg) {

            }

            @Override
            public void onAdClose() {

                // The toast appears only if the commit succeeded before the video closed; a later
                // success sets the fields but shows nothing.
                if (complete && rewardTitle != null) {
                    AddGoldToast.showToast(mContext, rewardTitle, gold + "");
                }
            }

            @Override
            public void onVideoComplete() {
                complete = false;
                rewardTitle = null;
                gold = 0;
                // The task key hashes the user id with the current time in milliseconds, so each
                // completed video commits under a new key.
                new TaskUtils(mContext).commitTask(TaskInfo.task_luck_draw, HASH.md5("lucky_double_" + MyApplication.getInstance().getUserInfo().user_id + System.currentTimeMillis()), 0, new TaskUtils.OnTaskCommitListener() {
                    @Override
                    public void onTaskCommitSucceed(int task_type, int reward) {
                        complete = true;
                        rewardTitle = "抽奖额外奖励";
                        gold = reward;
                    }

                    @Override
                    public void onTaskCommitFail(int code, String error) {
                        ToastUtils.show(mContext, error);
                    }
                });

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Any wired control other than btn_double_reward, here btn_done, just closes the popup.
        if (v.getId() != R.id.btn_double_reward) {
            view = v;
            dismiss();

        } else {
            if (preRewardVideoInfo != null) {
                showVideo();

            } else {
                loadRewardVideoAd(true);
            }
            // Dismissal follows the video request on both paths, so the video and task callbacks
            // run against mContext after the dialog has closed.
            dismiss();
        }
    }

    @Override
    protected void onDismissed() {
        // No listener is notified on dismissal; the stored view is only cleared.
        super.onDismissed();
        view = null;
    }

    /**
     * Takes an Activity so that the casts in the reward-video methods succeed.
     */
    public static void showDialog(Activity activity, int coin) {
        LuckyCoinDialog luckyCoinDialog = new LuckyCoinDialog(activity);
        luckyCoinDialog.setCoin(coin);
        luckyCoinDialog.show();
    }

}
