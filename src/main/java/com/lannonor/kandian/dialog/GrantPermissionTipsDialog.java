/*
 * Shows a consent prompt that cannot be cancelled and closes only through its OK or close control,
 * and OK works only once the agreement checkbox is ticked. Tapping either underlined link opens
 * WebViewActivity with url and title extras and leaves the prompt up. A closing click is stored in
 * view before dismiss(), and onDismissed then turns it into onOkClick or onCloseClick on the
 * listener passed to the constructor.
 */
package com.lannonor.kandian.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lannonor.kandian.R;
import com.lannonor.kandian.activity.WebViewActivity;
import com.lannonor.kandian.utils.ToastUtils;

/**
 * 申请权限的提示框。
 */
public class GrantPermissionTipsDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Control that closed the dialog; set in onClick just before dismiss() and read, then reset to
     * null, in onDismissed, so a dismissal without a stored click calls no listener.
     */
    private View view;

    private OnButtonClickListener onButtonClickListener;

    private CheckBox cb_checked;

    public GrantPermissionTipsDialog(Context context, OnButtonClickListener onButtonClickListener) {
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1, false, R.color.translucent);
        this.onButtonClickListener = onButtonClickListener;

        // On API 21 and up the window is laid out behind a transparent status bar, and root_layout
        // stops fitting system windows so its content gets no top inset; every dialog in this
        // package repeats this block.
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
        // Together these leave the dialog's own controls as the only way out: outside taps and the
        // back key do not close it.
        setCancelableOnTouchMenuOutside(false);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected View customPanel() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.dialog_grant_permissiton_tips, null);

        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        view.findViewById(R.id.iv_close).setOnClickListener(this);

        cb_checked = view.findViewById(R.id.cb_checked);

        TextView tv_agreement = view.findViewById(R.id.tv_agreement);
        TextView tv_privacy = view.findViewById(R.id.tv_privacy);

        tv_agreement.setOnClickListener(this);
        // Paint.setFlags replaces the whole flag set and drops anti-aliasing, so anti-aliasing is
        // turned back on right after.
        tv_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tv_agreement.getPaint().setAntiAlias(true);

        tv_privacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tv_privacy.getPaint().setAntiAlias(true);
        tv_privacy.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_ok:
                // With the checkbox unticked the dialog stays open and only a toast appears, so
                // onOkClick can fire only after agreement.
                if (cb_checked.isChecked()) {
                    this.view = v;
                    dismiss();
                } else {
                    ToastUtils.show(mContext, "请阅读并点击同意下方的用户协议");
                }
                break;
            case R.id.tv_agreement:
                // The link cases do not dismiss, so the user comes back from WebViewActivity to
                // the same prompt.
                Intent intent_agreement = new Intent(mContext, WebViewActivity.class);
                intent_agreement.putExtra("url", "http://www.site.example/user_ybkd.html");
                intent_agreement.putExtra("title", "用户协议");
                mContext.startActivity(intent_agreement);
                break;

            case R.id.tv_privacy:
                Intent intent_privacy = new Intent(mContext, WebViewActivity.class);
                intent_privacy.putExtra("url", "http://www.site.example/privacy_ybkd.html");
                intent_privacy.putExtra("title", "隐私政策");
                mContext.startActivity(intent_privacy);
                break;
            // Reached by iv_close, the only other wired control; it closes without checking the
            // checkbox.
            default:
                this.view = v;
                dismiss();
                break;
        }

    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
        if (view != null) {
            // Only btn_ok and iv_close map to callbacks.
            if (R.id.btn_ok == view.getId()) {
                onButtonClickListener.onOkClick();
            } else if (R.id.iv_close == view.getId()) {
                onButtonClickListener.onCloseClick();
            }
        }
        view = null;
    }


    public interface OnButtonClickListener {
        public void onOkClick();

        public void onCloseClick();
    }
}
