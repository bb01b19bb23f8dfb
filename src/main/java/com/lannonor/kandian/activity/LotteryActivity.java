/*
 * Runs a spin draw over eight coin-prize cells. The start button moves a highlight around the
 * cells in delayed Handler steps, then submits the prize where it stops as the lucky-draw task.
 * The remaining draw count is fetched from the server on creation, and a completed rewarded video
 * can add draws. Each draw sets result code 3004 with the isComplete, coin and info extras. The
 * running flag blocks new spins until the task commit reports success or failure.
 */
package com.lannonor.kandian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.lannonor.kandian.R;
import com.lannonor.kandian.ads.RewardVideoInfo;
import com.lannonor.kandian.ads.RewardVideoUtils;
import com.lannonor.kandian.application.MyApplication;
import com.lannonor.kandian.base.BaseFragmentActivity;
import com.lannonor.kandian.dialog.LuckyCoinDialog;
import com.lannonor.kandian.luck.LuckItem;
import com.lannonor.kandian.luck.LuckyMonkeyPanelItemView;
import com.lannonor.kandian.model.TaskInfo;
import com.lannonor.kandian.task.TaskUtils;
import com.lannonor.kandian.utils.BannerUtils;
import com.lannonor.kandian.utils.HASH;
import com.lannonor.kandian.utils.ToastUtils;
import com.lannonor.kandian.web.request.AddLotteryCountRequest;
import com.lannonor.kandian.web.request.BaseRequest;
import com.lannonor.kandian.web.request.LotteryCountRequest;
import com.lannonor.kandian.web.response.AddLotteryCountResponse;
import com.lannonor.kandian.web.response.BaseResponse;
import com.lannonor.kandian.web.response.LotteryCountResponse;

import java.util.Random;

/**
 * 幸运大抽奖: 跑马灯抽奖面板, 中奖金币作为任务 2 提交, 结果 3004 (isComplete, coin, info) 交给任务页
 */
public class LotteryActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * 面板格子, 按顺时针顺序
     */
    private static final int[] CELL_IDS = {R.id.item_1, R.id.item_2, R.id.item_3, R.id.item_4,
            R.id.item_5, R.id.item_6, R.id.item_7, R.id.item_8};
    /**
     * Coin prize for each cell, matched by index to CELL_IDS: cell i shows and awards PRIZES[i].
     */
    private static final int[] PRIZES = {10, 20, 50, 100, 200, 500, 1000, 2000};

    private final LuckyMonkeyPanelItemView[] cells = new LuckyMonkeyPanelItemView[CELL_IDS.length];
    private TextView tv_lottery_count;
    private final Handler handler = new Handler();
    private final Random random = new Random();

    /**
     * 今日剩余抽奖次数
     */
    private int count;
    /**
     * Index of the highlighted cell; it is kept between draws, so each spin starts where the last
     * one stopped.
     */
    private int current;
    /**
     * True from the start of a spin until its task commit returns; it blocks double taps.
     */
    private boolean running;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery);
        BannerUtils.setTitle(mActivity, R.string.activity_lottery_title);
        loadLotteryCount();
    }

    @Override
    public void initViewAndEvent() {
        tv_lottery_count = findViewById(R.id.tv_lottery_count);
        findViewById(R.id.btn_start).setOnClickListener(this);
        findViewById(R.id.tv_add_count).setOnClickListener(this);
        for (int i = 0; i < CELL_IDS.length; i++) {
            cells[i] = findViewById(CELL_IDS[i]);
            LuckItem item = new LuckItem();
            item.name = getString(R.string.lottery_prize, PRIZES[i]);
            item.iconRes = R.drawable.ic_task_coin;
            cells[i].setResource(item);
            // Only cell 0 is focused at first, since current starts at 0.
            cells[i].setFocus(i == current);
        }
    }

    private void loadLotteryCount() {
        new LotteryCountRequest.Builder(mContext)
                .setToken(MyApplication.getInstance().getUserInfo().token)
                .build().request(new BaseRequest.RequestListener() {
            @Override
            public void onResponse(final BaseResponse response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response.isSuccess()) {
                            // The server's count replaces the local value.
                            updateCount(((LotteryCountResponse) response).getCount());
                        } else {
                            ToastUtils.show(mContext, response.getMsg());
                        }
                    }
                });
            }

            @Override
            public void onError(Exception ex) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(mContext, "网络异常,请检查网络后重试");
                    }
                });
            }
        });
    }

    private void updateCount(int count) {
        this.count = count;
        tv_lottery_count.setText(getString(R.string.lottery_count, count));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start:
                if (running) {
                    return;
                }
                // The check uses the local count, which changes only through server replies and
                // successful draws.
                if (count <= 0) {
                    ToastUtils.show(mContext, "今日抽奖次数已用完");
                    return;
                }
                running = true;
                // 至少转三圈, 停在随机的格子上
                roll(3 * cells.length + random.nextInt(cells.length));
                break;
            case R.id.tv_add_count:
                // A draw is added only after the video reports completion; a load failure just
                // shows a toast.
                new RewardVideoUtils(mActivity).loadRewardVideoAd(true, true, false, new RewardVideoUtils.OnAdLoadListener() {
                    @Override
                    public void onAdLoadFail(String msg) {
                        ToastUtils.show(mContext, "视频加载失败,请稍候重试");
                    }

                    @Override
                    public void onAdLoadSucceed(RewardVideoInfo rewardVideoInfo) {
                    }

                    @Override
                    public void onVideoComplete() {
                        addLotteryCount();
                    }

                    @Override
                    public void onAdClose() {
                    }
                });
                break;
        }
    }

    /**
     * 跑马灯: 每步移到下一个格子, 最后一圈逐渐变慢
     */
    private void roll(final int steps) {
        // Each call schedules one step and recurses with one step fewer, and the last step commits
        // the prize of the cell it lands on. The delay is 50 ms while more than a full lap
        // remains, then 50 + (8 - steps) * 30 ms: 50 ms at 8 steps left, rising to 260 ms at the
        // final step.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cells[current].setFocus(false);
                // Wraps to 0 after the last cell, so the highlight circles the panel in CELL_IDS
                // order.
                current = (current + 1) % cells.length;
                cells[current].setFocus(true);
                if (steps > 1) {
                    roll(steps - 1);
                } else {
                    commitDraw(PRIZES[current]);
                }
            }
        }, steps > cells.length ? 50 : 50 + (cells.length - steps) * 30);
    }

    private void commitDraw(int coin) {
        // The ID combines the user ID and the current time, so each draw is submitted under its
        // own ID.
        String taskId = HASH.md5("lucky_" + MyApplication.getInstance().getUserInfo().user_id + System.currentTimeMillis());
        new TaskUtils(mContext).commitTask(TaskInfo.task_luck_draw, taskId, coin, new TaskUtils.OnTaskCommitListener() {
            @Override
            public void onTaskCommitSucceed(int task_type, int reward) {
                running = false;
                // The count drops only after the server accepts the draw; a failed commit leaves
                // it unchanged.
                updateCount(count - 1);
                Intent data = new Intent();
                data.putExtra("isComplete", true);
                data.putExtra("coin", reward);
                data.putExtra("info", "");
                // Each draw overwrites the previous result, so the caller sees only the last draw
                // when this screen closes.
                setResult(3004, data);
                LuckyCoinDialog.showDialog(mActivity, reward);
            }

            @Override
            public void onTaskCommitFail(int task_type, String desc) {
                // running is cleared on failure too, so the user can spin again.
                running = false;
                Intent data = new Intent();
                data.putExtra("isComplete", false);
                data.putExtra("coin", 0);
                data.putExtra("info", desc);
                setResult(3004, data);
                ToastUtils.show(mContext, desc);
            }
        });
    }

    private void addLotteryCount() {
        new AddLotteryCountRequest.Builder(mContext)
                .setToken(MyApplication.getInstance().getUserInfo().token)
                .build().request(new BaseRequest.RequestListener() {
            @Override
            public void onResponse(final BaseResponse response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response.isSuccess()) {
                            // The reply carries the new total count, which replaces the local one.
                            updateCount(((AddLotteryCountResponse) response).getData());
                        }
                        ToastUtils.show(mContext, response.getMsg());
                    }
                });
            }

            @Override
            public void onError(Exception ex) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(mContext, "网络异常,请检查网络后重试");
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending roll steps, so no step runs and no task is committed after the screen is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
