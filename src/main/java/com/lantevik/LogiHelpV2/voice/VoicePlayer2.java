/*
 * Runs a thread per voice stream that takes GSM-coded chunks from a queue, decodes them to 16-bit
 * PCM, and writes each block to an AudioTrack when one exists and to a cache file named by
 * VoiceFileName. enqueue is called by the producer while run drains the queue in FIFO order.
 * startTrack and stopTrack create and destroy the track under lock, setting VoiceIsPlay and taking
 * or giving back audio focus, so a stream can switch between audible and file-only.
 * scheduleFinishCheck posts finishCheck on the handler, which releases the player and calls the
 * listener once the queue is empty.
 */
package com.lantevik.LogiHelpV2.voice;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

import app.codec.AppLog;
import app.codec.ParamMap;

import com.lantevik.LogiHelpV2.audio.gsm.LogiGSMCodec;
import com.lantevik.LogiHelpV2.data.AppUtils;
import com.lantevik.LogiHelpV2.data.HelpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VoicePlayer2 extends Thread {
	private ParamMap	voiceInfo = null;
	private int sampleRate = 0;
	private int channelConfig = 0;
	private int bufferSize = 0;
	
	private List<byte[]>	pendingChunks = null; // bytes coded by GSM
	/**
	 * Guards audioTrack in startTrack, stopTrack and writeToTrack so a track is not released in
	 * the middle of a write.
	 */
	private Object	lock = null;
	private AudioTrack	audioTrack = null;
	private FileOutputStream	fileOutput = null;
	private Handler handler = null;
	
	private PlaybackListener callback = null;
	/**
	 * Releases and reports completion only when the queue is empty; otherwise it checks again
	 * every 500 ms until the queue is drained.
	 */
	private Runnable finishCheck = new Runnable(){ // trigger to notify callback
		@Override
		public void run() {		
			try {
				if(pendingChunks.size()==0) {
					release();
					if(callback!=null) {
						callback.onPlayFinished(voiceInfo, true);
					}
				} else {
					handler.postDelayed(finishCheck, 500);
				}
			} catch (Throwable e) {
				AppLog.logException(e);
			}		
	    }
	};
	/**
	 * Cleared by release, which ends run; also cleared when a keyed stream could not create its
	 * track.
	 */
	boolean	running = false;
	
	public VoicePlayer2(Context context, ParamMap info) {
		try {
			//
			// Initial Audio Player
			//
			voiceInfo = info;
			sampleRate = voiceInfo.getInt("VoiceSampleRate");      
			channelConfig = (voiceInfo.getInt("VoiceChannel")==1)? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;   
			int nSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);    
			// Twice the minimum, used both for the track buffer and as the decode output buffer
			// per chunk.
			bufferSize = nSize * 2;

			// initial playing data
			// Shared by the push thread that adds and this thread that takes.
			pendingChunks = Collections.synchronizedList(new ArrayList<byte[]>());
			lock = new Object();
			fileOutput = new FileOutputStream(new File(context.getCacheDir(), voiceInfo.getString("VoiceFileName")));
			
			// initial delay handler
			handler = new Handler();
			callback = null;
			running = true;

            // A keyed stream must get a track or it is marked not running; an unkeyed one calls
            // stopTrack only to set VoiceIsPlay false.
            if(voiceInfo.getBoolean("VoiceHasKeyID")) {
                startTrack();
                if(audioTrack == null){
                    running = false;
                }
            } else {
                stopTrack();
                if(audioTrack != null){
                    running = false;
                }
            }
		} catch(Throwable e) {
			AppLog.logException(e);
		}
	}
	
	private void decodeAndPlay(byte[] coded) {
		try {
			byte[] decoded = new byte[bufferSize];
			// The result is the PCM byte count; a count of zero or less drops the chunk from both
			// track and file.
			int nRet = LogiGSMCodec.Decode(coded, coded.length, decoded);
			if(nRet>0) {
				writeToTrack(decoded, nRet);
				writeToFile(decoded, nRet);
			}
		} catch (Exception e) {
			AppLog.logException(e);
		}
	}
	
	private void writeToTrack(byte[] bytes, int size) {
		try {
			synchronized(lock) {
				int	nRet = 0, offset = 0;
				if(audioTrack==null) {
					return;
				}
				// write can accept fewer bytes than offered, so it loops until all are written: 0
				// waits 1 ms and retries, and a negative error drops the rest of the block.
				while(offset < size){
	                nRet = audioTrack.write(bytes, offset, size - offset);
	                if(nRet<0) {
	                	AppLog.info("nRet is <0 ");
	                	break;
	                } else if(nRet==0){
	                	AppUtils.sleepQuietly(1L);
	                } else {
	                	offset += nRet;
	                }
	            }
			}
		} catch (Exception e) {
			AppLog.logException(e);
		}
	}
	
	private void writeToFile(byte[] bytes, int size) {
		try {
			fileOutput.write(bytes, 0, size);
		} catch (Exception e) {
			AppLog.logException(e);
		}
	}
	
	/**
	 * Removing the pending check first collapses repeated calls into one check 100 ms after the
	 * last call.
	 */
	public void	scheduleFinishCheck() {
		handler.removeCallbacks(finishCheck);
		handler.postDelayed(finishCheck, 100); // check for finish after a 100 milliseconds delay
	}
	
	public ParamMap getVoiceInfo() {
		return voiceInfo;
	}
	
	public boolean isPlaying() {
		try {
			if(audioTrack!=null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
				return true;
			}
		} catch (Exception e) {
			AppLog.logException(e);
		}
		return false;
	}
	
	public boolean isRunning(){
	    return running;
	}
	
	public void startTrack() {
		synchronized(lock) {
			try {
				// Does nothing if a track exists or the player was released, so repeated calls
				// never stack tracks or focus requests.
				if(audioTrack == null && running) {
		            // Request audio focus for playback
		            HelpManager.getInstance().getSharedService().ensureFocus();
					audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, 
							AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
					audioTrack.play();
					voiceInfo.putBoolean("VoiceIsPlay", true);
				}
			} catch (Exception e) {
				AppLog.logException(e);
			}
		}
	}
	
	public void release() {
		try {
		    // Clearing running first ends the run loop; the fields are nulled in finally even if
		    // closing the file fails.
		    running = false;
		    
			stopTrack();
			if(fileOutput!=null) {
                fileOutput.close();
            }
		} catch (Exception e) {
			AppLog.logException(e);
		} finally {
			audioTrack = null;
			fileOutput = null;
		}
	}

	public void stopTrack() {
		synchronized(lock) {
			try {
				// VoiceIsPlay is cleared even when no track exists, which the constructor relies
				// on for unkeyed streams.
				voiceInfo.putBoolean("VoiceIsPlay", false);
				if(audioTrack!=null) {
					try {
						// stop can throw on a track in a bad state; catching it here still lets
						// release and releaseFocus run.
						audioTrack.stop();
					} catch (Exception e) {
						AppLog.logException(e);
					}
					audioTrack.release();
					audioTrack = null;
					
		            HelpManager.getInstance().getSharedService().releaseFocus();
				}
			} catch (Exception e) {
				AppLog.logException(e);
			}
		}
	}
	
	public void setCallback(PlaybackListener cb) {
		callback = cb;
	}
	
	public void enqueue(byte[] bytes) {
		try {
			pendingChunks.add(bytes);
		} catch (Exception e) {
			AppLog.logException(e);
		}
	}
	
	@Override
	public void run() {
		try {
			long	lastTime = System.currentTimeMillis();

			while(running) {
				if(pendingChunks.size()==0) {
					// After 2000 ms with no data, finishCheck decides the stop; the thread drains
					// data that still comes until release clears running.
					if(Math.abs(System.currentTimeMillis()-lastTime) > 2000) {
						scheduleFinishCheck();
						lastTime = System.currentTimeMillis();
					}
					continue;
				}
				// Reset on every chunk, so the 2000 ms quiet period is counted from the last chunk
				// taken.
				lastTime = System.currentTimeMillis();

				// Taking index 0 keeps chunks in arrival order.
				byte[] in = pendingChunks.remove(0);
				if(in==null) {
					continue;
				}

				decodeAndPlay(in);
			}
		} catch (Exception e) {
			AppLog.logException(e);
		}	 
	}

}
