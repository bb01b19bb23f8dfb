/*
 * Process-wide holder for the signed-in user, ad SDK setup and shared in-memory containers.
 * onCreate publishes the singleton, registers the activity tracker, restores the user from
 * persisted JSON and initialises the ad SDKs. setUserInfo and updateUserInfo write the user back
 * under the same "user_info" key that cleanUserInfo removes. The task map, download list, task
 * manager and stack helper are single instances returned by reference, so every caller shares and
 * mutates the same objects.
 */
package com.lannonor.kandian.application;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.lannonor.kandian.ads.AdSlotUtils;
import com.lannonor.kandian.ads.H5Browser;
import com.lannonor.kandian.model.TaskInfo;
import com.lannonor.kandian.model.UserInfo;
import com.lannonor.kandian.task.TaskManager;
import com.lannonor.kandian.utils.ConfigUtils;
import com.lannonor.kandian.utils.HASH;
import com.lannonor.kandian.utils.TaskStackHelper;
import com.lannonor.kandian.utils.UserCacheUtils;
import com.tencent.ep.shanhuad.adpublic.ShanHuAD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyApplication extends Application {

    /**
     * Set at the start of onCreate; getInstance returns null before the application object has
     * been created.
     */
    private static MyApplication instance;

    private UserInfo userInfo;
    private String channel;
    private final Map<Integer, TaskInfo> taskInfoMaps = new HashMap<>();
    private final List<String> downloadUrls = new ArrayList<>();
    private final TaskManager taskManager = new TaskManager();
    private final TaskStackHelper taskStackHelper = new TaskStackHelper();
    private TTAdManager ttAdManager;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(taskStackHelper);
        // 恢复已登录的用户
        userInfo = JSON.parseObject(ConfigUtils.getString(this, "user_info"), UserInfo.class);
        // A missing stored record or an empty stored token both mean logged out, so getUserInfo
        // never returns null after this point.
        if (userInfo == null || TextUtils.isEmpty(UserCacheUtils.getToken(this))) {
            cleanUserInfo();
        }
        // 广告：头条SDK、广告位配置更新、珊瑚SDK的浏览器
        ttAdManager = new TTAdManager(AdSlotUtils.getTouTiaoAppId(this));
        AdSlotUtils.update(this);
        ShanHuAD.init(this, new H5Browser());
    }

    public TTAdManager getTtAdManager() {
        return ttAdManager;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        // The argument must be non-null; a missing wechatInfo is filled in so later readers can
        // dereference it.
        if (userInfo.wechatInfo == null) {
            userInfo.wechatInfo = new UserInfo.WechatInfo();
        }
        this.userInfo = userInfo;
        updateUserInfo();
    }

    public void updateUserInfo() {
        ConfigUtils.setString(this, "user_info", JSON.toJSONString(userInfo));
    }

    public void cleanUserInfo() {
        userInfo = new UserInfo();
        userInfo.wechatInfo = new UserInfo.WechatInfo();
        // The in-memory user is replaced with an empty one, not set to null, while the persisted
        // copy is deleted.
        ConfigUtils.remove(this, "user_info");
    }

    /**
     * 应用签名证书的 md5
     */
    public String getSign() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures != null && info.signatures.length > 0) {
                // Hashes only the first signature; the method returns "" when there are no
                // signatures or the lookup throws.
                return HASH.md5(info.signatures[0].toCharsString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 渠道名, 来自 manifest 的 meta-data CHANNEL
     */
    public String getChannel() {
        if (channel == null) {
            // Set to "" before the lookup so an absent or failing CHANNEL entry is cached too, and
            // the package manager is queried only once.
            channel = "";
            try {
                android.os.Bundle meta = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
                if (meta != null && meta.getString("CHANNEL") != null) {
                    channel = meta.getString("CHANNEL");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return channel;
    }

    public Map<Integer, TaskInfo> getTaskInfoMaps() {
        return taskInfoMaps;
    }

    public List<String> getDownloadUrls() {
        return downloadUrls;
    }

    public TaskManager getTaskManager() {
        return taskManager;
    }

    public TaskStackHelper getTaskStackHelper() {
        return taskStackHelper;
    }
}
