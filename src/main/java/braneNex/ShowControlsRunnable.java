/*
 * Switches the view to its controls state: shows the controls, shows the cover only when showCover
 * is set, and hides the loading view, stopping its spinner only when it was not already hidden.
 */
package braneNex;

import android.view.View;

class ShowControlsRunnable implements Runnable {
     final BaseVideoAdView view;
     final boolean showCover;

    ShowControlsRunnable(BaseVideoAdView videoAdView,boolean showCover) {
        view = videoAdView;
        this.showCover = showCover;
    }

    @Override
    public void run() {
        if (view.controls.getVisibility() != View.VISIBLE){
            view.controls.setVisibility(View.VISIBLE);
        }

        if (showCover && view.cover.getVisibility() != View.VISIBLE){
            view.cover.setVisibility(View.VISIBLE);
        }

        if (view.loadingView != null && view.loadingView.getVisibility() != View.GONE){
            view.loadingView.setVisibility(View.GONE);
            view.loadingView.stopSpinning();
        }
    }
}
