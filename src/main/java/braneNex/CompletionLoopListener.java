package braneNex;

import android.media.MediaPlayer;

/**
 * Reports completion, then restarts the same player when looping.
 */
class CompletionLoopListener implements MediaPlayer.OnCompletionListener {
        final boolean looping;
        final BaseVideoAdView.CompletionCallback listener;
        final VideoAdPlayer player;

        CompletionLoopListener(VideoAdPlayer buildInPlayer, BaseVideoAdView.CompletionCallback callback,boolean isLooping){
            player = buildInPlayer;
            listener = callback;
            looping = isLooping;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // The callback is optional and runs before any restart.
            if (listener != null){
                listener.onCompletion();
            }
            if (looping) {
                player.mediaPlayer.start();
            }
        }
    }
