/*
 * Shows a centered short toast built from a custom layout with a title line and a formatted gold
 * amount.
 */
package com.lannonor.kandian.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lannonor.kandian.R;

/**
 * 获得金币的提示：任务标题和获得的金币数
 */
public class AddGoldToast {

    public static void showToast(Context context, CharSequence text, String gold) {
        // Inflated without a parent because the toast owns the view.
        View view = LayoutInflater.from(context).inflate(R.layout.toast_add_gold, null);
        TextView tvTitle = view.findViewById(R.id.tv_toast_title);
        TextView tvGold = view.findViewById(R.id.tv_toast_gold);
        tvTitle.setText(text);
        // The gold text goes through a format string resource, with the given value as its
        // argument.
        tvGold.setText(context.getString(R.string.add_gold_toast_gold, gold));
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
