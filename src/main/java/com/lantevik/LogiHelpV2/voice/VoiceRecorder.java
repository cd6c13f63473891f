/*
 * Captures 16-bit PCM from the microphone on its own thread and passes each block read to
 * HelpManager.sendVoiceData along with the recorder's copy of the voice info. The handler, if set,
 * gets 302 when capture starts, 304 with a sound level at most every 300 ms, and 303 when it ends.
 * Capture stops on stopRecording, on a read error, or once the VoiceExpiredTime deadline passes. A
 * false isRecording right after construction means the buffer size could not be found.
 */
package com.lantevik.LogiHelpV2.voice;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import app.codec.AppLog;
import app.codec.ParamMap;

import com.lantevik.LogiHelpV2.audio.gsm.LogiGSMCodec;
import com.lantevik.LogiHelpV2.data.HelpManager;

public class VoiceRecorder extends Thread {
	private ParamMap voiceInfo = null;
	private int channelConfig = 0;
	private int sampleRate = 0;
	private int bufferSize = 0;
	/**
	 * Absolute deadline in wall-clock milliseconds, compared with System.currentTimeMillis each
	 * loop.
	 */
	private long expiredTimeMillis = 0;
	
	private AudioRecord audioRecord = null;
	private boolean recording = false;
	
	private Handler	handler = null;
	
	public VoiceRecorder(ParamMap info) {
		try {
			// The recorder keeps its own map built from info rather than holding the caller's map.
			voiceInfo = new ParamMap();
			voiceInfo.merge(info);
			
			sampleRate = voiceInfo.getInt("VoiceSampleRate");
			channelConfig = (voiceInfo.getInt("VoiceChannel")==1)?AudioFormat.CHANNEL_IN_MONO:AudioFormat.CHANNEL_IN_STEREO;      
			int size = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);       
			if(size>0) {
				// round the buffer size to a multiple of 320 bytes
				size += 320;
				// This gives the smallest multiple of 320 at or above the minimum, e.g. 3528 + 320
				// = 3848, and 3847 / 320 = 12, so the buffer is 3840.
				bufferSize = ((size-1)/320)*320;
				expiredTimeMillis = voiceInfo.getLong("VoiceExpiredTime");
				recording = true;
			} else {
				// A non-positive minimum means the rate or channel setting is unsupported, so
				// run's loop is skipped.
				recording = false;
			}
		} catch (Exception e) {
			AppLog.logException(e);
			recording = false;
		}
	}
	
	private void startAudioRecord() {
		try {
			// A second start keeps the existing recorder instead of opening another.
			if(audioRecord!=null) {
				return;
			}
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);    
			audioRecord.startRecording(); 	
		} catch (Exception e) {
			AppLog.logException(e);
		}
	}
	
	private void stopAudioRecord() {
		try {
			if(audioRecord==null) {
				return;
			}
			try {
				// stop can throw when recording never started; release still runs afterwards.
				audioRecord.stop();
			} catch (Exception e) {
				AppLog.logException(e);
			}
			audioRecord.release();
			
			audioRecord = null;
		} catch (Exception e) {
			AppLog.logException(e);
		}
	}
	
	private void sendMessage(int what, int arg1) {
		try {
			// Without a handler, status and level messages are dropped.
			if(handler==null) {
				return;
			}
			Message	msg = handler.obtainMessage();
			msg.what = what;
			msg.arg1 = arg1;
			handler.sendMessage(msg);
		} catch (Exception e) {
			AppLog.logException(e);
		}
	}
	
	public boolean isRecording() {
		return recording;
	}
	
	public void stopRecording() {
		// Only the flag changes; the loop exits after the current read returns.
		recording = false;
	}
	
	public void setHandler(Handler h) {
		handler = h;
	}
	
	@Override
	public void run() {
		startAudioRecord();
		
		try {
			byte[]	data = new byte[bufferSize];
			int nBytes = 0;
			int currentLvl = 0;
			long lastTime = 0;
			sendMessage(302, 0);
			// If startAudioRecord failed, read throws, and the catch falls through to the same
			// cleanup and 303.
			while(recording && System.currentTimeMillis()<=expiredTimeMillis) {
				nBytes = audioRecord.read(data, 0, data.length);
				if(nBytes>0) {
					currentLvl = LogiGSMCodec.SoundLevel(data, nBytes);
					// The same buffer is reused by the next read, and nBytes tells the receiver
					// how much of it is valid.
					HelpManager.getInstance().sendVoiceData(voiceInfo, data, nBytes);
				} else if(nBytes<0) {
					break;
				} else {
					// A zero-byte read reports level 0 rather than the last level.
					currentLvl = 0;
				}
				
				// report the sound level at most every 300 milliseconds
				if(lastTime==0 || Math.abs(System.currentTimeMillis()-lastTime)>300) {
					sendMessage(304, currentLvl);
					lastTime = System.currentTimeMillis();
				}
			}
		} catch(Throwable e) {
			AppLog.logException(e);
		}
		
		// Runs after a normal exit or an exception, so the mic is always freed and 303 is always
		// the last message.
		recording = false;
		stopAudioRecord();
		sendMessage(303, 0);
	}
}
