/*
 * Presents a full-width bottom sheet of share targets and reports the chosen one as an int code.
 * onClick stores whichever control was tapped and dismisses; onDismissed maps that control's id to
 * a code, calls onShareClick and clears the stored view. tv_cancel, and any dismissal without a
 * tap, close the sheet with no callback.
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

import com.lannonor.kandian.R;

public class InvitationShareDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Tapped control, held only between onClick and onDismissed.
     */
    private View view;

    private OnShareClickListener onShareClickListener;


    public InvitationShareDialog(Context context, OnShareClickListener onShareClickListener) {
        // Gravity.BOTTOM with MATCH_PARENT width anchors the panel across the bottom edge of the
        // screen.
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0, false, R.color.translucent);
        this.onShareClickListener = onShareClickListener;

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
        View view = inflater.inflate(R.layout.dialog_invitation_share, null);

        view.findViewById(R.id.ll_share_to_wechat_community).setOnClickListener(this);
        view.findViewById(R.id.ll_share_to_wechat_friend).setOnClickListener(this);
        view.findViewById(R.id.ll_share_to_qq_friend).setOnClickListener(this);
        view.findViewById(R.id.ll_share_to_qq_zone).setOnClickListener(this);
        view.findViewById(R.id.ll_share_copy_link).setOnClickListener(this);
        view.findViewById(R.id.ll_share_qrcode).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Every wired control, tv_cancel included, takes this path; the choice is resolved only
        // after dismissal.
        view = v;
        dismiss();
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
        if (view != null) {
            // Codes follow the interface comment rather than the panel order: ll_share_to_qq_zone
            // yields 3 and ll_share_to_qq_friend yields 4, while copy link gives 7 and the QR code
            // 6; no control yields 5.
            if (R.id.ll_share_to_wechat_community == view.getId()) {
                onShareClickListener.onShareClick(1);
            } else if (R.id.ll_share_to_wechat_friend == view.getId()) {
                onShareClickListener.onShareClick(2);
            } else if (R.id.ll_share_to_qq_zone == view.getId()) {
                onShareClickListener.onShareClick(3);
            } else if (R.id.ll_share_to_qq_friend == view.getId()) {
                onShareClickListener.onShareClick(4);
            } else if (R.id.ll_share_copy_link == view.getId()) {
                onShareClickListener.onShareClick(7);
            } else if (R.id.ll_share_qrcode == view.getId()) {
                onShareClickListener.onShareClick(6);
            }
        }
        view = null;
    }

    public interface OnShareClickListener {
        //1 微信朋友圈，2 微信好友 3QQ空间 4QQ好友 6二维码 7复制链接
        public void onShareClick(int shareType);
    }
}
