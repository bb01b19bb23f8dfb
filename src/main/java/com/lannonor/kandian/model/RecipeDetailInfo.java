/*
 * Holds a recipe's title and image plus three lists: materials with amounts, illustrated steps and
 * method details.
 */
package com.lannonor.kandian.model;

import java.util.List;

public class RecipeDetailInfo {
    public String title;
    public String img;

    public List<Material> material;
    public List<Step> step_word;
    public List<Method> info;

    public static class Material {
        public String name;
        public String num;
    }

    public static class Step {
        public String step;
        public String img;
    }

    /**
     * Method fields default to empty strings, unlike the Material and Step fields, which start
     * null.
     */
    public static class Method {
        public String method = "";//工艺
        public String time = "";//耗时
        public String degree = "";//难度
        public String flavour = "";//口味
    }
}
