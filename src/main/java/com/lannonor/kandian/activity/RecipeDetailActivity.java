/*
 * Reads a serialized recipe from the intent in initViewAndEvent and fills the views from it;
 * onCreate uses the same object for the title bar.
 */
package com.lannonor.kandian.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lannonor.kandian.R;
import com.lannonor.kandian.base.BaseFragmentActivity;
import com.lannonor.kandian.model.RecipeInfo;
import com.lannonor.kandian.utils.BannerUtils;

/**
 * Shows the recipe passed in the "info" extra: its title in the title bar, cover, ingredients and
 * steps.
 */
public class RecipeDetailActivity extends BaseFragmentActivity {

    private RecipeInfo recipeInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_detail);
        // Needs recipeInfo to be already read from the intent; if the "info" extra is missing, it
        // is null here.
        BannerUtils.setTitle(mActivity, recipeInfo.title);
    }

    @Override
    public void initViewAndEvent() {
        recipeInfo = (RecipeInfo) getIntent().getSerializableExtra("info");
        TextView tv_desc = findViewById(R.id.tv_desc);
        TextView tv_content = findViewById(R.id.tv_content);
        ImageView iv_image = findViewById(R.id.iv_image);
        // The ingredients are shown after a fixed "配料：" prefix.
        tv_desc.setText("配料：" + recipeInfo.gredient);
        tv_content.setText(recipeInfo.message);
        // The cover string is parsed into a Uri before Glide loads it into the image view.
        Glide.with(mActivity)
                .load(Uri.parse(recipeInfo.cover))
                .into(iv_image);
    }
}
