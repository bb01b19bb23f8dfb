/*
 * Deferred completion work: clears renderStarted so PlaybackInfoListener treats the next
 * rendering-start event as a new start, resets the player, then notifies the callback, which must
 * be non-null.
 */
package braneNex;

class DelayedCompletionRunnable implements Runnable {
    final DelayedCompletionListener owner;
    DelayedCompletionRunnable(DelayedCompletionListener delayedCompletionListener){
        owner = delayedCompletionListener;
    }

    @Override
    public void run() {
        owner.player.renderStarted = false;
        owner.player.stopAndReset(owner.autoResume);
        owner.listener.onCompletion();
    }
}
