/*
 * Base activity that exposes itself as mContext and mActivity and calls initViewAndEvent right
 * after a layout resource is set, so subclasses can look up their views there.
 */
package com.lannonor.kandian.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

public abstract class BaseFragmentActivity extends FragmentActivity {

    protected String TAG = getClass().getSimpleName();
    protected Context mContext = this;
    protected Activity mActivity = this;

    /**
     * 布局设置后初始化控件和事件
     */
    public abstract void initViewAndEvent();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initViewAndEvent();
    }
}
