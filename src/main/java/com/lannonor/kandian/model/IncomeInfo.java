package com.lannonor.kandian.model;

public class IncomeInfo {
    public String name; // 项目名称
    public String date; // 日期
    public String income = ""; // 收益
    public long time; // 时长
    public String icon; // 图标
}
