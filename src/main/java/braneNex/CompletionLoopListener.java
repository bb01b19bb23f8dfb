/*
 * Completion handler that first reports the end of playback to the callback, if one is set, and
 * then, when looping, restarts the player's same MediaPlayer so the video plays again.
 */
package braneNex;

import android.media.MediaPlayer;

class CompletionLoopListener implements MediaPlayer.OnCompletionListener {
        final boolean looping;
        final BaseVideoAdView.CompletionCallback listener;
        final VideoAdPlayer player;

        CompletionLoopListener(VideoAdPlayer player, BaseVideoAdView.CompletionCallback callback,boolean isLooping){
            this.player = player;
            listener = callback;
            looping = isLooping;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (listener != null){
                listener.onCompletion();
            }
            if (looping) {
                player.mediaPlayer.start();
            }
        }
    }
