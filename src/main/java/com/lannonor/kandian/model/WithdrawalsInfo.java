package com.lannonor.kandian.model;

import java.io.Serializable;

public class WithdrawalsInfo implements Serializable {
    public int state; // 0 审核中 1 审核通过
    public String money = ""; // 金额 字符
    public String group; // 所在组 日期
    public String title; // 标题
    public String date; // 详细时间
    public long ctime; // 时间 时间戳
    public String info; // 详情信息
}
