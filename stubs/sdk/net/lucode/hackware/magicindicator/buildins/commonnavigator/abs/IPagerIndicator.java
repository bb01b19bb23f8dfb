// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): a view drawn over the titles that
// follows the ViewPager's page events.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * MagicIndicator's interface also has onPositionDataProvide, which this stub lacks.
 */
public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
