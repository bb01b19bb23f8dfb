/*
 * Switches an activity's shared title bar between two modes: a main title with no back button, or
 * an activity title with an optional back button that finishes the activity. Every method finds
 * views by fixed ids, so the layout must contain tv_main_title, tv_activity_title and iv_back,
 * plus rl_bg for setBackgroundColor. The int overloads resolve a string resource and delegate to
 * the String forms, and the two-argument setTitle calls show the back button.
 */
package com.lannonor.kandian.utils;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannonor.kandian.R;

public class BannerUtils {

    public static void setMainTitle(Activity mActivity, String title) {
        // Hiding the activity title and the back button leaves only the main title visible.
        mActivity.findViewById(R.id.tv_activity_title).setVisibility(View.GONE);
        mActivity.findViewById(R.id.iv_back).setVisibility(View.GONE);
        TextView tv_main_title = mActivity.findViewById(R.id.tv_main_title);
        tv_main_title.setVisibility(View.VISIBLE);
        tv_main_title.setText(title);
    }

    public static void setMainTitle(Activity mActivity, int title) {
        setMainTitle(mActivity, mActivity.getString(title));
    }

    public static void setTitle(Activity mActivity, int title) {
        setTitle(mActivity, title, true);
    }

    public static void setTitle(Activity mActivity, String title) {
        setTitle(mActivity, title, true);
    }

    public static void setTitle(final Activity mActivity, String title, boolean back) {
        mActivity.findViewById(R.id.tv_main_title).setVisibility(View.GONE);
        TextView tv_activity_title = mActivity.findViewById(R.id.tv_activity_title);
        tv_activity_title.setVisibility(View.VISIBLE);
        tv_activity_title.setText(title);
        ImageView iv_back = mActivity.findViewById(R.id.iv_back);
        if (back) {
            iv_back.setVisibility(View.VISIBLE);
            // Each call replaces the earlier click listener; a click finishes the activity passed
            // in.
            iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mActivity.finish();
                }
            });
        } else {
            iv_back.setVisibility(View.GONE);
        }
    }

    public static void setTitle(Activity mActivity, int title, boolean back) {
        setTitle(mActivity, mActivity.getString(title), back);
    }

    public static void setBackgroundColor(Activity mActivity, int color) {
        mActivity.findViewById(R.id.rl_bg).setBackgroundColor(color);
    }
}
