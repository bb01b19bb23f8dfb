/*
 * Describes one ad task with its progress state, timestamps, sign-in counters and a type code. The
 * task* constants are state codes and the type* constants are task-kind codes.
 */
package com.lannonor.kandian.model;

public class AdTaskItem {
    public int state = 1; // 任务状态，取值见 task* 常量

    public String name;
    public String icon;
    public String packageName;
    public String taskId;
    public String price;
    public String downloadUrl;
    public String ad_channel;
    public String tips;
    public long taskTime;
    public long startTime;
    public long finishTime;
    public long installTime;
    public int signDay;
    public int signCount;
    public int signMaxCount;
    public int adType;

    /**
     * State codes are not contiguous: 4 and 7 to 9 are unused. Adding one to taskDownloaded (3)
     * gives 4, not taskOpen (5).
     */
    public static final int taskWait = 1;
    public static final int taskDownloading = 2;
    public static final int taskDownloaded = 3;
    public static final int taskOpen = 5;
    public static final int taskComplete = 6;
    public static final int taskGet = 10;

    public static final int typeNormalTask = 1;
    public static final int typeSignedTask = 2;
    public static final int typeCheckedTask = 3;
    public static final int typeHtmlTask = 4;
    public static final int typeHtmlQuickTask = 7;
    public static final int typeJoinQQGroupTask = 8;
    public static final int typeDailySignTask = 9;
    public static final int typeCpdTask = 30; // cpd任务
    public static final int typeGetAd=50 ; // 拿广告 赚金币
    /**
     * typeLuckyTask is 6, listed after typeGetAd (50), so the type codes are neither contiguous
     * nor in numeric order.
     */
    public static final int typeLuckyTask = 6; // 打开cpc
}
