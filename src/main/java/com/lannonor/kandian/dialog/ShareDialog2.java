/*
 * Shows a full-width sheet at the bottom of the screen, with share targets and reading options
 * (report, font, night mode) plus cancel. It uses ShareDialog's listener type. customPanel starts
 * two animators that keep two mark icons bobbing without end, and onDismissed cancels them. Any
 * tap closes the sheet.
 */
package com.lannonor.kandian.dialog;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lannonor.kandian.R;
import com.lannonor.kandian.utils.DPUtils;

/**
 * 微信等分享框
 */
public class ShareDialog2 extends BaseDialog implements View.OnClickListener {

    private View view;
    /**
     * Uses ShareDialog's callback type, so both sheets can share one handler.
     */
    private ShareDialog.OnShareClickListener onShareClickListener;
    /**
     * Kept as fields so that onDismissed can stop them; with INFINITE repeat they would not stop
     * on their own.
     */
    private ObjectAnimator markAnimator1, markAnimator2;

    public ShareDialog2(Context context, ShareDialog.OnShareClickListener onShareClickListener) {
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.BOTTOM, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, 0, false, R.color.translucent);
        this.onShareClickListener = onShareClickListener;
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
        // Nine clickable items go to one onClick, and every one of them closes the sheet.
        View panelView = LayoutInflater.from(mContext).inflate(R.layout.dialog_share_2, null);
        panelView.findViewById(R.id.ll_share_to_wechat_community).setOnClickListener(this);
        panelView.findViewById(R.id.ll_share_to_wechat_friend).setOnClickListener(this);
        panelView.findViewById(R.id.ll_share_to_qq_friend).setOnClickListener(this);
        panelView.findViewById(R.id.ll_share_to_qq_zone).setOnClickListener(this);
        panelView.findViewById(R.id.ll_share_copy_link).setOnClickListener(this);
        panelView.findViewById(R.id.ll_share_report).setOnClickListener(this);
        panelView.findViewById(R.id.ll_share_font).setOnClickListener(this);
        panelView.findViewById(R.id.ll_share_nightmodel).setOnClickListener(this);
        panelView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        ImageView markView1 = panelView.findViewById(R.id.iv_mark_1);
        ImageView markView2 = panelView.findViewById(R.id.iv_mark_2);
        // Each mark moves up by 2 dp over 200 ms, then jumps back and repeats until the dialog is
        // dismissed. The first run starts after a 200 ms delay.
        markAnimator1 = ObjectAnimator.ofPropertyValuesHolder(markView1, PropertyValuesHolder.ofFloat("translationY", 0, DPUtils.dip2px(mContext,-2)));
        markAnimator1.setDuration(200);
        markAnimator1.setStartDelay(200);
        markAnimator1.setRepeatCount(ObjectAnimator.INFINITE);
        markAnimator1.setRepeatMode(ObjectAnimator.RESTART);
        markAnimator1.start();
        // Same values as markAnimator1, so both marks move in step.
        markAnimator2 = ObjectAnimator.ofPropertyValuesHolder(markView2, PropertyValuesHolder.ofFloat("translationY", 0, DPUtils.dip2px(mContext,-2)));
        markAnimator2.setDuration(200);
        markAnimator2.setStartDelay(200);
        markAnimator2.setRepeatCount(ObjectAnimator.INFINITE);
        markAnimator2.setRepeatMode(ObjectAnimator.RESTART);
        markAnimator2.start();
        return panelView;
    }

    @Override
    public void onClick(View v) {
        // Each tap closes the sheet, whichever item was tapped.
        dismiss();
        view = v;
    }

    @Override
    protected void onDismissed() {
        // Relies on customPanel having created both animators; otherwise the cancel calls below
        // would hit null fields.
        super.onDismissed();
        view = null;
        // cancel() stops each animator at its current translation.
        markAnimator1.cancel();
        markAnimator2.cancel();
    }

}
