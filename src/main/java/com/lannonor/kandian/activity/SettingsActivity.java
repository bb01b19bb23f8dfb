/*
 * Shows and changes two settings: the font size, chosen in a dialog, and the cache, cleared after
 * confirmation. The font label is recomputed from the stored size index after each change. The
 * cache label is set when the screen opens and reset to zero bytes after clearing.
 */
package com.lannonor.kandian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lannonor.kandian.R;
import com.lannonor.kandian.base.BaseFragmentActivity;
import com.lannonor.kandian.dialog.CleanCacheDialog;
import com.lannonor.kandian.dialog.FontSizeDialog;
import com.lannonor.kandian.utils.BannerUtils;
import com.lannonor.kandian.utils.CacheUtils;
import com.lannonor.kandian.utils.FontSizeUtils;
import com.lannonor.kandian.utils.FormatUtils;
import com.lannonor.kandian.utils.ToastUtils;

/**
 * 设置: 字体大小, 清除缓存
 */
public class SettingsActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView tv_font_size;
    private TextView tv_cache_size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        BannerUtils.setTitle(mActivity, R.string.activity_settings_title);
    }

    @Override
    public void initViewAndEvent() {
        tv_font_size = findViewById(R.id.tv_font_size);
        tv_cache_size = findViewById(R.id.tv_cache_size);
        findViewById(R.id.ll_font_size).setOnClickListener(this);
        findViewById(R.id.ll_clean_cache).setOnClickListener(this);
        updateFontSize();
        // The cache size is computed once when the screen opens and is not refreshed on resume.
        tv_cache_size.setText(CacheUtils.getCacheSize());
    }

    /**
     * The stored index selects a label from font_size_names, so the array needs an entry for each
     * index FontSizeUtils can return.
     */
    private void updateFontSize() {
        // 字号：0 小，1 中，2 大
        tv_font_size.setText(getResources().getStringArray(R.array.font_size_names)[FontSizeUtils.getFontSize(mContext)]);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_font_size:
                new FontSizeDialog(mContext, new FontSizeDialog.OnFontSizeChangeListener() {
                    @Override
                    public void onFontSizeChange() {
                        updateFontSize();
                    }
                }).show();
                break;
            case R.id.ll_clean_cache:
                new CleanCacheDialog(mContext, new CleanCacheDialog.OnButtonClickListener() {
                    @Override
                    public void onLeftButtonClick() {

                    }

                    @Override
                    public void onRightButtonClick() {
                        // The cache is cleared only on the right button; the left button's handler
                        // does nothing.
                        CacheUtils.cleanCache();
                        // The label is set to zero bytes directly instead of measuring the cache
                        // again.
                        tv_cache_size.setText(FormatUtils.formatBytesInByte(0));
                        ToastUtils.show(mContext, "缓存已清除");
                    }
                }).show();
                break;
        }
    }
}
