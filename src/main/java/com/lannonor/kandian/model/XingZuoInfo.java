/*
 * Models horoscope readings for five periods. The string constants name the periods, and each
 * nested class holds the fields of one period's reading.
 */
package com.lannonor.kandian.model;

import java.util.List;

public class XingZuoInfo {
    /**
     * Each key is the lowercase name of its period, such as today for Today.
     */
    public static final String tomorrow = "tomorrow";
    public static final String today = "today";
    public static final String week = "week";
    public static final String month = "month";
    public static final String year = "year";

    /**
     * Tomorrow and Today declare identical fields, so a change to one reading's shape must be
     * copied to the other.
     */
    public static class Tomorrow {
        public String love;
        public String color;
        public int number;
        public String summary;
        public String work;
        public String all;
        public String money;
        public String health;
        public String QFriend;
    }

    public static class Today {
        public String love;
        public String color;
        public int number;
        public String summary;
        public String work;
        public String all;
        public String money;
        public String health;
        public String QFriend;
    }

    /**
     * Week and Month share health, love, money, date and work, but Week has job where Month has
     * all.
     */
    public static class Week {
        public String health;
        public String love;
        public String money;
        public String date;
        public String job;
        public String work;
    }

    public static class Month {
        public String health;
        public String love;
        public String money;
        public String date;
        public String all;
        public String work;
    }

    /**
     * Year holds a list of lines per topic instead of single strings, plus a nested Mima with info
     * and text lines.
     */
    public static class Year {
        public List<String> love;
        public List<String> health;
        public List<String> finance;
        public List<String> career;
        public String date;
        public Mima mima;

        public static class Mima {
            public String info;
            public List<String> text;
        }
    }
}
