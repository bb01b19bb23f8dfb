/*
 * Holds one main tab's title, description, icon resource and the intent it carries.
 */
package com.lannonor.kandian.model;

import android.content.Intent;

public class MainTabInfo {
    public String title;
    public String desc;
    public int icon;
    public Intent intent;
}
