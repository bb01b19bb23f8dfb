/*
 * Loads the per-placement ad slot configuration and serves filtered slot lists to callers. The
 * JSON comes from the cached ad_slot_json setting, else a channel-specific asset, else ad_low.json
 * or ad.json by API level; initAdSlotInfos parses its places object into adSlotInfoMaps, keyed by
 * placement, and also stores tt_appid, gdt_appid and ad_display. The three getters parse lazily
 * while the map is empty, then drop or pick isXiaoMi entries. update and updateSync refresh the
 * cached JSON from a newer bundled asset and then from a server, re-parsing the singleton's map
 * after each write.
 */
package com.lannonor.kandian.ads;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lannonor.kandian.application.MyApplication;
import com.lannonor.kandian.http.OkHttpUtils;
import com.lannonor.kandian.utils.AssetsUtils;
import com.lannonor.kandian.utils.ConfigUtils;
import com.lannonor.kandian.utils.Constants;
import com.lannonor.kandian.utils.DLog;
import com.lannonor.kandian.web.RequestConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告的多ID展示
 * 每个广告位下，可以配置多个广告ID，配置从缓存、assets或服务器的json中读取
 */

public class AdSlotUtils {

    /**
     * The singleton keeps whichever context first reached getInstance, held in a static field for
     * as long as the class is loaded.
     */
    private Context mContext;
    private static AdSlotUtils mAdSlotUtils;

    /**
     * Public, so direct construction yields a separate instance with its own empty map that
     * updateSync never refreshes.
     */
    public AdSlotUtils(Context context) {
        this.mContext = context;
    }

    /**
     * Synchronized on the class so concurrent first calls create only one instance; later calls
     * ignore their context argument.
     */
    public synchronized static AdSlotUtils getInstance(Context context) {
        if (mAdSlotUtils == null) {
            mAdSlotUtils = new AdSlotUtils(context);
        }
        return mAdSlotUtils;
    }

    /**
     * Placement key to all entries for it, in JSON order; empty until the first successful parse.
     * Every method that touches it is synchronized on the instance.
     */
    private HashMap<String, List<AdSlotInfo>> adSlotInfoMaps = new HashMap<>();

    private synchronized void initAdSlotInfos() {
        String adConfigJson = ConfigUtils.getString(mContext, "ad_slot_json"); // 缓存的广告配置json
        if (TextUtils.isEmpty(adConfigJson)) { // 确认为空才使用assets中的json
            // The channel is concatenated as is, so channel abc looks for the asset adabc.json.
            adConfigJson = AssetsUtils.getAssetsFileString(mContext, "ad" + MyApplication.getInstance().getChannel() + ".json");
            if (TextUtils.isEmpty(adConfigJson)) {
                // 如果根据渠道号找不到json，那么使用低版本或高版本的广告位置信息
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    adConfigJson = AssetsUtils.getAssetsFileString(mContext, "ad_low.json");
                } else {
                    adConfigJson = AssetsUtils.getAssetsFileString(mContext, "ad.json");
                }
            }
        }

        // Malformed JSON is caught below and leaves the map as it was, so the getters keep
        // returning null until a later parse succeeds.
        try {
            JSONObject jsonObject = new JSONObject(adConfigJson);
            int code = jsonObject.optInt("code");
            // Any other code, including a missing one read as 0, skips both the adinfo settings
            // and the slot parse.
            if (code == 200) {
                JSONObject adInfoObject = jsonObject.optJSONObject("adinfo");
                if (adInfoObject != null) {
                    if (adInfoObject.has("tt_appid")) {
                        ConfigUtils.setString(mContext, "tt_appid", adInfoObject.optString("tt_appid"));
                    }
                    if (adInfoObject.has("gdt_appid")) {
                        ConfigUtils.setString(mContext, "gdt_appid", adInfoObject.optString("gdt_appid"));
                    }
                    if (adInfoObject.has("ad_display")) {
                        // Written through Constants.setShowAd before the slots are parsed; every
                        // getter checks Constants.isShowAd before anything else.
                        Constants.setShowAd(mContext, adInfoObject.optBoolean("ad_display"));
                    }
                }

                JSONObject placeObject = jsonObject.getJSONObject("places");
                // places is read with getJSONObject, so a config with code 200 but no places
                // throws a JSONException here, and the previous map is kept.
                Iterator<String> iterator = placeObject.keys();
                if (iterator != null) {
                    // Cleared only after places was read, so a new config replaces rather than
                    // merges: a placement absent from the new JSON disappears.
                    adSlotInfoMaps.clear();

                    while (iterator.hasNext()) {
                        String type = iterator.next();
                        JSONArray jsonArray = placeObject.optJSONArray(type);
                        // A placement whose value is not an array, or is an empty one, gets no
                        // key, so getters return null for it rather than an empty list.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            List<AdSlotInfo> infoList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject slotObject = jsonArray.optJSONObject(i);
                                AdSlotInfo adSlotInfo = new AdSlotInfo();
                                adSlotInfo.slot_id = slotObject.optString("slot_id");
                                adSlotInfo.slot_platform = slotObject.optString("slot_platform");
                                // A missing slot_weight reads as 0, and a missing id or platform
                                // as an empty string.
                                adSlotInfo.slot_weight = slotObject.optInt("slot_weight");
                                // Computed once at parse time; all three getters split entries on
                                // this flag.
                                adSlotInfo.isXiaoMi = AdSlotConstants.platform_xiaomi.equals(adSlotInfo.slot_platform);
                                infoList.add(adSlotInfo);
                            }
                            adSlotInfoMaps.put(type, infoList);

                            DLog.d("AdSlotUtils", type + ":" + infoList.size());
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 按照平台筛选，排除小米广告位
     *
     * @param adType AdSlotConstants
     */
    public synchronized List<AdSlotInfo> getAdSlotUtils(String adType) {
        // A null or empty adType returns null before any parsing.
        if (TextUtils.isEmpty(adType)) {
            return null;
        }

        if (!Constants.isShowAd(mContext)) {
            return null;
        }

        // The map is never null, so only emptiness matters: a config with no usable placements is
        // re-read from storage on every call.
        if (adSlotInfoMaps == null || adSlotInfoMaps.size() == 0) {
            initAdSlotInfos();
        }

        if (adSlotInfoMaps != null && adSlotInfoMaps.size() > 0) {
            List<AdSlotInfo> infoList = adSlotInfoMaps.get(adType);
            if (infoList != null) {
                // A fresh list per call, so callers may change it without touching the cached map,
                // though the AdSlotInfo objects are shared. Example: entries A (gdt), B (xiaomi),
                // C (toutiao) give [A, C]; with only B the result is an empty list, not null.
                List<AdSlotInfo> filterInfoList = new ArrayList<>();
                for (AdSlotInfo info : infoList) {
                    if (!info.isXiaoMi) { // 排除小米广告位
                        filterInfoList.add(info);
                    }
                }
                return filterInfoList;
            }
        }

        return null;
    }

    /**
     * 广告失败之后，重新去选择一个新的广告位
     *
     * @param adType AdSlotConstants
     * @param slotIds 广告的ID，根据ID判断，去掉和它相同的
     */
    public synchronized List<AdSlotInfo> getRetryAdSlotUtils(String adType, List<String> slotIds) {
        // Unlike getAdSlotUtils, a null or empty adType is not rejected here; the map lookup finds
        // no entry and null is returned.
        if (!Constants.isShowAd(mContext)) {
            return null;
        }

        if (adSlotInfoMaps == null || adSlotInfoMaps.size() == 0) {
            initAdSlotInfos();
        }

        if (adSlotInfoMaps != null && adSlotInfoMaps.size() > 0) {
            List<AdSlotInfo> infoList = adSlotInfoMaps.get(adType);
            if (infoList != null) {
                // Example: entries A, B, C with slotIds [A] give [B, C]; with [A, C] they give
                // [B].
                List<AdSlotInfo> filterInfoList = new ArrayList<>();
                for (AdSlotInfo info : infoList) {
                    // slotIds lists ids already tried; the result can be empty once all are used,
                    // and a null slotIds throws.
                    if (!info.isXiaoMi && !slotIds.contains(info.slot_id)) { // 排除小米广告位和已用过的ID
                        filterInfoList.add(info);
                    }
                }
                return filterInfoList;
            }
        }
        return null;
    }

    /**
     * 按照平台筛选，返回一个小米广告位
     *
     * @param adType AdSlotConstants
     */
    public synchronized AdSlotInfo getXiaoMiAdSlotUtils(String adType) {
        if (!Constants.isShowAd(mContext)) {
            return null;
        }

        if (adSlotInfoMaps == null || adSlotInfoMaps.size() == 0) {
            initAdSlotInfos();
        }

        if (adSlotInfoMaps != null && adSlotInfoMaps.size() > 0) {
            List<AdSlotInfo> infoList = adSlotInfoMaps.get(adType);
            if (infoList != null) {
                // Returns the first isXiaoMi entry in JSON order; later ones for the same
                // placement are never returned.
                for (AdSlotInfo info : infoList) {
                    if (info.isXiaoMi) { // 只返回小米的
                        return info;
                    }
                }
            }
        }
        return null;
    }


    /**
     * 距上次更新超过5分钟时，在后台线程中更新广告配置
     */
    public static void update(Context context) {
        long updateAdConfigTime = ConfigUtils.getLong(context, "last_update_ad_config_time");
        // Example: with the last update at 12:00:00, a call at 12:04:59 does nothing and one at
        // 12:05:00 starts a thread. The time is stored only after a server response with code 200,
        // so failed fetches retry on every call.
        if (System.currentTimeMillis() - updateAdConfigTime >= 5 * 60000) { // 5分钟更新一次
            // Each qualifying call starts a new thread, and the time is written only at the end of
            // a successful fetch, so several calls during a slow fetch each start another.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    updateSync(context);
                }
            }).start();
        }
    }

    /**
     * update wraps this in a thread; called directly, the asset reads, the server request and the
     * re-parse all run on the caller's thread.
     */
    public static void updateSync(Context context) {
        try {
            String adJson = ConfigUtils.getString(context, "ad_slot_json");
            if (!TextUtils.isEmpty(adJson)) {
                JSONObject adObject = new JSONObject(adJson);

                // A missing version reads as 0. Example: cache version 3 and asset version 5
                // replace the cache; asset version 3 keeps it.
                int version = adObject.optInt("version");

                // 判断assets中是否有新版本的广告配置
                String assetsAdJson = AssetsUtils.getAssetsFileString(context, "ad" + MyApplication.getInstance().getChannel() + ".json");
                if (TextUtils.isEmpty(assetsAdJson)) {
                    // 如果根据渠道号找不到json，那么使用低版本或高版本的广告位置信息
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        assetsAdJson = AssetsUtils.getAssetsFileString(context, "ad_low.json");
                    } else {
                        assetsAdJson = AssetsUtils.getAssetsFileString(context, "ad.json");
                    }
                }
                // Malformed asset JSON throws here, before anything is cached, and the jump to the
                // catch also skips the server fetch.
                JSONObject assetsAdObject = new JSONObject(assetsAdJson);
                int assetsVersion = assetsAdObject.optInt("version");
                // Strictly greater, so equal versions keep the cache, which may hold a server
                // copy.
                if (assetsVersion > version) {
                    ConfigUtils.setString(context, "ad_slot_json", assetsAdJson);
                    // 重新设置新的广告位
                    AdSlotUtils.getInstance(context).initAdSlotInfos();
                    DLog.d("AdSlotUtils", "更新为Assets中的广告数据");
                }
            } else {
                String assetsAdJson = AssetsUtils.getAssetsFileString(context, "ad" + MyApplication.getInstance().getChannel() + ".json");
                if (TextUtils.isEmpty(assetsAdJson)) {
                    // 如果根据渠道号找不到json，那么使用低版本或高版本的广告位置信息
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        assetsAdJson = AssetsUtils.getAssetsFileString(context, "ad_low.json");
                    } else {
                        assetsAdJson = AssetsUtils.getAssetsFileString(context, "ad.json");
                    }
                }
                JSONObject assetsAdObject = new JSONObject(assetsAdJson);
                int assetsVersion = assetsAdObject.optInt("version");
                // With no cache yet, the bundled asset is stored whatever its version.
                ConfigUtils.setString(context, "ad_slot_json", assetsAdJson);
                // 重新设置新的广告位
                AdSlotUtils.getInstance(context).initAdSlotInfos();
                DLog.d("AdSlotUtils", "设置默认的广告数据");
            }


            // The server copy, when non-empty and its code is 200, overwrites the cache with no
            // version check.
            String json = "";
            // The server file is chosen by the same API-level split as the asset files.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // 5.0以下
                json = OkHttpUtils.okHttpGet(RequestConstants.url("https://www.adconfig.example/adconfig/ad_kandian_low.json"));
            } else {
                // 5.0以上
                json = OkHttpUtils.okHttpGet(RequestConstants.url("https://www.adconfig.example/adconfig/ad_kandian.json"));
            }

            DLog.d("AdSlotUtils", "update: " + json);
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                // A non-200 reply leaves the cache and the last update time untouched, so update
                // tries again on its next call.
                if (jsonObject.optInt("code") != 200) {
                    return;
                }
                int version = jsonObject.optInt("version");

                // These adinfo keys are stored here and again by initAdSlotInfos when it parses
                // the same JSON just after.
                JSONObject adInfoObject = jsonObject.optJSONObject("adinfo");
                if (adInfoObject != null) {
                    if (adInfoObject.has("tt_appid")) {
                        ConfigUtils.setString(context, "tt_appid", adInfoObject.optString("tt_appid"));
                    }
                    if (adInfoObject.has("gdt_appid")) {
                        ConfigUtils.setString(context, "gdt_appid", adInfoObject.optString("gdt_appid"));
                    }
                    if (adInfoObject.has("ad_display")) {
                        Constants.setShowAd(context, adInfoObject.optBoolean("ad_display"));
                    }
                }
                ConfigUtils.setString(context, "ad_slot_json", json);
                // 重新设置新的广告位
                AdSlotUtils.getInstance(context).initAdSlotInfos();
                DLog.d("AdSlotUtils", "更新云端的广告数据");

                // Set only after the cache write and re-parse, so a malformed reply, caught below,
                // also leaves the time unset.
                ConfigUtils.setLong(context, "last_update_ad_config_time", System.currentTimeMillis());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String getTouTiaoAppId(Context context) {
        // The literal default is returned until a parse or update has stored tt_appid.
        return ConfigUtils.getString(context, "tt_appid", "YOUR_TT_APP_ID");
    }
}
