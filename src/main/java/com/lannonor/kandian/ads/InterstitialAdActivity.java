/*
 * Shows a full-screen interstitial ad. When started through start with a ChaPingInfo, it fills its
 * own layout from that info and reports an exposure; a click is reported through ChaPingUtils and
 * the activity then closes. Without that info, it asks ChaPingUtils to load an ad and show it, and
 * finishes when that ad is dismissed or fails to load.
 */
package com.lannonor.kandian.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lannonor.kandian.R;
import com.lannonor.kandian.base.BaseFragmentActivity;

public class InterstitialAdActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Null when the activity was started without the extra. In that case the native views get no
     * click listeners, so onClick only runs for an info-backed ad.
     */
    private ChaPingInfo chaPingInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_interstitial_layout);
    }

    @Override
    public void initViewAndEvent() {
        chaPingInfo = getIntent().getParcelableExtra("chaPingInfo");
        if (chaPingInfo != null) {
            findViewById(R.id.ll_native).setVisibility(View.VISIBLE);
            ImageView ivImage = findViewById(R.id.iv_image);
            ImageView ivIcon = findViewById(R.id.iv_icon);
            ImageView ivClose = findViewById(R.id.iv_close);
            TextView tvTitle = findViewById(R.id.tv_title);
            TextView tvContent = findViewById(R.id.tv_content);
            Button btnYes = findViewById(R.id.btn_yes);
            Glide.with(mContext).load(Uri.parse(chaPingInfo.iconUrl)).into(ivIcon);
            Glide.with(mContext).load(Uri.parse(chaPingInfo.imageUrl)).into(ivImage);
            tvTitle.setText(chaPingInfo.title);
            tvContent.setText(chaPingInfo.content);
            ivClose.setOnClickListener(this);
            // Download ads label the button install (安装); other ads label it learn more (了解更多).
            if (chaPingInfo.isDownload)
                btnYes.setText("安装"); else btnYes.setText("了解更多");
            btnYes.setOnClickListener(this);
            ivImage.setOnClickListener(this);
            ivIcon.setOnClickListener(this);
            // Exposure is reported only after every view has been bound.
            ChaPingUtils.onExposured(mContext, chaPingInfo);
        } else {
            ChaPingUtils.getInstance(mContext).loadAd(new ChaPingUtils.OnInteractionLoadListener() {
                @Override
                public void onADLoad(ChaPingInfo chaPingInfo) {
                    ChaPingUtils.show(mActivity, chaPingInfo, new ChaPingUtils.OnInteractionShowListener() {
                        @Override
                        public void onAdShow() {

                        }

                        @Override
                        public void onAdDismissed() {
                            // The activity exists only to host the loaded ad, so it closes when
                            // that ad is dismissed.
                            finish();
                        }

                        @Override
                        public void onAdClicked() {

                        }
                    });
                }

                @Override
                public void onAdFailed(String message) {
                    finish();
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // swallow all keys so the ad cannot be dismissed with the keyboard
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                // Closing finishes the activity without reporting a click.
                finish();
                break;
            case R.id.btn_yes:
            case R.id.iv_icon:
            case R.id.iv_image:
                // The button, icon and image share one action: report the click, then close.
                ChaPingUtils.click(mContext, chaPingInfo);
                finish();
                break;
        }
    }

    public static void start(Context context, ChaPingInfo chaPingInfo) {
        Intent intent = new Intent(context, InterstitialAdActivity.class);
        // The cast selects the Parcelable putExtra overload, matching getParcelableExtra in
        // initViewAndEvent. ChaPingInfo must implement Parcelable, or this line throws
        // ClassCastException.
        intent.putExtra("chaPingInfo", (Parcelable) chaPingInfo);
        context.startActivity(intent);
    }
}
