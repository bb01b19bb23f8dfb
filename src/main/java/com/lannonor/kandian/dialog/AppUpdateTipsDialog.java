/*
 * Shows a centred update prompt on BaseDialog, with a message text and one update button; the
 * caller sets the label, the enabled state and whether the dialog can be cancelled. A tap on the
 * button calls onUpdateClick() and disables the button. The dialog stays open, so closing it is
 * left to the caller.
 */
package com.lannonor.kandian.dialog;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannonor.kandian.R;

/**
 * 应用版本更新提示Dialog
 */
public class AppUpdateTipsDialog extends BaseDialog implements View.OnClickListener {


    /**
     * 更新按钮
     */
    private TextView btn_update;

    /**
     * 内容
     */
    private TextView tv_content;

    /**
     * 更新按钮点击事件
     */
    private OnButtonClickListener onButtonClickListener;

    public AppUpdateTipsDialog(Context context, OnButtonClickListener onButtonClickListener) {
        // Gravity CENTER, wrap-content size, anim type 1 (MIDDLE: grow and shrink from the
        // middle), not transparent, with the translucent resource as the background colour.
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1, false, R.color.translucent);
        this.onButtonClickListener = onButtonClickListener;
        // Two outside-close paths are turned off here: taps on BaseDialog's background view, and
        // the platform's own outside-touch cancel.
        setCancelableOnTouchMenuOutside(false);
        setCanceledOnTouchOutside(false);
        // Repeats BaseDialog's Lollipop window setup with a transparent status bar, and sets
        // root_layout not to fit system windows, so the layout is not inset below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(mContext.getResources().getColor(R.color.transparent));

            View contentView = findViewById(R.id.root_layout);
            if (null != contentView) {
                contentView.setFitsSystemWindows(false);
            }
        }
    }

    /**
     * btn_update and tv_content are bound by customPanel() inside the base constructor, so these
     * setters work as soon as the object exists.
     */
    public void setButton(String text) {
        btn_update.setText(text);
    }

    public void setButtonEnable(boolean enable) {
        btn_update.setEnabled(enable);
    }

    public void setUpdateMessage(String message) {
        tv_content.setText(message);
    }


    /**
     * Passing true blocks the back key and other Dialog.cancel() paths.
     */
    public void setForceUpdate(boolean forceUpdate) {
        if (forceUpdate) {
            setCancelable(false);
        } else {
            setCancelable(true);
        }
    }

    @Override
    protected View customPanel() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_app_update_tips, null);
        tv_content = (TextView) view.findViewById(R.id.tv_content);
        btn_update = (TextView) view.findViewById(R.id.btn_update);
        btn_update.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_update) {
            if (null != onButtonClickListener) {
                onButtonClickListener.onUpdateClick();
                // Disabling the button stops repeated taps from calling onUpdateClick() again
                // until setButtonEnable(true) is called. With a null listener a tap does nothing.
                btn_update.setEnabled(false);
            }
        }
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
    }

    public interface OnButtonClickListener {

        public void onUpdateClick();
    }

}
