/*
 * Shows a centred dialog that explains a permission, with the permission's name highlighted in
 * blue inside the message. The message is built from a format string, with the permission name as
 * its argument. The single button either calls onSettingClick or closes the dialog, and which one
 * depends on the label it shows at the moment. setButtonText changes that label.
 */
package com.lannonor.kandian.dialog;

import android.content.Context;
import android.os.Build;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lannonor.kandian.R;
import com.lannonor.kandian.utils.TextColorUtils;

/**
 * 权限提示对话框
 */
public class PackageUsageTipsDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Both views are set in customPanel, so setButtonText only works after that has run.
     */
    private TextView tv_content,btn_settings;
    private OnButtonClickListener onButtonClickListener;

    public PackageUsageTipsDialog(Context context, OnButtonClickListener onButtonClickListener) {
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER, WindowManager.LayoutParams.WRAP_CONTENT, 
        		WindowManager.LayoutParams.WRAP_CONTENT, 1, false, R.color.translucent);
        this.onButtonClickListener = onButtonClickListener;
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
    /**
     * Any label other than the dialog_button_settings string makes the button close the dialog on
     * its next tap instead of calling onSettingClick.
     */
    public void setButtonText(int resId){
        btn_settings.setText(resId);
    }
    @Override
    protected View customPanel() {
        View panelView = LayoutInflater.from(mContext).inflate(R.layout.dialog_package_usage_tips, null);
        tv_content = panelView.findViewById(R.id.tv_content);
        // The permission name is read on its own so that the same text can be put into the message
        // and then highlighted there.
        String permissionName = mContext.getResources().getString(R.string.package_usage_permission);
        String content = mContext.getResources().getString(R.string.dialog_content_package_usage, permissionName);
        // The blue highlight is applied to the part of the content that matches permissionName.
        SpannableString spannableString = TextColorUtils.highlightText(mContext.getResources().getColor(R.color.blue), content, permissionName);
        tv_content.setText(spannableString);
        btn_settings = panelView.findViewById(R.id.btn_settings);
        btn_settings.setOnClickListener(this);
        return panelView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_settings) {
            // With no listener, a tap does nothing at all, not even closing the dialog.
            if (onButtonClickListener != null){
                // The button's action is chosen by comparing its current label with the settings
                // string.
                if (btn_settings.getText().equals(mContext.getString(R.string.dialog_button_settings))){
                    // The dialog stays open here, so it is still showing when the user returns
                    // from settings.
                    onButtonClickListener.onSettingClick();//前往设置
                }else {
                    dismiss();
                }
            }
        }
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
    }

    /**
     * Single callback for the settings action.
     */
    public interface OnButtonClickListener {

        void onSettingClick();
    }
}
