package com.lannonor.kandian.model;

public class CoinItem {
    public String title; // 标题
    public String date; // 时间显示
    public long ctime; // 时间
    public String icon; // 图标
    public int coin; // 软币
    public int status; // 当前任务状态
    public String group; // 当前日期
}
