package com.lannonor.kandian.activity;

import android.widget.SeekBar;

import com.lannonor.kandian.R;
import com.lannonor.kandian.view.SwipeCaptchaView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J26: the captcha picture comes from the server stand-in; the piece dragged onto its gap matches, elsewhere it
 * is refused and goes back.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeCaptchaActivityTest {

    private static StubServer server;
    private SwipeCaptchaView captcha;
    private SeekBar bar;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("kandian.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void open() throws Exception {
        SwipeCaptchaActivity activity = Robolectric.setupActivity(SwipeCaptchaActivity.class);
        captcha = activity.findViewById(R.id.swipeCaptchaView);
        bar = activity.findViewById(R.id.dragBar);
        for (int i = 0; i < 250 && captcha.getMaxSwipeValue() == 0; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue("picture loaded", captcha.getMaxSwipeValue() > 0);
    }

    private void drag(int to) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(to);
        listener.onStopTrackingTouch(bar);
    }

    @Test
    public void pieceOnItsGapMatches() throws Exception {
        Field gapX = SwipeCaptchaView.class.getDeclaredField("gapX");
        gapX.setAccessible(true);
        drag(gapX.getInt(captcha) + 1);
        assertEquals("恭喜你啊 验证成功 可以搞事情了", ShadowToast.getTextOfLatestToast());
        assertFalse(bar.isEnabled());
    }

    @Test
    public void pieceLeftAtTheStartIsRefused() {
        drag(0);
        assertEquals("你有80%的可能是机器人，现在走还来得及", ShadowToast.getTextOfLatestToast());
        assertEquals(0, bar.getProgress());
        assertTrue(bar.isEnabled());
    }
}
