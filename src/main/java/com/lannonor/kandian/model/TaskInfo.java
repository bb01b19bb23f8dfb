package com.lannonor.kandian.model;

import java.io.Serializable;

/**
 * task_type takes one of the task_* codes, 1 to task_max (8); raise task_max if a code is added.
 */
public class TaskInfo implements Serializable {
    public String task_name; // 每日任务1
    public String task_desc; // 下载短视频，观看20s
    public int task_type; // 1 阅读文章 2 幸运大抽奖 3 看激励视频 4 下载应用 5 签到双倍 8 善互视频
    public int count; // 当前完成次数
    /**
     * max means either a count of times or an amount, depending on the task.
     */
    public int max; // 免费完成总次数 或者 总金额
    public int reward; // 每次成功的奖励
    public boolean done; // 是否完成
    public String url; // 详情链接，下载链接，跳转链接等等
    public String action; // 任务执行逻辑
    public String countDown; // 倒计时
    public int state; // 当前任务状态   //未下载,下载中,UI下载完成

    public static final int task_read_article = 1;
    public static final int task_luck_draw = 2;
    public static final int task_watch_reward_video = 3;
    public static final int task_download_cpd = 4;
    public static final int task_sign_double = 5;
    public static final int task_h5 = 6;
    public static final int task_lottery_box = 7;
    public static final int task_watch_shanhu_video = 8;

    public static final int task_max = 8;
}
