/*
 * Holds one task entry's title, description, icon, intent, action and time value.
 */
package com.lannonor.kandian.model;

import android.content.Intent;

import java.io.Serializable;

public class TaskItem implements Serializable {
    public String title;
    public String desc;
    public int icon;
    public Intent intent;
    public String action;
    public long ctime;
}
