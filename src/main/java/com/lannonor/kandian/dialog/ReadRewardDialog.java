/*
 * Offers a read-article reward through a dialog that shows one native ad. showRewardDialog shows a
 * progress dialog, loads one ad and, on success, builds the dialog, passes the ad and article to
 * setArticleInfo, and shows it. A tap on the ad submits the read-article task. The task key is the
 * MD5 of "read_" + articleId + user_id, so it is the same every time for one article and one user.
 * A successful submit shows a gold toast with count/max, clears the reading progress and calls
 * onSucceed. The dialog closes as soon as the ad is tapped, whatever the result of the submit.
 */
package com.lannonor.kandian.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.lannonor.kandian.R;
import com.lannonor.kandian.ads.NativeAdInfo;
import com.lannonor.kandian.ads.NativeAdUtils;
import com.lannonor.kandian.application.MyApplication;
import com.lannonor.kandian.model.ArticleInfo;
import com.lannonor.kandian.model.TaskInfo;
import com.lannonor.kandian.task.TaskUtils;
import com.lannonor.kandian.utils.HASH;
import com.lannonor.kandian.utils.ReadTimeUtils;
import com.lannonor.kandian.utils.TextColorUtils;
import com.lannonor.kandian.utils.ToastUtils;
import com.lannonor.kandian.view.AddGoldToast;

import java.util.List;

/**
 * 阅读文章完成任务对话框
 */
public class ReadRewardDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Container set in customPanel; showAd puts the ad's view into it.
     */
    private ViewGroup ad_container;
    private OnSucceedListener onSucceedListener;
    /**
     * Used only to build the task key when the ad is tapped.
     */
    private String articleId;
    private ArticleInfo articleInfo;

    public ReadRewardDialog(Context context, OnSucceedListener onSucceedListener) {
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, 1, false, R.color.translucent);
        this.onSucceedListener = onSucceedListener;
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
        // Taps outside and the back key are all disabled, so the close icon or a tap on the ad are
        // the only ways to close the dialog.
        setCancelableOnTouchMenuOutside(false);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected View customPanel() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_read_reward, null);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        ad_container = view.findViewById(R.id.ad_container);
        return view;
    }

    /**
     * 显示广告
     */
    private void showAd() {
        // Needs articleInfo to be set and customPanel to have run; setArticleInfo makes sure of
        // the first.
        ad_container.setVisibility(View.VISIBLE);
        // Cleared first so that calling showAd again replaces the ad instead of stacking views.
        ad_container.removeAllViews();
        ad_container.addView(articleInfo.nativeAdInfo.adViewGroup);
        articleInfo.nativeAdInfo.setShowDislike(false);
        articleInfo.nativeAdInfo.viewShow(articleInfo, null);
        // The listener is set after viewShow, and the reward path starts from its onClick.
        articleInfo.nativeAdInfo.setOnAdShowListener(new NativeAdInfo.OnAdShowListener() {
            @Override
            public void onClick(ArticleInfo articleInfo) {
                // The key is fixed for one article and one user; for article "7" and user "42" it
                // is the MD5 of "read_742".
                String taskKey = HASH.md5("read_" + articleId + MyApplication.getInstance().getUserInfo().user_id);
                new TaskUtils(mContext).commitTask(TaskInfo.task_read_article, taskKey, 0, new TaskUtils.OnTaskCommitListener() {
                    @Override
                    public void onTaskCommitSucceed(int taskType, int coin) {
                        TaskInfo taskInfo = MyApplication.getInstance().getTaskInfoMaps().get(taskType);
                        if (taskInfo != null){
                            // Builds the task title followed by progress, for example "(3/5)" when
                            // count is 3 and max is 5; the count's text is passed as the part to
                            // highlight.
                            String content = mContext.getString(R.string.task_read_article_title)+"("+taskInfo.count+"/"+taskInfo.max+")";
                            SpannableString spannableString = TextColorUtils.highlightOnlyText(mContext.getResources().getColor(R.color.yellow_bg), content, ""+taskInfo.count);
                            AddGoldToast.showToast(mContext,spannableString, coin + "");
                        }
                        // Reading progress is cleared only after a successful submit, not on
                        // failure.
                        ReadTimeUtils.clearReadingProgress(mContext);
                        if (onSucceedListener != null) {
                            onSucceedListener.onSucceed();
                        }
                    }

                    @Override
                    public void onTaskCommitFail(int state, String message) {
                        // On failure, only the server's message is shown; onSucceed is not called.
                        ToastUtils.show(mContext, message);
                    }
                });
                // Closes at once, without waiting for the submit; the callbacks above still use
                // mContext after that.
                dismiss();
            }

            @Override
            public void removeItem(View view, ArticleInfo articleInfo) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            dismiss();
        }
    }

    /**
     * Shows the ad straight away, so it must be called after customPanel has built ad_container.
     */
    public void setArticleInfo(ArticleInfo articleInfo, String articleId) {
        this.articleInfo = articleInfo;
        this.articleId = articleId;
        showAd();
    }

    /**
     * 显示阅读文章奖励对话框
     */
    public static void showRewardDialog(Activity context, String articleId, OnSucceedListener onSucceedListener) {
        // The progress dialog covers the ad load and is dismissed in both the success and the
        // failure callback.
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("加载中");
        progressDialog.show();
        // Asks for a single ad; only the first ArticleInfo returned is used.
        NativeAdUtils.getInstance(context).loadAd(1, "sign", new NativeAdUtils.OnAdLoadListener() {
            @Override
            public void onAdLoadSucceed(List<ArticleInfo> articleInfos) {
                progressDialog.dismiss();
                // An empty result gets the same failure toast as a failed load.
                if (articleInfos.size() > 0) {
                    ReadRewardDialog dialog = new ReadRewardDialog(context, onSucceedListener);
                    dialog.setArticleInfo(articleInfos.get(0), articleId);
                    dialog.show();
                } else {
                    ToastUtils.show(context, "领取失败，请稍候重试");
                }
            }

            @Override
            public void onAdLoadFail() {
                progressDialog.dismiss();
                ToastUtils.show(context, "领取失败，请稍候重试");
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
     * Called once the read-article task has been submitted successfully.
     */
    public interface OnSucceedListener {

        void onSucceed();
    }
}
