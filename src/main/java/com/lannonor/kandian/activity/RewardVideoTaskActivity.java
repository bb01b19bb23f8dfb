/*
 * Lets the user watch a rewarded video from an ad SDK and, once the SDK grants the reward, submits
 * the watch-video task to earn coins. Progress (count, max and reward per view) comes from the
 * cached task map. It is refreshed when the screen opens, after each successful commit and when
 * the video closes. The watch button is disabled while a video loads and stays disabled once the
 * count reaches the max.
 */
package com.lannonor.kandian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lannonor.kandian.R;
import com.lannonor.kandian.application.MyApplication;
import com.lannonor.kandian.base.BaseFragmentActivity;
import com.lannonor.kandian.model.TaskInfo;
import com.lannonor.kandian.task.TaskUtils;
import com.lannonor.kandian.utils.BannerUtils;
import com.lannonor.kandian.utils.HASH;
import com.lannonor.kandian.utils.ToastUtils;
import com.lannonor.kandian.view.AddGoldToast;
import com.tencent.ep.shanhuad.adpublic.adbuilder.RewardVideo;
import com.tencent.ep.shanhuad.adpublic.models.AdID;
import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;
import com.tmsdk.module.coin.CoinTask;

/**
 * 体验珊瑚视频: 看完珊瑚激励视频, 奖励验证后提交任务 8
 */
public class RewardVideoTaskActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * 珊瑚激励视频广告位
     */
    private static final int REWARD_VIDEO_POS_ID = 1000008;

    private TextView tv_task_count;
    private TextView btn_watch;
    private RewardVideo rewardVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_video_task);
        BannerUtils.setTitle(mActivity, R.string.activity_reward_video_task_title);
    }

    @Override
    public void initViewAndEvent() {
        tv_task_count = findViewById(R.id.tv_task_count);
        btn_watch = findViewById(R.id.btn_watch);
        btn_watch.setOnClickListener(this);
        updateCount();
    }

    private void updateCount() {
        TaskInfo taskInfo = MyApplication.getInstance().getTaskInfoMaps().get(TaskInfo.task_watch_shanhu_video);
        if (taskInfo != null) {
            tv_task_count.setText(getString(R.string.reward_video_task_count, taskInfo.count, taskInfo.max, taskInfo.reward));
        }
        // Without cached task info the button stays enabled; otherwise it is disabled once count
        // reaches max, e.g. at 5 of 5.
        btn_watch.setEnabled(taskInfo == null || taskInfo.count < taskInfo.max);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.btn_watch) {
            return;
        }
        // Disabled at once so repeated taps do not load a second ad; it is re-enabled on error, or
        // by updateCount when the video closes.
        btn_watch.setEnabled(false);
        AdID adID = new AdID();
        adID.posID = REWARD_VIDEO_POS_ID;
        rewardVideo = new RewardVideo(adID, new RewardVideo.RVListener() {
            @Override
            public void onLoaded(AdMetaInfo adMetaInfo) {
                // The video is shown as soon as it loads; rewardVideo is read from the field,
                // which is set before load() is called.
                rewardVideo.show(mActivity);
            }

            @Override
            public void onShow() {
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onReward(CoinTask coinTask) {
                // Only the reward callback commits the task; finishing the video alone does not.
                commitReward(coinTask);
            }

            @Override
            public void onClose() {
                updateCount();
            }

            @Override
            public void onError(int code, String msg) {
                btn_watch.setEnabled(true);
                ToastUtils.show(mContext, "视频加载失败,请稍候重试");
            }
        });
        rewardVideo.load();
    }

    private void commitReward(CoinTask coinTask) {
        // The ID comes from the SDK's coin task ID and the user ID, so the same reward always maps
        // to the same task ID.
        String taskId = HASH.md5("shanhu_video_" + coinTask.taskId + MyApplication.getInstance().getUserInfo().user_id);
        // A coin amount of 0 is sent; the credited reward comes back in the success callback.
        new TaskUtils(mContext).commitTask(TaskInfo.task_watch_shanhu_video, taskId, 0, new TaskUtils.OnTaskCommitListener() {
            @Override
            public void onTaskCommitSucceed(int task_type, int reward) {
                TaskInfo taskInfo = MyApplication.getInstance().getTaskInfoMaps().get(task_type);
                // The task map is read after the commit, and progress is shown as count/max.
                AddGoldToast.showToast(mContext, taskInfo.task_name + "(" + taskInfo.count + "/" + taskInfo.max + ")", "" + reward);
                updateCount();
            }

            @Override
            public void onTaskCommitFail(int task_type, String desc) {
                ToastUtils.show(mContext, desc);
            }
        });
    }
}
