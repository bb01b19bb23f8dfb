/*
 * Shows a swipeable, full-screen gallery of the image URLs passed in the "images" extra, opening
 * at the "position" extra. The pager adapter creates one ImageView per page on demand, loads it
 * with Glide and removes it when the pager discards the page; the list it reads is filled once
 * before the adapter is set.
 */
package com.lannonor.kandian.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lannonor.kandian.R;
import com.lannonor.kandian.base.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章图片浏览：extras images, position（-1 从第一张开始）
 */
public class ImagesViewActivity extends BaseFragmentActivity {

    /**
     * Filled once from the intent and not changed afterwards, so the adapter's count stays stable.
     */
    private List<String> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images_view);
    }

    @Override
    public void initViewAndEvent() {
        // A missing extra leaves the list empty, and the pager then shows no pages.
        ArrayList<String> list = (ArrayList<String>) getIntent().getSerializableExtra("images");
        if (list != null) {
            images.addAll(list);
        }
        int position = getIntent().getIntExtra("position", -1);

        ViewPager vp_images = (ViewPager) findViewById(R.id.vp_images);
        vp_images.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is the ImageView itself, so an identity check is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(mContext);
                Glide.with(mActivity).load(images.get(position)).into(imageView);
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // The default of -1, or any negative value, opens the first page; false skips the scroll
        // animation, so position 3 opens the fourth image directly.
        vp_images.setCurrentItem(position < 0 ? 0 : position, false);
    }
}
