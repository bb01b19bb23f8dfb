/*
 * A bottom sheet on BaseDialog with three font-size options, small, middle and large, stored
 * through FontSizeUtils as 0, 1 and 2. customPanel() highlights the stored size when the dialog is
 * built. A tap records the view and closes the dialog. After the close animation, onDismissed()
 * moves the highlight, saves the new size and notifies the optional listener.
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
import com.lannonor.kandian.utils.FontSizeUtils;

/**
 * 字号设置对话框
 */
public class FontSizeDialog extends BaseDialog implements View.OnClickListener {

    /**
     * 字号：小
     */
    private TextView tv_font_small;

    /**
     * 字号：中
     */
    private TextView tv_font_middle;

    /**
     * 字号：大
     */
    private TextView tv_font_large;

    /**
     * 点击按钮的View
     */
    private View view;

    /**
     * May be null, since every notification checks it first.
     */
    private OnFontSizeChangeListener onFontSizeChangeListener;

    public FontSizeDialog(Context context, OnFontSizeChangeListener onFontSizeChangeListener) {
        // Gravity BOTTOM, full width and wrap-content height, with anim type 0 (BOTTOM) so the
        // panel grows from and shrinks to the bottom.
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.BOTTOM, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0, false, R.color.translucent);
        this.onFontSizeChangeListener = onFontSizeChangeListener;
        // Same status bar override as the other dialogs: a transparent bar and a root_layout that
        // is not inset by system windows.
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
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_font_size, null);
        tv_font_small = (TextView) view.findViewById(R.id.tv_font_small);
        tv_font_middle = (TextView) view.findViewById(R.id.tv_font_middle);
        tv_font_large = (TextView) view.findViewById(R.id.tv_font_large);
        tv_font_small.setOnClickListener(this);
        tv_font_middle.setOnClickListener(this);
        tv_font_large.setOnClickListener(this);
        // 字号：0 小，1 中，2 大
        int currentTextSize = FontSizeUtils.getFontSize(mContext);
        // The stored size is read once, during the base constructor, so the highlight reflects the
        // value at creation time. A value other than 0, 1 or 2 leaves no option selected.
        if(currentTextSize == 0){
            tv_font_small.setSelected(true);
        } else if(currentTextSize == 1){
            tv_font_middle.setSelected(true);
        }else if(currentTextSize == 2){
            tv_font_large.setSelected(true);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Kept for onDismissed(); the new size is applied only after the close animation ends.
        this.view = v;
        dismiss();
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();

        // The stored view is null when the dialog was closed by a background tap or the back key,
        // so nothing is saved. For example, tapping tv_font_large selects only that option, stores
        // 2 and then notifies the listener.
        if (null != view) {
            if (R.id.tv_font_small == view.getId()) {
                tv_font_small.setSelected(true);
                tv_font_middle.setSelected(false);
                tv_font_large.setSelected(false);
                FontSizeUtils.setFontSize(mContext, 0);
                // Tapping the size that is already selected still saves it again and notifies the
                // listener.
                if(null != onFontSizeChangeListener){
                    onFontSizeChangeListener.onFontSizeChange();
                }
            } else if (R.id.tv_font_middle == view.getId()) {
                tv_font_small.setSelected(false);
                tv_font_middle.setSelected(true);
                tv_font_large.setSelected(false);
                FontSizeUtils.setFontSize(mContext, 1);
                if(null != onFontSizeChangeListener){
                    onFontSizeChangeListener.onFontSizeChange();
                }
            } else if (R.id.tv_font_large == view.getId()) {
                tv_font_small.setSelected(false);
                tv_font_middle.setSelected(false);
                tv_font_large.setSelected(true);
                FontSizeUtils.setFontSize(mContext, 2);
                if(null != onFontSizeChangeListener){
                    onFontSizeChangeListener.onFontSizeChange();
                }
            }
        }
        // Reset so that a later close without a tap does not apply this size again.
        view = null;
    }

    public interface OnFontSizeChangeListener{
        public void onFontSizeChange();
    }

}
