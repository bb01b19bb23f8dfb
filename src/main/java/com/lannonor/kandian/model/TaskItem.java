package com.lannonor.kandian.model;

import android.content.Intent;

public class TaskItem {
    public String title;
    public String desc;
    public int icon;
    public Intent intent;
    public String action;
    public long ctime;
}
