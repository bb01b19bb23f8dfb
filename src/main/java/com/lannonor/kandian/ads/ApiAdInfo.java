/*
 * Serializable holder for one ad returned by a third-party ad API: display text and images, click
 * and app-download details, per-ad report flags and tracking data. creativeType is meant to hold
 * one of the CreativeType_ codes 0 to 3. trackingUrls maps an integer event code to a list of URLs
 * and times maps one to a long; the TrackingEvent_ constants define codes 999 and 1000 to 1007.
 */
package com.lannonor.kandian.ads;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * json提交给第三方广告解析出来的广告相关信息
 */
public class ApiAdInfo implements Serializable {

    /**
     * Text fields start as empty strings, while adType, log_id, app_key and html start null, so
     * those need null checks.
     */
    public String title = "";
    public String content = "";
    public String icon = "";
    public String image = "";
    public String click_url = "";
    public String adType;
    public String packageName = "";
    public String appName = "";
    public String appVersion = "";
    public String appSize = "";
    public boolean exposuredReport;
    public boolean clickReport;
    public int creativeType;
    public static final int CreativeType_NO_TYPE = 0;
    public static final int CreativeType_TEXT = 1;
    public static final int CreativeType_IMAGE = 2;
    public static final int CreativeType_TEXT_ICON = 3;
    public int image_width;
    public int image_height;

    public int isDownload;

    public String log_id;

    public String app_key;

    public int isBrowser;

    public boolean downloadReport;
    public boolean downloadStartReport;
    public boolean installReport;

    /**
     * Starts as an empty list, never null, on construction.
     */
    public List<String> images = new ArrayList<String>(); // 封面

    /**
     * HashMap, ArrayList and the boxed keys and values are all serializable, so both maps travel
     * with the object.
     */
    public HashMap<Integer, ArrayList<String>> trackingUrls = new HashMap<Integer, ArrayList<String>>();
    public HashMap<Integer, Long> times = new HashMap<Integer, Long>();

    public static final int TrackingEvent_AD_CLICK = 1000;
    public static final int TrackingEvent_AD_EXPOSURE = 1001;
    public static final int TrackingEvent_AD_CLOSE = 1002;
    public static final int TrackingEvent_APP_AD_DOWNLOAD_START = 1003;
    public static final int TrackingEvent_APP_AD_DOWNLOAD = 1004;
    public static final int TrackingEvent_APP_AD_INSTALL_START = 1005;
    public static final int TrackingEvent_APP_AD_INSTALL = 1006;
    public static final int TrackingEvent_APP_AD_ACTIVE = 1007;

    public static final int TRACKINGEVENT_REQUEST = 999;

    public String clickId = "";

    public String html;
}
