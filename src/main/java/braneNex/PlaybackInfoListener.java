/*
 * Info handler that acts on each event 60 ms later. The first rendering-start event seen while
 * renderStarted is false schedules a playback start. Every other info event schedules a
 * prepareVideo call. Each event is reported as handled.
 */
package braneNex;

import android.media.MediaPlayer;

class PlaybackInfoListener implements MediaPlayer.OnInfoListener {
        final VideoAdPlayer player;

        PlaybackInfoListener(VideoAdPlayer player){
            this.player = player;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what , int extra) {
            if (!player.renderStarted && what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START){
                player.renderStarted = true;
                player.postDelayed(new StartPlaybackRunnable(this), 60);
            }else {
                player.postDelayed(new PrepareVideoRunnable(this),60);
            }
            return true;
        }
    }
