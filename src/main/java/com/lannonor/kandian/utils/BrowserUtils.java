/*
 * Builds an intent that opens a URL in a browser, preferring an installed app whose package
 * appears in browserPackages. getBrowserIntent asks the package manager which activities handle a
 * generic browsable http view. It targets the first listed package in query order, otherwise the
 * first resolved activity, otherwise an implicit intent. openBrowser may add user parameters to
 * the URL for a logged-in user before launching.
 */
package com.lannonor.kandian.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.lannonor.kandian.application.MyApplication;
import com.lannonor.kandian.http.BaseJsonUtils;

import java.util.List;

public class BrowserUtils {
    /**
     * Matched by exact package name in inBrowserList; the order here does not matter, because the
     * query result's order decides which matching app is chosen.
     */
    public static String[] browserPackages = {
            "com.android.browser",
            "com.oupeng.browser",
            "com.qihoo.browser",
            "com.qihoo.androidbrowser",
            "com.tencent.mtt",
            "cn.miren.browser",
            "com.UCMobile",
            "com.UCMobile.intl",
            "com.uc.browser",
            "com.android.chrome",
            "com.apc.browser",
            "com.baidu.browser.apps",
            "com.browser2345",
            "com.cplatform.android.cmsurfclient",
            "com.dolphin.browser.xf",
            "com.feisuweb.browser",
            "com.huohoubrowser",
            "com.ijinshan.browser",
            "com.ijinshan.browser_fast",
            "com.iuumobile.browser",
            "com.layar",
            "com.mx.browser",
            "com.mx.browser.free.mx200000006760",
            "com.ninesky.browsercn",
            "com.opera.browser.beta",
            "com.oupeng.mini.android",
            "com.opera.mini.android",
            "com.skyfire.browser",
            "com.solo.browser",
            "com.tiantianmini.android.browser",
            "com.wuzhoubrowser",
            "com.yuedong.browser",
            "mixiaba.com.Browser",
            "org.mozilla.firefox",
            "sogou.mobile.explorer",
            "com.roboo.explorer",
            "com.baidu.browser.apps",
    };

    public static Intent getBrowserIntent(Context mContext, String url) {
        // An empty or null URL yields null, which callers must handle.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(Uri.parse("http://"), null);

        List<ResolveInfo> resolveInfos = mContext.getPackageManager().
                queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);

        if (resolveInfos.size() > 0) {
            for (int i = 0; i < resolveInfos.size(); i++) {
                ActivityInfo act = resolveInfos.get(i).activityInfo;
                String packageName = act.packageName;
                if (inBrowserList(packageName)) {
                    String className = act.name;
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // FLAG_ACTIVITY_NEW_TASK lets the intent start from a non-activity context.
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    browserIntent.setClassName(packageName, className);
                    return browserIntent;
                }
            }
            // No resolved package is listed, so the first activity the query returned is used.
            ActivityInfo act = resolveInfos.get(0).activityInfo;
            String packageName = act.packageName;
            String className = act.name;
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            browserIntent.setClassName(packageName, className);
            return browserIntent;
        } else {
            // Nothing resolved, so the system picks a handler when the activity starts.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return browserIntent;
        }
    }

    public static boolean inBrowserList(String packageName) {
        for (int i = 0; i < browserPackages.length; i++) {
            if (packageName.equals(browserPackages[i])) {
                return true;
            }
        }
        return false;
    }

    public static void openBrowser(Context mContext, String url) {
        // For a logged-in user, a URL that does not already contain user_id goes through
        // BaseJsonUtils.fixUrlWhitImei; otherwise it is used as is. url must be non-null, since
        // contains is called on it when logged in.
        String newUrl = MyApplication.getInstance().getUserInfo().isLogin && !url.contains("user_id") ? BaseJsonUtils.fixUrlWhitImei(mContext, url) : url;
        mContext.startActivity(BrowserUtils.getBrowserIntent(mContext, newUrl));
    }
}
