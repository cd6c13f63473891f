/*
 * Manages the music stream for voice prompts: it tracks audio focus through the system callback,
 * raises and restores the stream volume, and plays a bundled clip with a vibration. The
 * constructor snapshots the maximum and current music volume once, so restoreVolume always returns
 * to the level seen at construction. ensureFocus raises the volume and requests focus,
 * releaseFocus gives it back, and onAudioFocusChange keeps focusState in step with the system and
 * forwards each change to the optional FocusListener. The player field is owned here:
 * playStartVoice replaces it and stopPlayer releases it.
 */
package com.lantevik.LogiHelpV2.data;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import app.codec.AppLog;

import com.lantevik.LogiHelpV2.R;

public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Callback for focus changes; onDuck receives true when the loss allows lowered-volume
     * playback and false on a full or transient loss.
     */
    public interface FocusListener {
    	public void onFocusGained();
    	public void onDuck(boolean isDuck);
    }
    
    public enum FocusState { NoFocusNoDuck, NoFocusCanDuck, Focused }
    private Context context = null;
    private AudioManager audioManager = null;
    private Vibrator vibrator = null;
    private MediaPlayer player = null;
    private FocusListener focusListener = null;
    /**
     * Starts without focus, so the first ensureFocus call always sends a focus request.
     */
    private FocusState focusState = FocusState.NoFocusNoDuck;
    private int maxVolume = 0;
    /**
     * Only set in the constructor; restoreVolume compares against this fixed value.
     */
    private int savedVolume = 0;

    public AudioFocusHelper(Context context, FocusListener focusListener) {
    	this.context = context;
    	this.audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    	this.vibrator =(Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
    	maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    	savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    	this.focusListener = focusListener;
    }
    
    private boolean abandonFocus() {
        return (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == 
        		audioManager.abandonAudioFocus(this)); 
    }
    
    private boolean requestFocus() {
        return (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == 
        		audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)); 
    }

    public int getMaxVolume() {
    	return maxVolume;
    }
 
    public int getCurrentVolume() {
    	return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }
    
    /**
     * The state is reset only when the system grants the abandon request; otherwise it stays
     * Focused, so a later call tries again.
     */
    public void releaseFocus() {
    	if(focusState == FocusState.Focused)
    		if(abandonFocus())
    			focusState = FocusState.NoFocusNoDuck;
    }
    
    /**
     * The release runs in finally, so the player is freed and nulled even if stop throws; any
     * exception is logged rather than thrown.
     */
    public void stopPlayer() {
        try {
        	vibrator.cancel();
        	if(player != null) {
        		try {
        			player.stop();
        		} finally {
        			player.release();
        			player = null;
        		}
        	}
        }
        catch(Exception e) {
        	AppLog.logException(e);
        }
    }
    
    public void restoreVolume() {
    	if(savedVolume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
    		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
    }
    
    public void maximizeVolume() {
    	if(maxVolume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
    		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
    }
    
    /**
     * Values outside 0..maxVolume are silently ignored; with maxVolume 15, setVolume(16) changes
     * nothing.
     */
    public void setVolume(int nVol) {
        if(nVol >= 0 && nVol <= maxVolume)
        	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, nVol, 0);
    }

    /**
     * Stops any earlier clip first so only one player exists, then lifts the volume to at least
     * half with integer division: with maxVolume 15 the floor is 7, so volume 5 becomes 7 and
     * volume 9 stays. Failures, including a null player from create, are logged.
     */
    public void playStartVoice() {
        try {
        	stopPlayer();
        	final int currVolume = getCurrentVolume();
        	if(currVolume < maxVolume/2)
        		setVolume(maxVolume/2);
        	vibrator.vibrate(500);
        	player = MediaPlayer.create(context, R.raw.start_voice_stream);
        	player.start();
        }
        catch(Exception e) {
        	AppLog.logException(e);
        }
    }

    /**
     * The two-thirds floor multiplies before dividing: maxVolume 15 gives 15 * 2 / 3 = 10. The
     * volume is raised even when the focus request is later refused.
     */
    public void ensureFocus() {
    	if(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < maxVolume * 2 / 3)
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume * 2 / 3, 0);
        if (focusState != FocusState.Focused && requestFocus())
            focusState = FocusState.Focused;
    } // ensureFocus()
       
    @Override
    public void onAudioFocusChange(int focusChange) {
        // A transient gain counts as full focus, a transient loss is treated like a full loss, and
        // unknown codes leave the state unchanged.
        switch (focusChange) {
        case AudioManager.AUDIOFOCUS_GAIN:
        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
            focusState = FocusState.Focused;
            if(focusListener != null)
            	focusListener.onFocusGained();
            break;
        case AudioManager.AUDIOFOCUS_LOSS:
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            focusState = FocusState.NoFocusNoDuck;
            if(focusListener != null)
            	focusListener.onDuck(false);
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            focusState = FocusState.NoFocusCanDuck;
            if(focusListener != null)
            	focusListener.onDuck(true);
            break;
        default:
            break;
        } 
    } // onAudioFocusChange()
} // class AudioFocusHelper
