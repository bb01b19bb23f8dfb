// Stand-in for the TT (Pangle) ad SDK: the dislike dialog: a list of reasons; choosing one reports onSelected, cancelling onCancel.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.AlertDialog;

import stubsdk.StandIn;

public class TTAdDislike {
    private static final String[] REASONS = {"不感兴趣", "看过了", "内容质量差"};
    private final Activity activity;
    private DislikeInteractionCallback callback;

    TTAdDislike(Activity activity) {
        this.activity = activity;
    }

    public void setDislikeInteractionCallback(DislikeInteractionCallback callback) {
        this.callback = callback;
    }

    public void showDislikeDialog() {
        new AlertDialog.Builder(activity)
                .setItems(REASONS, (dialog, which) -> StandIn.post(() -> {
                    if (callback != null) callback.onSelected(which, REASONS[which]);
                }))
                .setOnCancelListener(dialog -> StandIn.post(() -> {
                    if (callback != null) callback.onCancel();
                }))
                .show();
    }

    public interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();
    }
}
