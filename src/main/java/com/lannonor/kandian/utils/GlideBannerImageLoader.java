/*
 * A banner library image loader that hands each banner item to Glide.
 */
package com.lannonor.kandian.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/**
 * banner图片加载：图片地址，或数字形式的本地图片资源id
 */
public class GlideBannerImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        String image = String.valueOf(path);
        // A digits-only string is parsed as an int and loaded as a resource id; anything else goes
        // to Glide as a string location.
        if (TextUtils.isDigitsOnly(image)) {
            Glide.with(context).load(Integer.parseInt(image)).into(imageView);
        } else {
            Glide.with(context).load(image).into(imageView);
        }
    }
}
