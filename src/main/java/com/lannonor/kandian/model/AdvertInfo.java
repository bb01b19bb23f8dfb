package com.lannonor.kandian.model;

import android.graphics.Bitmap;

import com.lannonor.kandian.ads.ApiAdInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serializable, so every field must stay serializable. The Bitmap field and apiAdInfo depend on
 * their types supporting this when an instance is written out.
 */
public class AdvertInfo implements Serializable, Comparable<AdvertInfo> {
    public boolean isAD;
    public boolean isSelf;

    /**
     * Keyed by a TrackingEvent_* code (1000 to 1007); each event can map to several URLs.
     */
    public HashMap<Integer, ArrayList<String>> trackingUrls = new HashMap<>();

    public static final int TrackingEvent_AD_CLICK = 1000; // AD_CLICK 广告点击
    public static final int TrackingEvent_AD_EXPOSURE = 1001; // AD_EXPOSURE 广告展示
    public static final int TrackingEvent_AD_CLOSE = 1002; // AD_CLOSE 关闭广告
    public static final int TrackingEvent_APP_AD_DOWNLOAD_START = 1003; // APP_AD_DOWNLOAD_START 应用广告点击下载
    public static final int TrackingEvent_APP_AD_DOWNLOAD = 1004; // APP_AD_DOWNLOAD 应用广告下载完成
    public static final int TrackingEvent_APP_AD_INSTALL_START = 1005; // APP_AD_INSTALL_START 应用广告点击安装
    public static final int TrackingEvent_APP_AD_INSTALL = 1006; // APP_AD_INSTALL 应用广告安装完成
    public static final int TrackingEvent_APP_AD_ACTIVE = 1007; // APP_AD_ACTIVE 应用广告激活完成

    public String ad_id = ""; // 广告ID
    public int ad_op_type = 1; // 操作类型：1 搜索 2 安装  3微信公众号 4 微信视频 5 IOS应用
    public String ad_name = ""; // 广告名称
    public String ad_channel = ""; // 广告渠道
    public String ad_searchword = ""; // 广告搜索任务词
    public String ad_tip = ""; // 广告提示
    public String ad_icon = ""; // 广告图标
    public String ad_image_url = ""; // 文字广告大图
    public String ad_download = ""; // 下载链接
    public String ad_size = ""; // 大小
    public String ad_price = ""; // 平均价格
    public String ad_points = ""; // 平均奖励
    public String ad_packname = ""; // 包名
    /**
     * 120000 ms, which is two minutes.
     */
    public long ad_task_time = 120000; // 任务时间
    public long ad_finish_time = 0; // 任务完成时间
    public long ad_time_cycle = 0; // 周期时间
    public long ad_end_time = 0; // 结束时间
    public long ad_begin_time = 0; // 开始时间
    public int ad_comment_required = 2; // 是否需要评论：1是  2否
    public String ad_comment_prompt = ""; // 评论文案：当需要评论时，评论文案显示
    public ArrayList<Tag> tags = new ArrayList<>();
    public int ad_show_max; // 每日最大观看次数
    public int ad_lad = 0;// vip广告 内部标识
    public int ad_rapidactivation = 0;// 快速激活
    public String ad_sort_name = "";

    public Bitmap ad_bitmap_icon;

    public int taskDrawerId; // 转盘抽奖的id
    /**
     * Status is held as a string, e.g. "18" means installed, so compare it as text, not as a
     * number.
     */
    public String state; // APP下载状态 1-ready/10-waiting/18-installed/11-completed/-1-failed
    public int progress; // 进度
    public boolean isEnd;//默认false

    /**
     * The *Report flags record that each event has been reported, so it is reported only once.
     */
    public boolean exposuredReport; // 上报展示
    public boolean downloadStartReport; // 上报下载开始
    public boolean downloadReport; // 上报下载完成
    public boolean installReport; // 上报安装开始
    public boolean clickReport; // 点击上报

    public boolean is_link; // 是否引用广告
    public String adtime_replace; // 标记时间

    public boolean downloading;

    /**
     * Only isEnd is compared: unfinished ads sort before finished ones, and ads with the same
     * isEnd compare as equal. This ordering is inconsistent with equals, so sorted sets would drop
     * entries with equal isEnd.
     */
    @Override
    public int compareTo(AdvertInfo o) {
        if (this.isEnd == o.isEnd) {
            return 0;
        } else if (isEnd) {
            return 1;
        } else if (o.isEnd) {
            return -1;
        } else {
            return 0;
        }
    }

    public ApiAdInfo apiAdInfo;
}
