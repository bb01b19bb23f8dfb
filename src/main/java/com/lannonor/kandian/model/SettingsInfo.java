/*
 * Describes one settings row with display flags, texts, an icon and an intent. The constants 100
 * to 102 are row-kind codes.
 */
package com.lannonor.kandian.model;

import android.content.Intent;

public class SettingsInfo {
    public final static int DEFAULT = 100; // 默认
    public final static int LOCK_SCREEN = 101; // 锁屏
    public final static int NOTICE_NEWS = 102; // 通知栏新闻

    public boolean showRedPoint;
    public boolean showBigLine;
    public int icon;
    public String name;
    public String remind;
    public String value;
    public int style;
    public Intent intent;
}
