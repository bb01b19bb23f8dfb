/*
 * Deferred step that tells the listener's player that playback has started.
 */
package braneNex;

class StartPlaybackRunnable implements Runnable {
    final PlaybackInfoListener owner;
    StartPlaybackRunnable(PlaybackInfoListener infoListener){
        owner = infoListener;
    }

    @Override
    public void run() {
        owner.player.onStart();
    }
}
