/*
 * Completion handler that does no work inside the MediaPlayer callback itself; it posts a
 * DelayedCompletionRunnable through the player, which later resets the player with the stored
 * autoResume flag and notifies the callback.
 */
package braneNex;

import android.media.MediaPlayer;

class DelayedCompletionListener implements MediaPlayer.OnCompletionListener {
        final boolean autoResume;
        final BaseVideoAdView.CompletionCallback listener;
        final VideoAdPlayer player;

        DelayedCompletionListener(VideoAdPlayer player,boolean autoResume, BaseVideoAdView.CompletionCallback listener){
            this.player = player;
            this.autoResume = autoResume;
            this.listener = listener;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            player.post(new DelayedCompletionRunnable(this));
        }
    }
