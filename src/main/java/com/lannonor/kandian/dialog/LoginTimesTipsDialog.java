/*
 * Shows a centred reminder of how many more consecutive sign-in days are left before a cash-out,
 * with that day count highlighted. setLoginTimes builds the text from the current user's signDay
 * and must run after customPanel has set tv_content. The single button only closes the dialog.
 */
package com.lannonor.kandian.dialog;

import android.content.Context;
import android.os.Build;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lannonor.kandian.R;
import com.lannonor.kandian.application.MyApplication;
import com.lannonor.kandian.utils.TextColorUtils;

/**
 * 连续签到提示框
 */
public class LoginTimesTipsDialog extends BaseDialog implements View.OnClickListener {

    private TextView tv_content;

    public LoginTimesTipsDialog(Context context) {
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1, false, R.color.translucent);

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
        // Outside taps do not close it, but the back key is not blocked here.
        setCancelableOnTouchMenuOutside(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected View customPanel() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.dialog_login_times_tips, null);
        view.findViewById(R.id.btn_right).setOnClickListener(this);
        tv_content = view.findViewById(R.id.tv_content);
        return view;
    }

    /**
     * residue = times - signDay. With times 7, signDay 3 and money 2, the text says 4 more days
     * lead to 2 yuan, and "4" is passed to highlightOnlyText to be coloured main_color. The
     * difference is not clamped, so a signDay above times gives a negative count.
     */
    public void setLoginTimes(int times, int money) {
        int residue = times - MyApplication.getInstance().getUserInfo().signDay;
        String content = "继续连续签到" + residue + "天，即可提现" + money + "元";
        SpannableString spannableString = TextColorUtils.highlightOnlyText(mContext.getResources().getColor(R.color.main_color), content, residue + "");
        tv_content.setText(spannableString);
    }

    @Override
    public void onClick(View v) {
        // btn_right is the only wired control, so any handled click just closes.
        dismiss();
    }
}
