/*
 * Once registered for activity lifecycle callbacks, keeps a list of created activities that are
 * not yet destroyed, plus the last resumed one; cleanAll finishes every tracked activity except
 * that one.
 */
package com.lannonor.kandian.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的页面; 回到首页时关闭首页以外留下的页面
 */
public class TaskStackHelper implements Application.ActivityLifecycleCallbacks {

    private final List<Activity> activities = new ArrayList<>();
    private Activity resumed;

    public void cleanAll() {
        // Iterates over a copy because finishing can lead to onActivityDestroyed removing entries
        // from the list.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity != resumed) {
                activity.finish();
            }
        }
        // Clearing also drops the resumed activity from tracking, so a later cleanAll will not
        // include it.
        activities.clear();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
