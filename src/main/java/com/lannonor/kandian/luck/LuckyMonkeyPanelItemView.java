/*
 * Inflates one prize cell of a lucky-draw panel and fills in its name and image. setFocus swaps
 * the cell background between the focused and normal drawables.
 */
package com.lannonor.kandian.luck;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannonor.kandian.R;

public class LuckyMonkeyPanelItemView extends RelativeLayout implements ItemView {
    private TextView tvName;
    private ImageView imagePic;
    private View itemBg;

    public LuckyMonkeyPanelItemView(Context context) {
        this(context, null);
    }

    public LuckyMonkeyPanelItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here, so the layout is inflated and the child views are
     * looked up once per instance.
     */
    public LuckyMonkeyPanelItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_panel_item, this);
        itemBg = findViewById(R.id.item_bg);
        tvName = findViewById(R.id.item_name);
        imagePic = findViewById(R.id.item_image);
    }

    public void setResource(Bitmap bitmap, String name) {
        tvName.setText(name);
        imagePic.setImageBitmap(bitmap);
    }

    /**
     * A positive iconRes takes priority over icon; when neither is set, the image view keeps
     * whatever image it already showed.
     */
    public void setResource(LuckItem item) {
        tvName.setText(item.name);
        if (item.iconRes > 0) {
            imagePic.setImageResource(item.iconRes);
        } else if (item.icon != null) {
            imagePic.setImageBitmap(item.icon);
        }
    }

    @Override
    public void setFocus(boolean isFocus) {
        // The null check skips the change when the inflated layout has no item_bg view.
        if (itemBg != null) {
            itemBg.setBackgroundResource(isFocus ? R.drawable.lucky_prize_bg_focused : R.drawable.lucky_prize_bg_normal);
        }
    }
}
