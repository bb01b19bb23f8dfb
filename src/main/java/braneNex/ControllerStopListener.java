/*
 * Bridges the surface view's controller to the player, calling stopAndReset(true) whenever the
 * controller reports a stop.
 */
package braneNex;

class ControllerStopListener implements VideoSurfaceView.ControllerListener {
        final VideoAdPlayer player;
        ControllerStopListener(VideoAdPlayer player){
            this.player = player;
        }

        @Override
        public void onStop() {
            player.stopAndReset(true);
        }
    }
