/*
 * Hides the view's cover; the visibility check skips a redundant setVisibility call when it is
 * already GONE.
 */
package braneNex;

import android.view.View;

class HideCoverRunnable implements Runnable {
     final BaseVideoAdView view;
    HideCoverRunnable(BaseVideoAdView videoAdView) {
        view = videoAdView;
    }

    @Override
    public void run() {
        if (view.cover.getVisibility() != View.GONE){
            view.cover.setVisibility(View.GONE);
        }
    }
}
