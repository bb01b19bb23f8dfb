/*
 * Two-button confirmation dialog for logging out. Either button records itself and dismisses;
 * onDismissed then calls onLeftButtonClick or onRightButtonClick, so listener code runs after the
 * dialog has closed. The stored view is cleared after every dismissal, so closing by other means
 * triggers neither callback.
 */
package com.lannonor.kandian.dialog;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannonor.kandian.R;

/**
 * 退出登录
 */
public class LogoutDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Button that closed the dialog, set in onClick and consumed in onDismissed.
     */
    private View view;


    private OnButtonClickListener onButtonClickListener;

    private TextView btn_left, btn_right;

    /**
     * No cancel settings are changed here, so outside touches and the back key keep the defaults
     * of BaseDialog and Dialog.
     */
    public LogoutDialog(Context context, OnButtonClickListener onButtonClickListener) {
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1, false, R.color.translucent);
        this.onButtonClickListener = onButtonClickListener;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(mContext.getResources().getColor(R.color.transparent));

            View contentView = this.findViewById(R.id.root_layout);
            if (contentView != null) {
                contentView.setFitsSystemWindows(false);
            }
        }
    }

    @Override
    protected View customPanel() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The root element of dialog_logout must be a LinearLayout, or this cast throws
        // ClassCastException.
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_logout, null);

        btn_left = layout.findViewById(R.id.btn_left);
        btn_right = layout.findViewById(R.id.btn_right);
        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);
        return layout;
    }

    @Override
    public void onClick(View v) {
        view = v;
        dismiss();
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
        if (view != null) {
            if (R.id.btn_left == view.getId()) {
                onButtonClickListener.onLeftButtonClick();
            } else if (R.id.btn_right == view.getId()) {
                onButtonClickListener.onRightButtonClick();
            }
        }
        view = null;
    }


    public interface OnButtonClickListener {
        public void onLeftButtonClick();

        public void onRightButtonClick();
    }
}
