/*
 * Drives VideoAdPlayer on a Robolectric activity with a shadowed MediaPlayer whose registered clip
 * lasts 1000 ms. Setup fires surfaceCreated by hand, and then each test plays the clip and
 * advances the main looper. The first-frame info event hides the cover and runs the start
 * callback. At the end of the clip, the player restarts it when looping, or otherwise resets the
 * player and shows the cover and controls; each end counts once in completions. A separate test
 * measures the surface after VideoSizeListener learns the video's size.
 */
package braneNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

// braneNex is a library: a plain Application, not the app's
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoAdPlayerTest {
    static final String VIDEO = "/sdcard/ad.mp4";
    VideoAdPlayer player;
    /**
     * Incremented by the completion callback that play passes, so it counts each end of the clip.
     */
    int completions;

    @Before
    public void setUp() {
        // MediaInfo(1000, 0) makes the shadow player report a 1000 ms duration with no preparation
        // delay, so idle(1000) runs playback to its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new MediaInfo(1000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        player = new VideoAdPlayer(activity);
        activity.setContentView(player);
        // as SurfaceView does once its surface exists
        for (SurfaceHolder.Callback callback : shadowOf(player.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(player.surfaceView.getHolder());
        }
    }

    void play(boolean looping) {
        player.play(VIDEO, looping, false, () -> completions++);
        // idle(0) runs only what is already queued on the main looper, so preparation and start
        // happen without moving the clock.
        idle(0);
    }

    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void firstFrameHidesCoverAndTellsStart() {
        boolean[] started = {false};
        player.setStartCallback(() -> started[0] = true);
        play(false);
        assertEquals(View.VISIBLE, player.cover.getVisibility());
        shadowOf(player.mediaPlayer).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        idle(100);
        assertEquals(View.GONE, player.cover.getVisibility());
        assertTrue(started[0]);
    }

    @Test
    public void loopingRestartsAtTheEnd() {
        play(true);
        idle(1000);
        assertEquals(1, completions);
        assertTrue(player.mediaPlayer.isPlaying());
    }

    @Test
    public void endWithoutLoopingResetsAndReports() {
        play(false);
        idle(1000);
        assertEquals(1, completions);
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player.mediaPlayer).getState());
        assertEquals(View.VISIBLE, player.cover.getVisibility());
        assertEquals(View.VISIBLE, player.controls.getVisibility());
    }

    @Test
    public void sizeChangeSizesTheSurface() {
        MediaPlayer mp = new MediaPlayer() {
            @Override
            public int getVideoWidth() {
                return 640;
            }

            @Override
            public int getVideoHeight() {
                return 360;
            }
        };
        new VideoSizeListener(player.surfaceView).onVideoSizeChanged(mp, 640, 360);
        int exactly1000 = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        // Under an exact 1000×1000 spec the 640×360 video keeps its ratio: 1000 × 360 / 640 =
        // 562.5, which is measured as 562.
        player.surfaceView.measure(exactly1000, exactly1000);
        assertEquals(1000, player.surfaceView.getMeasuredWidth());
        assertEquals(562, player.surfaceView.getMeasuredHeight());
    }
}
