package com.lannonor.kandian.model;

public class WalletRecordItem {
    public int status; // 状态
    public String title; // 标题
    public String date; // 时间显示
    public long ctime; // 时间
    public String money = ""; // 本金
    public String group; // 当前日期
}
