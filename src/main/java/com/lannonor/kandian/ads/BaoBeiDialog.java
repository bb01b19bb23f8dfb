/*
 * Confirmation dialog asking whether to download a promoted app. It shows the app's icon, title
 * and description, and on the download button passes the app to BaoBeiAdUtils.downloadAd before
 * closing. Unlike the interstitial dialog, outside touches do not dismiss it, so the user must
 * choose cancel or download.
 */
package com.lannonor.kandian.ads;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lannonor.kandian.R;
import com.lannonor.kandian.dialog.BaseDialog;

public class BaoBeiDialog extends BaseDialog implements View.OnClickListener {

    private ImageView iv_icon;
    private TextView tv_desc;
    private TextView tv_title;

    public static void show(Context mContext, BaoBeiAdInfo baoBeiAdInfo) {
        BaoBeiDialog baoBeiDialog = new BaoBeiDialog(mContext);
        baoBeiDialog.setAdInfo(baoBeiAdInfo);
        baoBeiDialog.show();
    }

    private BaoBeiAdInfo baoBeiAdInfo;

    public BaoBeiDialog(Context context) {
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1, false, R.color.translucent);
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
        // Both outside-touch paths are disabled, so only the two buttons close the dialog.
        setCancelableOnTouchMenuOutside(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected View customPanel() {
        // The view fields are assigned here. setAdInfo uses them, so this must have run before
        // setAdInfo is called.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_baobei, null);
        iv_icon = view.findViewById(R.id.iv_icon);
        iv_icon.setOnClickListener(this);
        tv_desc = view.findViewById(R.id.tv_desc);
        tv_title = view.findViewById(R.id.tv_title);

        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_download).setOnClickListener(this);
        return view;
    }

    /**
     * A non-empty icon URL is loaded with Glide. Otherwise the local iconRes is used, and an unset
     * iconRes of 0 is passed as is. Title and description are copied directly.
     */
    private void setAdInfo(BaoBeiAdInfo adInfo) {
        baoBeiAdInfo = adInfo;
        if (!TextUtils.isEmpty(adInfo.icon)) {
            Glide.with(mContext).load(Uri.parse(adInfo.icon)).into(iv_icon);
        } else {
            iv_icon.setImageResource(adInfo.iconRes);
        }
        tv_title.setText(adInfo.title);
        tv_desc.setText(adInfo.desc);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;

            case R.id.btn_download:
                // Dismissing right after starting the download is fine because downloadAd keeps
                // its own context for the install callback.
                BaoBeiAdUtils.downloadAd(mContext, baoBeiAdInfo);
                dismiss();
                break;
        }
    }

}
