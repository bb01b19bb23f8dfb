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
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        // Color blends from normal toward selected as enterPercent goes from 0 to 1, so the title
        // entering selection ends fully in the selected color.
        setTextColor(ArgbEvaluatorHolder.eval(enterPercent,mNormalColor,mSelectedColor));
        // Scales from 0.8 up to 1.0; for example enterPercent = 0.5 gives 0.9.
        float scale = 0.8F + enterPercent * 0.2F;
        this.setScaleX(scale);
        this.setScaleY(scale);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        setTextColor(ArgbEvaluatorHolder.eval(leavePercent,mSelectedColor,mNormalColor));
        // Mirrors onEnter: 1.0 down to 0.8, so the title leaving meets the entering title's scale
        // at the same percent.
        float scale = 1.0F - leavePercent * 0.2F;
        this.setScaleX(scale);
        this.setScaleY(scale);

    }

    @Override
    public void onSelected(int index, int totalCount) {

    }

    @Override
    public void onDeselected(int index, int totalCount) {

    }
}
