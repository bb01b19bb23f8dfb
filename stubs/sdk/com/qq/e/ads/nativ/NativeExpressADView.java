// Stand-in for the GDT (com.qq.e) ad SDK: an express ad view: a plain ad with a close mark; reports render, then exposure once on screen, click and close.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import stubsdk.StandIn;

public class NativeExpressADView extends FrameLayout {
    private final NativeExpressAD.NativeExpressADListener listener;
    private boolean rendered;

    NativeExpressADView(Context context, String title, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        TextView ad = StandIn.adView(context, title);
        ad.setOnClickListener(v -> StandIn.post(() -> listener.onADClicked(this)));
        addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        TextView close = new TextView(context);
        close.setText("×");
        close.setTextColor(0xFF333333);
        close.setPadding(24, 8, 24, 8);
        close.setOnClickListener(v -> StandIn.post(() -> listener.onADClosed(this)));
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /**
     * Always reports success; the SDK can report onRenderFail instead.
     */
    public void render() {
        StandIn.post(() -> {
            listener.onRenderSuccess(this);
            if (!rendered) {
                rendered = true;
                StandIn.whenShown(this, () -> listener.onADExposure(this));
            }
        });
    }
}
