/*
 * Shows the installed version name and a check-update row, and keeps a red dot visible while
 * AppUpdateUtils reports a newer version. The dot is recomputed on every resume, so it reflects
 * any change made while this screen was hidden. Tapping the row starts an update check.
 */
package com.lannonor.kandian.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lannonor.kandian.R;
import com.lannonor.kandian.base.BaseFragmentActivity;
import com.lannonor.kandian.utils.AppUpdateUtils;
import com.lannonor.kandian.utils.BannerUtils;

/**
 * 关于: 版本号, 检查更新
 */
public class AboutActivity extends BaseFragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        BannerUtils.setTitle(mActivity, R.string.activity_about_title);
    }

    @Override
    public void initViewAndEvent() {
        // Starts empty, so a failed package lookup still formats the version text, only with a
        // blank name.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.about_version, versionName));
        findViewById(R.id.ll_check_update).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Visibility is set in both directions here, so a dot shown earlier is hidden again once
        // the check stops reporting a new version.
        findViewById(R.id.iv_red_point).setVisibility(AppUpdateUtils.isNewVersion(mContext) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_check_update) {
            new AppUpdateUtils(mContext).checkUpdate(true);
        }
    }
}
