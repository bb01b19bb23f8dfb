package braneNex;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The surface the video is drawn on. It keeps the video's aspect ratio inside its bounds and tells
 * its controller to stop when the surface goes away.
 */
class VideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    interface ControllerListener {
        void onStop();
    }

    final String TAG = "VideoSurfaceView";
    int videoWidth;
    int videoHeight;
    boolean surfaceReady;
    ControllerListener controllerListener;

    VideoSurfaceView(Context context) {
        super(context);
        // Registers itself so surfaceReady follows the surface's life.
        getHolder().addCallback(this);
    }

    void setControllerListener(ControllerListener listener) {
        controllerListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Before the video size is known, both sizes are 0 and the view takes whatever the parent
        // allows.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        // Fits the video inside the space given, e.g. 640x360 in 1000x1000 gives 1000x562.
        if (videoWidth > 0 && videoHeight > 0) {
            // Compares aspect ratios by cross-multiplying, so no floating-point division is
            // needed; the result uses integer division and rounds down.
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared first, so the controller does not reopen the video on the dying surface.
        surfaceReady = false;
        // The listener may be unset; then only the flag changes.
        if (controllerListener != null) {
            controllerListener.onStop();
        }
    }
}
