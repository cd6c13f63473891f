/*
 * Plays one raw sound resource at a time at full volume. playSound stops any current sound, takes
 * audio focus and raises the volume through AudioFocusHelper, then starts a new MediaPlayer.
 * stopSound, which also runs when playback completes, puts volume and focus back and releases the
 * player. Only one MediaPlayer is held, so each new sound cuts off the previous one.
 */
package com.lantevik.LogiHelpV2.data;

import android.content.Context;
import android.media.MediaPlayer;

import app.codec.AppLog;

public class SoundPlayer implements MediaPlayer.OnCompletionListener {

    private Context         context;
    private MediaPlayer     mediaPlayer;
    private AudioFocusHelper audioFocus;

    public SoundPlayer(Context context) {
        this.context = context;
        this.mediaPlayer = null;
        this.audioFocus  = new AudioFocusHelper(context, null);
    }

    public void playSound(int resId) {
        try {
            stopSound();

            // Focus and volume are raised here and restored when the player is stopped or fails.
            audioFocus.ensureFocus();
            audioFocus.maximizeVolume();
            // MediaPlayer.create returns null when the resource cannot be prepared. The call on
            // the next line then throws, and the catch undoes the focus and volume changes.
            mediaPlayer = MediaPlayer.create(context, resId);
            mediaPlayer.setVolume(1, 1);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.start();

        } catch(Exception e) {
            AppLog.logException(e);
            audioFocus.restoreVolume();
            audioFocus.releaseFocus();
        }
    }

    /**
     * Restores volume and focus, then releases the player.
     */
    public void stopSound() {
        try {
            if ( mediaPlayer != null ) {
                audioFocus.restoreVolume();
                audioFocus.releaseFocus();
                try {
                    mediaPlayer.stop();
                } catch(Exception e) {
                    AppLog.logException(e);
                }
                mediaPlayer.release();
                mediaPlayer = null;
                System.gc();
            }
        } catch(Exception e) {
            AppLog.logException(e);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        stopSound();
    }
}
