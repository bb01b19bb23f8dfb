/*
 * Holds one day's almanac text fields. ShiChen holds similar entries for a single time slot.
 */
package com.lannonor.kandian.model;

public class HuangLiInfo {
    public String yinli;
    public String yangli;
    public String wuxing;
    public String chongsha;
    public String baiji;
    public String jishen;
    public String yi;
    public String xiongshen;
    public String ji;

    /**
     * ShiChen is a static nested class, so it is created without an outer instance.
     */
    public static class ShiChen{
        public String hours; // 时间段
        public String ji; // 时辰吉凶
        public String yi; // 时辰宜
        public String des;
        public String yangli; // 对应的阳历时间
    }
}
