/*
 * Service with no binding: onBind returns null, so it can be started but not bound.
 */
package com.lannonor.kandian.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 常驻服务（首页退出时停止）
 */
public class CoreService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
