package braneNex;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;

import java.io.IOException;

/**
 * The built-in player: plays one video (a file, or a URL fetched first through ResourceLoader)
 * with a MediaPlayer on a VideoSurfaceView. The spinner shows while a URL is fetched and the cover
 * while the player prepares; the first rendered frame removes the cover and tells the start callback,
 * and the controls show once it stops.
 */
public class VideoAdPlayer extends BaseVideoAdView implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, ResourceLoader.LoadListener, View.OnClickListener {
    private static final String TAG = "VideoAdPlayer";

    MediaPlayer mediaPlayer = new MediaPlayer();
    boolean renderStarted;
    final VideoSurfaceView surfaceView;
    String videoPath;
    // the video opens as soon as there is a surface
    boolean resume;

    public VideoAdPlayer(Context context) {
        super(context);
        surfaceView = new VideoSurfaceView(context);
        // Index 0 puts the surface beneath the cover, spinner and controls.
        addView(surfaceView, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        surfaceView.getHolder().addCallback(this);
        surfaceView.setControllerListener(new ControllerStopListener(this));
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnInfoListener(new PlaybackInfoListener(this));
        mediaPlayer.setOnVideoSizeChangedListener(new VideoSizeListener(surfaceView));
        // Tapping Replay reopens the current video.
        controls.setOnClickListener(this);
    }

    /**
     * Plays path (a file, or an http(s) URL to fetch first). A looping video starts over at each
     * end; otherwise the player resets at the end, showing the cover and the controls, or opens the
     * video again with autoResume. The callback hears of each end; it may be null only when looping.
     */
    public void play(String path, boolean looping, boolean autoResume, CompletionCallback callback) {
        // Each play replaces the previous completion listener.
        mediaPlayer.setOnCompletionListener(looping ? new CompletionLoopListener(this, callback, true)
                : new DelayedCompletionListener(this, autoResume, callback));
        // Set before loading, so onLoaded and surfaceCreated know to open the video.
        resume = true;
        if (path.startsWith("http://") || path.startsWith("https://")) {
            post(new ShowLoadingViewRunnable(this));
            ResourceLoader.load(path, this);
        } else {
            // A local path goes through onLoaded as well, so it also opens on a later UI-thread
            // pass.
            onLoaded(path, path);
        }
    }

    void open() {
        controls.setVisibility(View.GONE);
        post(new ShowCoverRunnable(this));
        try {
            // reset returns the MediaPlayer to Idle, the only state where setDataSource is
            // allowed.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(videoPath);
            // The display is attached before prepareAsync, so the first frame goes to the surface.
            mediaPlayer.setDisplay(surfaceView.getHolder());
            // prepareAsync returns at once; onPrepared starts playback.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            Log.w(TAG, e);
            // A source that cannot be opened ends like a stopped video, without resume.
            stopAndReset(false);
        }
    }

    /**
     * Stops and resets the player. With autoResume the cover waits for the video to open again on
     * the next surface, otherwise the cover and the controls show.
     */
    void stopAndReset(boolean autoResume) {
        // Cleared so prepareVideo does not take the old playback as still running.
        renderStarted = false;
        mediaPlayer.reset();
        resume = autoResume;
        if (!autoResume) {
            post(new ShowControlsRunnable(this, true));
        } else if (surfaceView.surfaceReady) {
            open();
        } else {
            post(new ShowCoverRunnable(this));
        }
    }

    /**
     * The first frame is on screen.
     */
    void onStart() {
        // Posted so the view changes run on the UI thread.
        post(new HideCoverRunnable(this));
        post(new NotifyStartRunnable(this));
    }

    @Override
    void prepareVideo() {
        // While the video plays, nothing but the video shows.
        if (renderStarted && mediaPlayer.isPlaying()) {
            controls.setVisibility(View.GONE);
            if (loadingView.getVisibility() != View.GONE) {
                loadingView.setVisibility(View.GONE);
                loadingView.stopSpinning();
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    @Override
    public void onLoaded(String url, final String path) {
        post(new Runnable() {
            @Override
            public void run() {
                // onLoaded runs on the FetchThread for URLs; videoPath is written only on the UI
                // thread.
                videoPath = path;
                // Without a surface yet, surfaceCreated opens the video later, since resume and
                // videoPath are both set.
                if (resume && surfaceView.surfaceReady) {
                    open();
                }
            }
        });
    }

    @Override
    public void onFailed(String url) {
        Log.w(TAG, "cannot fetch " + url);
        // Cleared so a later surfaceCreated does not try to open the video.
        resume = false;
        post(new ShowCoverRunnable(this));
    }

    @Override
    public void onClick(View v) {
        // Without a surface, surfaceCreated opens it once one appears.
        resume = true;
        if (surfaceView.surfaceReady) {
            open();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (resume && videoPath != null) {
            open();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
