/*
 * Shows a red-packet popup whose background and dismissal depend on whether the user is new.
 * setNewUser picks the background and, for a new user, stops outside taps from closing it; it
 * needs iv_hongbao from customPanel, so it must be called after construction. A tap stores the
 * control and dismisses, and onDismissed calls onOkClick only when a new user tapped the packet.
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
import android.widget.ImageView;

import com.lannonor.kandian.R;

/**
 * 新用户红包弹框
 */
public class NewUserHongBaoDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Control that closed the dialog, set in onClick and cleared in onDismissed.
     */
    private View view;

    private OnButtonClickListener onButtonClickListener;

    private ImageView iv_hongbao;

    /**
     * Defaults to false, so without a call to setNewUser no tap ever reaches onOkClick.
     */
    private boolean newUser;

    public NewUserHongBaoDialog(Context context, OnButtonClickListener onButtonClickListener) {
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

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
        iv_hongbao.setBackgroundResource(newUser ? R.drawable.hongbao_bg_01 : R.drawable.hongbao_bg_02);
        // New users can close the popup only through its two controls, while other users may also
        // tap outside.
        if (newUser) {
            setCancelableOnTouchMenuOutside(false);
            setCanceledOnTouchOutside(false);
        } else {
            setCancelableOnTouchMenuOutside(true);
            setCanceledOnTouchOutside(true);
        }
    }

    @Override
    protected View customPanel() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.dialog_newuser_hongbao, null);


        view.findViewById(R.id.iv_close).setOnClickListener(this);
        iv_hongbao = view.findViewById(R.id.iv_hongbao);
        iv_hongbao.setOnClickListener(this);

        return view;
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
            // Tapping the packet as a returning user, or tapping iv_close, closes the popup with
            // no callback.
            if (R.id.iv_hongbao == view.getId() && newUser) {
                onButtonClickListener.onOkClick();
            }
        }
        view = null;
    }


    public interface OnButtonClickListener {
        public void onOkClick();
    }
}
