/*
 * Holds one prize's label and its icon, given as a resource id or a bitmap.
 */
package com.lannonor.kandian.luck;

import android.graphics.Bitmap;

public class LuckItem {
    public String name;
    public Bitmap icon;
    public int iconRes;
}
