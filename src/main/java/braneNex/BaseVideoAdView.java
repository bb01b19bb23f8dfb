package braneNex;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A video ad's frame: the video at the bottom, then the cover that hides it until the first frame,
 * the spinner shown while loading and the controls shown once playback stops.
 */
public abstract class BaseVideoAdView extends FrameLayout {

    public interface CompletionCallback {
        void onCompletion();
    }

    public interface StartCallback {
        void onStart();
    }

    View cover;
    View controls;
    LoadingView loadingView;
    StartCallback startCallback;

    public BaseVideoAdView(Context context) {
        super(context);
        // Added first so it draws above the video (put at index 0 by subclasses) but below the
        // spinner and controls, which are added later.
        cover = new View(context);
        cover.setBackgroundColor(Color.BLACK);
        addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        loadingView = new TriangleSpinnerView(context, TriangleSpinnerView.TYPE_5);
        loadingView.setVisibility(View.GONE);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        TextView replay = new TextView(context);
        replay.setText("Replay");
        replay.setTextColor(Color.WHITE);
        replay.setTextSize(24);
        replay.setVisibility(View.GONE);
        // The Replay text is the controls; subclasses attach its click handler.
        controls = replay;
        // The controls start hidden and are added last, so when shown they draw on top of the
        // cover.
        addView(controls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Called once playback has started.
     */
    public void setStartCallback(StartCallback callback) {
        startCallback = callback;
    }

    /**
     * Brings the views in line with the player; it runs after every player event, so it must be
     * safe to repeat.
     */
    abstract void prepareVideo();
}
