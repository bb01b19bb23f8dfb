package com.lannonor.kandian.view;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.ArgbEvaluatorHolder;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * 支持颜色变化和缩放的导航栏
 */

public class ScaleColorTransitionPagerTitleView extends SimplePagerTitleView {
    public ScaleColorTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onEnter(int i, int i1, float v, boolean b) {
        // Color blends from normal toward selected as v goes from 0 to 1, so the title entering
        // selection ends fully in the selected color.
        setTextColor(ArgbEvaluatorHolder.eval(v,mNormalColor,mSelectedColor));
        // Scales from 0.8 up to 1.0; for example v = 0.5 gives 0.9.
        float scale = 0.8F + (float) v * 0.2F;
        this.setScaleX(scale);
        this.setScaleY(scale);
    }

    @Override
    public void onLeave(int i, int i1, float v, boolean b) {
        setTextColor(ArgbEvaluatorHolder.eval(v,mSelectedColor,mNormalColor));
        // Mirrors onEnter: 1.0 down to 0.8, so the title leaving meets the entering title's scale
        // at the same v.
        float scale = 1.0F - (float) v * 0.2F;
        this.setScaleX(scale);
        this.setScaleY(scale);

    }

    @Override
    public void onSelected(int i, int i1) {

    }

    @Override
    public void onDeselected(int i, int i1) {

    }
}
