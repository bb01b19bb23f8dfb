/*
 * Centred, translucent dialog that promotes one app. Touching outside or the close icon dismisses
 * it. Tapping the content area runs the same click routing as elsewhere and then closes.
 * setBaoBeiAdInfo must be called before the content is tapped, which the static show does.
 */
package com.lannonor.kandian.ads;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.lannonor.kandian.R;
import com.lannonor.kandian.dialog.BaseDialog;

public class BaoBeiChaPingDialog extends BaseDialog implements View.OnClickListener {

    public static void show(Context mContext, BaoBeiAdInfo baoBeiAdInfo) {
        BaoBeiChaPingDialog dialog = new BaoBeiChaPingDialog(mContext);
        dialog.setBaoBeiAdInfo(baoBeiAdInfo);
        dialog.show();
    }

    private BaoBeiAdInfo baoBeiAdInfo;

    public void setBaoBeiAdInfo(BaoBeiAdInfo baoBeiAdInfo) {
        this.baoBeiAdInfo = baoBeiAdInfo;
    }

    public BaoBeiChaPingDialog(Context context) {
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1, false, R.color.translucent);
        // On API 21 and above the window lays out behind the status bar. The status bar colour is
        // set to translucent, and root_layout stops reserving space for system windows, so the
        // dialog content is not pushed down.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(mContext.getResources().getColor(R.color.translucent));

            View decorChildView = findViewById(R.id.root_layout);
            if (decorChildView != null) {
                decorChildView.setFitsSystemWindows(false);
            }
        }
        setCancelableOnTouchMenuOutside(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected View customPanel() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_baobei_chaping, null);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        view.findViewById(R.id.content_layout).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;

            case R.id.content_layout:
                // baoBeiAdInfo is read here, so it must already have been set.
                BaoBeiAdUtils.click(mContext, baoBeiAdInfo);
                dismiss();
                break;
        }
    }
}
