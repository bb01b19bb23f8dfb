/*
 * Shows the cover and hides the loading view, stopping its spinner only when it actually hides it,
 * so an already hidden spinner is left alone.
 */
package braneNex;

import android.view.View;

class ShowCoverRunnable implements Runnable {
     final BaseVideoAdView view;

    ShowCoverRunnable(BaseVideoAdView videoAdView) {
        view = videoAdView;
    }

    @Override
    public void run() {
        if (view.cover.getVisibility() != View.VISIBLE){
            view.cover.setVisibility(View.VISIBLE);
        }

        if (view.loadingView != null && view.loadingView.getVisibility() != View.GONE){
            view.loadingView.setVisibility(View.GONE);
            view.loadingView.stopSpinning();
        }
    }
}
