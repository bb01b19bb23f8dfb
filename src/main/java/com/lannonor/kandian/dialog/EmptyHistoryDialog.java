/*
 * A centred two-button confirmation dialog on BaseDialog. A tap on either button records the view
 * and closes the dialog with the middle shrink animation. Once closed, onDismissed() calls the
 * listener method for the left or right button. Dismissal by the back key or a background tap
 * leaves the stored view null, so no callback runs.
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
 * 清空历史记录对话框
 */
public class EmptyHistoryDialog extends BaseDialog implements View.OnClickListener {

    /**
     * 左按钮
     */
    private TextView btn_left;

    /**
     * 右按钮
     */
    private TextView btn_right;

    /**
     * 点击按钮的View
     */
    private View view;

    /**
     * 左按钮、右按钮的点击事件
     */
    private OnButtonClickListener onButtonClickListener;

    public EmptyHistoryDialog(Context context, OnButtonClickListener onButtonClickListener) {
        // Anim type 1 means the middle animations, with wrap-content size at the centre and the
        // translucent resource colouring the background view.
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1, false, R.color.translucent);
        this.onButtonClickListener = onButtonClickListener;
        // Overrides the base status bar setup: the bar becomes transparent and root_layout stops
        // fitting system windows.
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

    @Override
    protected View customPanel() {
        // Runs inside the base constructor, so only mContext is usable here and the listener field
        // is still unset.
        LinearLayout view = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_empty_history, null);
        btn_left = (TextView) view.findViewById(R.id.btn_left);
        btn_right = (TextView) view.findViewById(R.id.btn_right);
        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The click is acted on in onDismissed(), after the close animation. A tap made while the
        // dialog is still opening is deferred by BaseDialog, not lost.
        this.view = v;
        dismiss();
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();

        // The listener is used without a null check, which requires a non-null listener whenever a
        // button is tapped.
        if (null != view) {
            if (R.id.btn_left == view.getId()) {
                onButtonClickListener.onLeftButtonClick();
            } else if (R.id.btn_right == view.getId()) {
                onButtonClickListener.onRightButtonClick();
            }
        }

        // Cleared so that a later dismissal through other paths does not re-run the last choice.
        view = null;
    }

    public interface OnButtonClickListener {
        public void onLeftButtonClick();

        public void onRightButtonClick();
    }

}
