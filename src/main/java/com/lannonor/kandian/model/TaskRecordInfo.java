package com.lannonor.kandian.model;

public class TaskRecordInfo {
    public String name; // 标题
    public String date; // 时间显示
    public String income = ""; // 收益
    public long time; // 时长 ms
    public String icon; // 图标
    public String id;
    public String detail; // 详情
    public boolean notComplete; // 是否完成
    public String downloadUrl;
    public String packageName;
}
