/*
 * Prepares the view's video and then, if a start callback is set, notifies it that playback has
 * started.
 */
package braneNex;

class NotifyStartRunnable implements Runnable {
     final BaseVideoAdView view;

    NotifyStartRunnable(BaseVideoAdView videoAdView) {
        view = videoAdView;
    }

    @Override
    public void run() {
        view.prepareVideo();
        if (view.startCallback != null)
            view.startCallback.onStart();
    }
}
