package com.lannonor.kandian.model;

public class SignDay {
    public int day; // 签到第几天
    public int reward; // 奖励金币
    public boolean isSign; // 是否签到
}
