/*
 * Switches to the loading state: hides the cover, then shows the loading view and starts its
 * spinner, which starts only when the view was not already visible.
 */
package braneNex;

import android.view.View;

class ShowLoadingViewRunnable implements Runnable {
     final BaseVideoAdView view;
    ShowLoadingViewRunnable(BaseVideoAdView videoAdView) {
        view = videoAdView;
    }

    @Override
    public void run() {
        if (view.cover.getVisibility() != View.GONE){
            view.cover.setVisibility(View.GONE);
        }
        if (view.loadingView != null && view.loadingView.getVisibility() != View.VISIBLE){
            view.loadingView.setVisibility(View.VISIBLE);
            view.loadingView.startSpinning();
        }
    }
}
