/*
 * Singleton that asks the system only for permissions not yet granted and keeps the waiting
 * callbacks until the results are forwarded. All pending actions share one outcome and are cleared
 * together.
 */
package com.lannonor.kandian.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态权限申请：只申请尚未授予的权限，结果由Activity的onRequestPermissionsResult转交回来
 */
public class PermissionsManager {

    private static PermissionsManager instance;
    private final List<PermissionsResultAction> pendingActions = new ArrayList<>();

    public static synchronized PermissionsManager getInstance() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    public synchronized void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions, PermissionsResultAction action) {
        List<String> needed = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                needed.add(permission);
            }
        }
        // When everything is already granted, onGranted runs synchronously and the action is never
        // queued.
        if (needed.isEmpty()) {
            action.onGranted();
            return;
        }
        pendingActions.add(action);
        // Request code 1 is used for every request, and notifyPermissionsChange does not check it.
        ActivityCompat.requestPermissions(activity, needed.toArray(new String[0]), 1);
    }

    public synchronized void notifyPermissionsChange(String[] permissions, int[] results) {
        String denied = null;
        // Finds the first denied permission. For permissions [CAMERA, STORAGE] with results
        // [granted, denied], every pending action gets onDenied(STORAGE). Empty arrays count as
        // granted.
        for (int i = 0; i < permissions.length && i < results.length; i++) {
            if (results[i] != PackageManager.PERMISSION_GRANTED) {
                denied = permissions[i];
                break;
            }
        }
        for (PermissionsResultAction action : pendingActions) {
            if (denied == null) {
                action.onGranted();
            } else {
                action.onDenied(denied);
            }
        }
        pendingActions.clear();
    }
}
