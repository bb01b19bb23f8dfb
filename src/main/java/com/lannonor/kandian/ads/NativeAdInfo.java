/*
 * Holds one native ad loaded from one of several sources and binds it into adViewGroup. A caller
 * fills the public fields, chiefly adPlatform, adViewGroup, page and one of the ad objects, then
 * calls viewShow. viewShow picks a rendering path by adPlatform: a GDT express view or a toutiao
 * express ad is rendered into the group, while the toutiao path fills a prebuilt layout from a
 * TTFeedAd or an ApiAdInfo. Clicks and close requests go to the OnAdShowListener together with the
 * ArticleInfo passed to the latest viewShow call.
 */
package com.lannonor.kandian.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.lannonor.kandian.R;
import com.lannonor.kandian.model.ArticleInfo;
import com.lannonor.kandian.utils.ActivityUtils;
import com.lannonor.kandian.utils.DLog;
import com.lannonor.kandian.utils.NetworkUtil;
import com.lannonor.kandian.view.AdViewGroup;

import java.util.ArrayList;
import java.util.List;

public class NativeAdInfo {

    public Context mContext;
    public NativeExpressADView nativeExpressADView; //GDT
    public TTNativeExpressAd ttNativeExpressAd; //TOUTIAO
    public TTFeedAd ttFeedAd;   //TOUTIAO
    public ApiAdInfo apiAdInfo; //API
    public AdViewGroup adViewGroup;
    public boolean showDislike = true; //是否显示反馈
    public boolean nativeInfoIsShow;
    /**
     * Compared with equals in viewShow, so it must be non-null. The values checked are gdt,
     * toutiao_express and toutiao; any other value binds nothing.
     */
    public String adPlatform;
    /**
     * Read only on the toutiao path, where it must be non-null; article_detail there hides ll_ad_v
     * and cuts the title to one line.
     */
    public String page;
    public ArticleInfo articleInfo;
    public OnAdShowListener onAdShowListener;


    /**
     * Callback for the host list. onClick fires on each forwarded ad click. removeItem fires when
     * the user closes or dislikes the ad, and receives the close view so the host can locate the
     * row.
     */
    public interface OnAdShowListener {
        void onClick(ArticleInfo articleInfo);

        void removeItem(View viewParent, ArticleInfo articleInfo);
    }

    public void setOnAdShowListener(OnAdShowListener onAdShowListener) {
        this.onAdShowListener = onAdShowListener;
    }

    public void setShowDislike(boolean showDislike) {
        this.showDislike = showDislike;
    }

    public NativeAdInfo(Context context) {
        this.mContext = context;
    }

    /**
     * tvAdAction is an optional call-to-action view outside the standard ids. For feed ads it
     * becomes a click view; for API ads it gets its own click listener.
     */
    public void viewShow(ArticleInfo articleInfo, TextView tvAdAction) {

        Activity activity = null;
        if (mContext instanceof Activity) {
            activity = (Activity) mContext;
        }
        // Binding needs a live Activity, since Glide loads and the dislike dialog use mContext. A
        // non-Activity or finished context makes the call a no-op.
        if (activity == null || ActivityUtils.isFinished(activity)) {
            DLog.v("PreLoadNativeAd", "activity null");
            return;
        }

        // Stored so that the listeners created below, which read this field, report the latest
        // article.
        this.articleInfo = articleInfo;

        if (adPlatform.equals("gdt") && nativeExpressADView != null) {
            // Children are cleared first so a recycled group does not show an older ad next to
            // this one.
            adViewGroup.removeAllViews();
            adViewGroup.addView(nativeExpressADView);
            nativeExpressADView.render();

        } else if (adPlatform.equals("toutiao_express") && ttNativeExpressAd != null) {
            ttNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    if (onAdShowListener != null) {
                        onAdShowListener.onClick(articleInfo);
                    }
                }

                @Override
                public void onAdShow(View view, int type) {

                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    adViewGroup.removeAllViews();
                    adViewGroup.addView(view);
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {

                }
            });
            ttNativeExpressAd.render();

        } else if (adPlatform.equals("toutiao")) {
            DLog.v("PreLoadNativeAd", "platfor_" + adPlatform);
            List<View> clickViews = new ArrayList<>();
            List<View> creativeViews = new ArrayList<>();
            TextView tvTitle = adViewGroup.findViewById(R.id.tv_title);
            TextView tvSource = adViewGroup.findViewById(R.id.tv_source);
            ImageView ivImage = adViewGroup.findViewById(R.id.iv_image);
            View contentView = adViewGroup.findViewById(R.id.content_view);
            View ll_single_image_layout = adViewGroup.findViewById(R.id.ll_single_image_layout);
            View ll_multi_image_layout = adViewGroup.findViewById(R.id.ll_multi_image_layout);
            ViewGroup ll_video_layout = adViewGroup.findViewById(R.id.ll_video_layout);
            ImageView iv_image_1 = adViewGroup.findViewById(R.id.iv_image_1);
            ImageView iv_image_2 = adViewGroup.findViewById(R.id.iv_image_2);
            ImageView iv_image_3 = adViewGroup.findViewById(R.id.iv_image_3);
            ImageView tv_video_button = adViewGroup.findViewById(R.id.tv_video_button);
            // creativeViews and clickViews are handed to NativeAdUtils.onExposured for the feed
            // ad. The three grid images are included only when the layout has the multi-image
            // container.
            creativeViews.add(ivImage);
            if (ll_multi_image_layout != null) {
                creativeViews.add(iv_image_1);
                creativeViews.add(iv_image_2);
                creativeViews.add(iv_image_3);
            }
            creativeViews.add(tvTitle);
            creativeViews.add(tvSource);
            clickViews.add(contentView);
            if (tvAdAction != null) {
                clickViews.add(tvAdAction);
            }
            ImageView iv_ad_flag = adViewGroup.findViewById(R.id.iv_ad_flag);
            ImageView tv_ad_gdt_2 = adViewGroup.findViewById(R.id.tv_ad_gdt_2);
            if (ttFeedAd != null) {
                // Title and source both start from the ad title, then are overwritten by a
                // non-empty description and a non-empty source. For example, an ad with an empty
                // description and an empty source shows its title twice.
                tvTitle.setText(ttFeedAd.getTitle());
                tvSource.setText(ttFeedAd.getTitle());
                iv_ad_flag.setImageResource(R.drawable.ad_mark_toutiao);
                if (tv_ad_gdt_2 != null) {
                    tv_ad_gdt_2.setImageResource(R.drawable.ad_mark_toutiao);
                }
                if (!TextUtils.isEmpty(ttFeedAd.getDescription())) {
                    tvTitle.setText(ttFeedAd.getDescription());
                }
                if (!TextUtils.isEmpty(ttFeedAd.getSource())) {
                    tvSource.setText(ttFeedAd.getSource());
                }
                // Grid mode needs at least three images, a non-empty second URL and the
                // multi-image layout. For example, three images whose second URL is empty fall
                // through to the video or single-image branch.
                if (ttFeedAd.getImageList().size() >= 3
                        && !TextUtils.isEmpty(ttFeedAd.getImageList().get(1).getImageUrl())
                        && ll_multi_image_layout != null) {
                    ll_single_image_layout.setVisibility(View.GONE);
                    ll_multi_image_layout.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(ttFeedAd.getImageList().get(0).getImageUrl()).into(iv_image_1);
                    Glide.with(mContext).load(ttFeedAd.getImageList().get(1).getImageUrl()).into(iv_image_2);
                    Glide.with(mContext).load(ttFeedAd.getImageList().get(2).getImageUrl()).into(iv_image_3);
                } else {
                    // image mode 5 is the video mode
                    boolean isVideo = ttFeedAd.getImageMode() == 5;
                    // Video is shown only on Wi-Fi; a video ad on mobile data falls to the
                    // single-image branch and shows its first image.
                    if (isVideo && NetworkUtil.isWifi(mContext)) {
                        DLog.v("PreLoadNativeAd","TTAdConstant.IMAGE_MODE_VIDEO");
                        if (tv_video_button!=null) tv_video_button.setVisibility(View.GONE);
                        if (ll_video_layout!=null) {
                            ll_video_layout.setVisibility(View.VISIBLE);
                            ivImage.setVisibility(View.GONE);
                            View adView = ttFeedAd.getAdView();
                            if (adView != null) {
                                if (ll_video_layout.getChildCount()>0) {
                                    // The same ad view is already attached, so the method returns
                                    // here. This also skips the exposure call, the page check and
                                    // the close listener below.
                                    if (ll_video_layout.getChildAt(0) == adView) {
                                        return;
                                    }else {
                                        ll_video_layout.removeAllViews();
                                    }
                                }
                                ll_video_layout.addView(adView);
                            }
                        }
                    } else {
                        DLog.v("PreLoadNativeAd","NOT TTAdConstant.IMAGE_MODE_VIDEO");
                        ll_single_image_layout.setVisibility(View.VISIBLE);
                        if (tv_video_button!=null) tv_video_button.setVisibility(View.GONE);
                        if (ll_video_layout!=null) ll_video_layout.setVisibility(View.GONE);
                        if(ivImage!=null) ivImage.setVisibility(View.VISIBLE);
                        if (ll_multi_image_layout!=null) ll_multi_image_layout.setVisibility(View.GONE);

                        // Uses the first image, so the feed ad's image list must not be empty on
                        // this path.
                        if (ivImage!=null) Glide.with(mContext).load(ttFeedAd.getImageList().get(0).getImageUrl()).into(ivImage);
                    }
                }
                NativeAdUtils.onExposured(ttFeedAd, adViewGroup, clickViews, creativeViews);
            }


            // API ads reuse the same layout but wire their clicks directly instead of going
            // through NativeAdUtils. If both a feed ad and an API ad are set, both blocks run.
            if (apiAdInfo != null) {
                tvTitle.setText(apiAdInfo.title);
                // Source shows the app name unless content is non-empty.
                tvSource.setText(apiAdInfo.appName);

                if (!TextUtils.isEmpty(apiAdInfo.content)) {
                    tvSource.setText(apiAdInfo.content);
                }

                iv_ad_flag.setImageResource(R.drawable.ad_mark);

                if (ll_multi_image_layout != null) {
                    ll_multi_image_layout.setVisibility(View.GONE);
                }
                Glide.with(mContext).load(apiAdInfo.image).into(ivImage);

                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onAdShowListener != null) {
                            onAdShowListener.onClick(articleInfo);
                        }
                    }
                });

                if (tvAdAction != null) {
                    tvAdAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onAdShowListener != null) {
                                onAdShowListener.onClick(articleInfo);
                            }
                        }
                    });
                }
            }

            if (page.equals("article_detail")) {
                adViewGroup.findViewById(R.id.ll_ad_v).setVisibility(View.GONE);
                tvTitle.setLines(1);
            }

            ImageView iv_close = adViewGroup.findViewById(R.id.iv_close);
            if (iv_close != null) {
                iv_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ttFeedAd != null) {
                            // mContext is known to be an Activity from the check at the start of
                            // viewShow.
                            TTAdDislike ttAdDislike = ttFeedAd.getDislikeDialog((Activity) mContext);
                            if (ttAdDislike != null) {
                                ttAdDislike.setDislikeInteractionCallback(new TTAdDislike.DislikeInteractionCallback() {
                                    @Override
                                    public void onSelected(int position, String value) {
                                        if (onAdShowListener != null) {
                                            // Removal happens only after a dislike reason is
                                            // picked; cancelling leaves the ad in place.
                                            onAdShowListener.removeItem(iv_close, articleInfo);
                                        }
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                                ttAdDislike.showDislikeDialog();
                            }
                        } else {
                            // Ads without a feed ad, such as API ads, are removed at once without
                            // a dialog.
                            if (onAdShowListener != null) {
                                onAdShowListener.removeItem(iv_close, articleInfo);
                            }
                        }
                    }
                });
            }
        }
    }
}
