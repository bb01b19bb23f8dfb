/*
 * Shows a centred red-packet popup: tapping the icon closes it and passes the stored url to
 * PackageUtils.openAppWithUrl, while the close icon only dismisses. The static show helper creates
 * and shows a new dialog two seconds after it is called.
 */
package com.lannonor.kandian.dialog;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.lannonor.kandian.R;
import com.lannonor.kandian.utils.PackageUtils;

public class HongBaoDialog extends BaseDialog implements View.OnClickListener {


    /**
     * Passed to PackageUtils.openAppWithUrl; stays null unless setUrl runs before the icon is
     * tapped.
     */
    private String url;

    public HongBaoDialog(Context context) {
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
        // Outside taps are disabled, but setCancelable is not called, so the back key keeps the
        // Dialog default.
        setCancelableOnTouchMenuOutside(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected View customPanel() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.dialog_baishi_hongbao, null);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        view.findViewById(R.id.icon_hongbao).setOnClickListener(this);

        return view;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;

            case R.id.icon_hongbao:
                dismiss();
                // The popup is dismissed first, then the url is opened through mContext.
                PackageUtils.openAppWithUrl(mContext, url);
                break;
        }

    }

    /**
     * new Handler() binds to the calling thread's Looper, so the caller's thread needs one,
     * normally the main thread; context and url are captured and used 2000 ms later to build and
     * show the dialog.
     */
    public static void show(Context context, String url) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HongBaoDialog hongBaoDialog = new HongBaoDialog(context);
                hongBaoDialog.setUrl(url);
                hongBaoDialog.show();
            }
        }, 2000);
    }

}
