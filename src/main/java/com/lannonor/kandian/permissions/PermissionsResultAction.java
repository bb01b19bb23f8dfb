/*
 * Callback pair for a permission request: either granted, or the first denied permission.
 */
package com.lannonor.kandian.permissions;

/**
 * 权限申请结果回调
 */
public abstract class PermissionsResultAction {

    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
