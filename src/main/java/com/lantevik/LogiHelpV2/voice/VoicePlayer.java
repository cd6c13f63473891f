/*
 * Plays one recorded voice file on its own thread by streaming raw bytes from the app cache
 * directory into a 16-bit PCM AudioTrack. The constructor opens the file and builds the track on
 * the creating thread, which also owns the Handler used for the finish callback; start() then runs
 * the write loop. stopPlayback may be called from another thread to end the loop early, and both
 * it and run release the track, the audio focus and the stream.
 */
package com.lantevik.LogiHelpV2.voice;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

import app.codec.AppLog;
import app.codec.ParamMap;

import com.lantevik.LogiHelpV2.data.HelpManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

public class VoicePlayer
 extends Thread
{
	private ParamMap voiceInfo = null;
	private long fileLength = 0;
	private DataInputStream inputStream = null;
	private int sampleRate = 0;
	private int channelConfig = 0;
	private int bufferSize = 0;
	private AudioTrack audioTrack = null;
	private Handler handler = null;
	private PlaybackListener listener = null;
	private boolean playing = false;
	
	public VoicePlayer(Context context, ParamMap voiceInfo)
	{
		try {
			this.voiceInfo = voiceInfo;
			File wavFile = new File(context.getCacheDir(), voiceInfo.getString("VoiceFileName"));
			fileLength = wavFile.length();
			inputStream = new DataInputStream(new FileInputStream(wavFile));
			sampleRate = voiceInfo.getInt("VoiceSampleRate");
			channelConfig = ((voiceInfo.getInt("VoiceChannel") == 1) ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO);
			// Takes the larger of the platform minimum and a size scaled from the record; for 1
			// channel, 8000 Hz and VoiceMaxSampleTimes 10 the second term is 320*1*8000*10/11025 =
			// 2321 bytes.
			bufferSize = Math.max(AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT),
					320 * voiceInfo.getInt("VoiceChannel") * voiceInfo.getInt("VoiceSampleRate") * voiceInfo.getInt("VoiceMaxSampleTimes") / 11025);
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
			handler = new Handler();
			// Marks the record as playing; releaseTrack clears the flag again.
			voiceInfo.putBoolean("VoiceIsPlay", true);
			playing = true;
		} catch (Exception e) {
			AppLog.logException(e);
		}
	}
	
	private void closeStream()
	{
		try {
			if (inputStream != null) {
				inputStream.close();
			}
			inputStream = null;
		} catch (Exception e) {
			AppLog.logException(e);
		}
	}
	
	/**
	 * Synchronized and nulls audioTrack, so when stopPlayback and the end of run both call it,
	 * release and releaseFocus happen only once.
	 */
	private synchronized void releaseTrack()
	{
		try {
			voiceInfo.putBoolean("VoiceIsPlay", false);
			if (audioTrack != null) {
				audioTrack.release();
				audioTrack = null;
				HelpManager.getInstance().getSharedService().releaseFocus();
			}
		} catch (Exception e) {
			AppLog.logException(e);
		}
	}
	
	public void stopPlayback()
	{
		playing = false;
		releaseTrack();
		closeStream();
	}
	
	public void setListener(PlaybackListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public void run()
	{
		byte[] buffer = null;
		long dataLength = 0;
		try {
			// Reads half the track buffer per pass, rounded up to an even count so each chunk
			// holds whole 16-bit samples; 2321 gives 1160, which is already even.
			int bufferLength = bufferSize / 2;
			if (bufferLength % 2 != 0) {
				bufferLength++;
			}
			buffer = new byte[bufferLength];
			// Audio focus is taken before play and handed back in releaseTrack.
			HelpManager.getInstance().getSharedService().ensureFocus();
			audioTrack.play();
			
			while (playing) {
				int dataReadLength = inputStream.read(buffer);

				if (dataReadLength > 0) {

					int pos = 0;
					while ((pos < dataReadLength) && playing) {

						// A negative result is an AudioTrack error and stops playback; zero means
						// no room yet, so the loop sleeps 1 ms and retries at the same position.
						int writtenLength = audioTrack.write(buffer, pos, dataReadLength - pos);
						if (writtenLength < 0) {
							playing = false;
							break;
						} else if (writtenLength == 0) {
							Thread.sleep(1);
							continue;
						} else {
							pos += writtenLength;
						}
					}
					// Only fully written chunks are counted, so a stop partway through a chunk
					// leaves dataLength short.
					if (pos == dataReadLength) {
						dataLength += dataReadLength;
					}
				} else {
					break;
				}
			}
		} catch (Exception e) {
			AppLog.logException(e);
		}
		playing = false;
		releaseTrack();
		closeStream();
		// Reports success only when the byte count written equals the file length; an early stop
		// or an error gives false.
		final boolean finished = (dataLength == fileLength);
		if (listener != null && handler != null) {
			// Posted to the Handler created in the constructor, so the listener runs on the thread
			// that created the player, not on this one.
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (listener != null) {
						listener.onPlayFinished(voiceInfo, finished);
					}
				}
			});
		}
	}
}
