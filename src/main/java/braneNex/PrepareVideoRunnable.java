/*
 * Deferred step that asks the listener's player to prepare its video.
 */
package braneNex;

class PrepareVideoRunnable implements Runnable {
    final PlaybackInfoListener owner;
    PrepareVideoRunnable(PlaybackInfoListener infoListener){
        owner = infoListener;
    }

    @Override
    public void run() {
        owner.player.prepareVideo();
    }
}
