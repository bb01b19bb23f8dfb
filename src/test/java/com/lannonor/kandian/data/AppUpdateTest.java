/*
 * Robolectric tests of the update check. In the first test the server offers a newer build, and
 * the test follows it through AppUpdateTipsDialog, the download and the install intent. In the
 * second the server offers nothing for the package, and the check only shows a toast. Results
 * arrive asynchronously, so each step waits with waitFor before asserting.
 */
package com.lannonor.kandian.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.TextView;

import com.lannonor.kandian.AppTest;
import com.lannonor.kandian.R;
import com.lannonor.kandian.dialog.AppUpdateTipsDialog;
import com.lannonor.kandian.utils.AppUpdateUtils;
import com.lannonor.kandian.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J2: the update found -> AppUpdateTipsDialog -> download -> install handed on; "已经是最新版" when none.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest extends AppTest {

    @Test
    public void updateFoundDownloadedAndHandedToInstaller() throws Exception {
        // Constants' folders are fixed when it first loads, maybe in an earlier test: the provider's root follows them
        ShadowEnvironment.setExternalStorageDirectory(new File(Constants.DOWNLOAD_PATH).getParentFile().getParentFile().toPath());
        Activity activity = Robolectric.setupActivity(Activity.class);
        new AppUpdateUtils(activity).checkUpdate(false);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AppUpdateTipsDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog body shows the server's release notes line by line.
        assertEquals("1. 阅读体验优化\n2. 修复已知问题", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        // isNewVersion reports true once a check has found a newer build.
        assertTrue(AppUpdateUtils.isNewVersion(activity));

        TextView button = dialog.findViewById(R.id.btn_update);
        button.performClick();
        // The button text switching to '安装中' marks the end of the download.
        waitFor(() -> "安装中".equals(button.getText().toString()));

        // The install is handed on as an ACTION_VIEW intent with the APK MIME type, recorded by
        // Robolectric instead of being launched.
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Exactly one .apk must be in the download folder, byte for byte the file the server
        // serves.
        File[] apks = new File(Constants.DOWNLOAD_PATH).listFiles((dir, name) -> name.endsWith(".apk"));
        assertEquals(1, apks.length);
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/kandian-101.apk").toPath()), Files.readAllBytes(apks[0].toPath()));
    }

    @Test
    public void noNewerVersionSaysLatest() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // the server has no newer version for this package
        ContextWrapper otherApp = new ContextWrapper(activity) {
            @Override
            public String getPackageName() {
                return "com.lannonor.other";
            }
        };
        new AppUpdateUtils(otherApp).checkUpdate(true);
        waitFor(() -> "已经是最新版".equals(ShadowToast.getTextOfLatestToast()));
        // No dialog, and isNewVersion stays false, so the 'latest' path leaves nothing flagged.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(AppUpdateUtils.isNewVersion(activity));
    }
}
