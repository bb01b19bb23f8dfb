/*
 * Shows a full-width sheet at the bottom of the screen, with share targets and a cancel button.
 * Every tap stores the tapped view and dismisses the sheet, and onDismissed clears that view
 * again.
 */
package com.lannonor.kandian.dialog;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lannonor.kandian.R;

/**
 * 微信等分享框
 */
public class ShareDialog extends BaseDialog implements View.OnClickListener {

    /**
     * The tapped item, kept from onClick until onDismissed clears it.
     */
    private View view;
    private OnShareClickListener onShareClickListener;

    /**
     * Gravity BOTTOM with MATCH_PARENT width lays the dialog across the bottom edge of the screen,
     * unlike the centred dialogs.
     */
    public ShareDialog(Context context, OnShareClickListener onShareClickListener) {
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.BOTTOM, WindowManager.LayoutParams.MATCH_PARENT,
                 WindowManager.LayoutParams.WRAP_CONTENT, 0, false, R.color.translucent);
        this.onShareClickListener = onShareClickListener;
        // From Lollipop on, the status bar turns transparent so the dimmed background extends
        // under it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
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
        // All seven clickable items, cancel included, use the same onClick.
        View panelView = LayoutInflater.from(mContext).inflate(R.layout.dialog_share, null);
        panelView.findViewById(R.id.ll_share_to_wechat_community).setOnClickListener(this);
        panelView.findViewById(R.id.ll_share_to_wechat_friend).setOnClickListener(this);
        panelView.findViewById(R.id.ll_share_more).setOnClickListener(this);
        panelView.findViewById(R.id.ll_share_to_qq_friend).setOnClickListener(this);
        panelView.findViewById(R.id.ll_share_to_qq_zone).setOnClickListener(this);
        panelView.findViewById(R.id.ll_share_copy_link).setOnClickListener(this);
        panelView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        return panelView;
    }

    @Override
    public void onClick(View v) {
        // Stored before dismiss() so that it can still be read once the dialog has closed.
        view = v;
        dismiss();
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
        // Reset so that a later dismissal does not see an old tap.
        view = null;
    }


    /**
     * The share type is an int code; ShareDialog2 uses this same interface.
     */
    public interface OnShareClickListener {
        /**
         * 分享按钮被点击
         */
        void onShareClick(int shareType);
    }
}
