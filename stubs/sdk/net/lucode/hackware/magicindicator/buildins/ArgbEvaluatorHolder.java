// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): blends two ARGB colours.
package net.lucode.hackware.magicindicator.buildins;

public class ArgbEvaluatorHolder {
    /**
     * Each channel moves from startValue's toward endValue's by fraction (0 gives start, 1 gives end).
     */
    public static int eval(float fraction, int startValue, int endValue) {
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int start = (startValue >>> shift) & 0xff;
            int end = (endValue >>> shift) & 0xff;
            result |= (start + Math.round((end - start) * fraction)) << shift;
        }
        return result;
    }
}
