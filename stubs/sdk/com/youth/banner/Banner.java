// Stand-in for the Banner library (com.youth.banner): a ViewPager of ImageViews filled by the given
// ImageLoader, turning to the next page every delay, with a row of dots in the circle-indicator style.
// A tap on a page reports its position to the OnBannerListener.
package com.youth.banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages run on a plain ViewPager with one page per image, unlike the library, which adds pages to
 * loop seamlessly and stops turning while touched; here a touch does not pause the timer.
 */
public class Banner extends FrameLayout {
    private static final int CIRCLE_INDICATOR = 1;

    private final ViewPager mViewPager;
    private final LinearLayout mIndicator;
    private List<?> mImages = new ArrayList<>();
    private int mDelayTime = 2000;
    private int mBannerStyle = CIRCLE_INDICATOR;
    private ImageLoader mImageLoader;
    private OnBannerListener mListener;

    private final Runnable mTurnPage = new Runnable() {
        @Override
        public void run() {
            if (mImages.size() > 1) {
                // From the last page this goes back to page 0 by scrolling backward through the
                // pages, where the library's loop moves forward.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mImages.size());
                postDelayed(this, mDelayTime);
            }
        }
    };

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new LinearLayout(context);
        addView(mIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
    }

    public Banner setImages(List<?> images) {
        mImages = images;
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        mDelayTime = delayTime;
        return this;
    }

    public Banner setBannerStyle(int bannerStyle) {
        mBannerStyle = bannerStyle;
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Shows the images set so far from the first one and starts turning the pages.
     */
    public Banner start() {
        removeCallbacks(mTurnPage);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mImages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mImageLoader.displayImage(getContext(), mImages.get(position), imageView);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.OnBannerClick(position);
                        }
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mIndicator.removeAllViews();
        // Only the circle style draws dots; every other style, including the library's number and
        // title styles, leaves the row empty here.
        if (mBannerStyle == CIRCLE_INDICATOR && mImages.size() > 1) {
            int size = (int) (6 * getResources().getDisplayMetrics().density);
            for (int i = 0; i < mImages.size(); i++) {
                GradientDrawable dot = new GradientDrawable();
                dot.setShape(GradientDrawable.OVAL);
                dot.setColor(0xFFFFFFFF);
                View dotView = new View(getContext());
                dotView.setBackground(dot);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.setMargins(size / 2, size, size / 2, size);
                mIndicator.addView(dotView, params);
            }
        }
        showIndicator(0);
        if (mImages.size() > 1) {
            postDelayed(mTurnPage, mDelayTime);
        }
        return this;
    }

    private void showIndicator(int position) {
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            mIndicator.getChildAt(i).setAlpha(i == position ? 1f : 0.4f);
        }
    }
}
