/*
 * Shows a centred, wrap-content dialog with a message line and a gold-income line, and closes
 * itself two seconds after it is shown. It closes by posting a delayed message to its own handler.
 * When the dialog is dismissed, that pending message is removed so it can't call dismiss() again.
 */
package com.lannonor.kandian.dialog;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lannonor.kandian.R;

public class TaskCompleteDialog extends BaseDialog {

    private TextView tv_message;
    private TextView tv_gold;

    /**
     * A Handler built with no arguments is bound to the looper of the thread that constructs the
     * dialog, so dismiss() runs there. Every message it receives dismisses the dialog, whatever
     * its what value.
     */
    private Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismiss();
        }
    };

    public TaskCompleteDialog(Context context) {
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1, false, R.color.translucent);
        // From Lollipop on, the translucent status flag is cleared and the window draws the status
        // bar itself in a transparent colour, laid out full screen so content can sit behind the
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(mContext.getResources().getColor(R.color.transparent));
            // Looked up after the base constructor has run, and null-checked because the layout
            // may not contain this id.
            View contentView = findViewById(R.id.root_layout);
            if (contentView != null) {
                contentView.setFitsSystemWindows(false);
            }
        }
    }

    /**
     * tv_message is only assigned in customPanel(), so calling this before that has run throws a
     * NullPointerException.
     */
    public void setMessage(SpannableString content) {
        tv_message.setText(content);
    }

    /**
     * The gold text is passed as the format argument of the add_income string resource. tv_gold
     * has the same customPanel() precondition as setMessage.
     */
    public void setGold(String gold) {
        tv_gold.setText(mContext.getString(R.string.add_income, gold));
    }

    @Override
    protected View customPanel() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_task_complete, null);
        tv_message = view.findViewById(R.id.tv_message);
        tv_gold = view.findViewById(R.id.tv_gold);
        return view;
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
        // Drops any pending what=0 message posted by show(), so a dialog already closed by hand is
        // not dismissed again.
        dismissHandler.removeMessages(0);
    }

    @Override
    public void show() {
        super.show();
        // Schedules the automatic close 2000 ms after showing.
        dismissHandler.sendEmptyMessageDelayed(0, 2000);
    }
}
