/*
 * Keeps the surface view sized to the video. On each size change it reads width and height from
 * the MediaPlayer. Only when both are non-zero does it fix the surface buffer to that size and
 * request a new layout. Any exception is logged with the view's TAG and not rethrown.
 */
package braneNex;

import android.media.MediaPlayer;
import android.util.Log;

class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
        final VideoSurfaceView surfaceView;
        VideoSizeListener(VideoSurfaceView videoSurfaceView){
            surfaceView = videoSurfaceView;
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            try {
                surfaceView.videoWidth = mp.getVideoWidth();
                surfaceView.videoHeight = mp.getVideoHeight();
                if (surfaceView.videoWidth != 0 && surfaceView.videoHeight != 0) {
                    surfaceView.getHolder().setFixedSize(surfaceView.videoWidth, surfaceView.videoHeight);
                    surfaceView.requestLayout();
                }

            } catch (Throwable t) {
                Log.w(surfaceView.TAG, t);
            }
        }
    }
