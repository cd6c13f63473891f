/*
 * Tracks live incoming voice streams, one per (VoiceCompany, VoiceRNo) pair, and decides which of
 * them may play aloud. onVoiceData creates a VoicePlayer2 for each new stream, inserts a row
 * through VoiceDbHelper, and notifies HelpManager handlers with code 300. Later chunks for that
 * stream go to the same player, and onPlayFinished removes it and sends code 301. updateMicState
 * sets keyId, the MicKeyID of the mic holding the key. Only streams whose VoiceKeyID matches it
 * get an AudioTrack; the others are decoded to their cache file only, are counted by countPending,
 * and can later be started or stopped with resumePlayback and pausePlayback, matched by
 * VoiceTableID.
 */
package com.lantevik.LogiHelpV2.voice;

import android.content.Context;
import android.os.Bundle;

import app.codec.AppLog;
import app.codec.ParamMap;

import com.lantevik.LogiHelpV2.data.AudioFocusHelper;
import com.lantevik.LogiHelpV2.data.BackgroundTask;
import com.lantevik.LogiHelpV2.data.HelpManager;
import com.lantevik.LogiHelpV2.data.PathSuffixFilter;
import com.lantevik.LogiHelpV2.support.Pair2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class VoiceManager implements  PlaybackListener {
	
	/**
	 * Matches the ".voice" suffix that buildFileName gives every recording, so cleanup only
	 * touches these cache files.
	 */
	private static final PathSuffixFilter voiceFileFilter = new PathSuffixFilter(new String[] { ".voice" });
	
	private Context context = null;
	/**
	 * Last mic map with MicHasKey set, keyed by (MicCompany, MicRNo); onVoiceData copies its
	 * MicName into new streams with the same pair.
	 */
	private HashMap<Pair2<Integer, Integer>, ParamMap> micRecords = null;
	/**
	 * At most one live player per (VoiceCompany, VoiceRNo); entries leave in onPlayFinished or
	 * stopAll.
	 */
	private HashMap<Pair2<Integer, Integer>, VoicePlayer2> players = null;
	private VoiceDbHelper store = null;
	/**
	 * MicKeyID of the current key holder; 0 means no key is held.
	 */
	private int keyId = 0;
	/**
	 * Time of the last keyed chunk; 0 means none has arrived yet.
	 */
	private long lastKeyTimeMillis = 0;
	private AudioFocusHelper audioSession;

	public VoiceManager(Context cx) {
		context = cx;
		micRecords = new HashMap<Pair2<Integer, Integer>, ParamMap>();
		players = new HashMap<Pair2<Integer, Integer>, VoicePlayer2>();
		store = new VoiceDbHelper(context);
		deleteStaleFiles();
		lastKeyTimeMillis = 0;
	}
	
	/**
	 * The millisecond suffix keeps successive streams of one pair apart, e.g. company 3, rno 17
	 * gives "voice_3_17_<millis>.voice".
	 */
	private static String buildFileName(int company, int rno) {
		return String.format("voice_%s_%s_%s.voice", 
				Integer.toString(company), 
				Integer.toString(rno),
				Long.toString(System.currentTimeMillis()));
	}
	
	// deletes voice files in the cache directory older than one day
	private void deleteStaleFiles() {
		new BackgroundTask<Void, Void>() {
			@Override
			protected Void doInBackground(Void ks) {
				try {
					File[]	list = context.getCacheDir().listFiles(voiceFileFilter);
					for(File f : list) {
						// 86400000 ms is 24 hours; the absolute value also treats files stamped in
						// the future as stale.
						if(Math.abs(System.currentTimeMillis()-f.lastModified()) > 86400000L) {
							if(f.exists() && f.length()>0) {
								f.delete();
							}
						}
					}
				} catch (Exception e) {
					AppLog.logException(e);
				}
				return null;
			}
			
			@Override
			protected void onPreExecute() {}
			@Override
			protected void onPostExecute(Void v) {}
		}.execute((Void)null);
	}
	

	@Override
	public void onPlayFinished(ParamMap info, boolean completed) {
		try {
			// Must be built the same way as the key in onVoiceData, or the player is never found
			// and no 301 is sent.
			Pair2<Integer, Integer> key = new Pair2<Integer, Integer>(
					info.getInt("VoiceCompany"), info.getInt("VoiceRNo"));
			// Only a key still in the map triggers 301, so a repeated finish for the same key does
			// nothing.
			if(players.containsKey(key)) {
				players.remove(key);		
				
				Bundle data = new Bundle();
				data.putParcelable("CDATA", info);
				HelpManager.getInstance().notifyHandlers(301, data);
			}
		} catch (Exception e) {
			AppLog.logException(e);
		}		
	}
	
	/**
	 * Counts streams that are recording without the key; any exception yields 0.
	 */
	public int countPending() {
		try {
			int		count = 0;
			Iterator<Map.Entry<Pair2<Integer, Integer>, VoicePlayer2>>	iter = players.entrySet().iterator();
			while(iter.hasNext()) {
				Map.Entry<Pair2<Integer, Integer>, VoicePlayer2> ent = iter.next();
				if(!ent.getValue().getVoiceInfo().getBoolean("VoiceHasKeyID")) {
					count += 1;
				}
			}
			return count;
		} catch (Exception e) {
			AppLog.logException(e);
		}
		return 0;
	}
	
	/**
	 * Returns the first keyed player's info in HashMap order, or null when no stream holds the
	 * key.
	 */
	public ParamMap getKeyedRecord() {
		try {
			Iterator<Map.Entry<Pair2<Integer, Integer>, VoicePlayer2>>	iter = players.entrySet().iterator();
			while(iter.hasNext()) {
				Map.Entry<Pair2<Integer, Integer>, VoicePlayer2> ent = iter.next();
				if(ent.getValue().getVoiceInfo().getBoolean("VoiceHasKeyID")) {
					return ent.getValue().getVoiceInfo();
				}
			}
		} catch (Exception e) {
			AppLog.logException(e);
		}
		return null;
	}
	
	/**
	 * retrieve pending records from database table, but first remove records already being played,
	 * expired records and records whose file is missing
	 */
	public ArrayList<ParamMap> getPendingRecords() {
		try {
			ArrayList<ParamMap> ary = store.queryVoices(0);

			if(ary!=null && ary.size()>0) {
				ArrayList<ParamMap> dups = new ArrayList<ParamMap>();
				
				for(ParamMap info : ary) {
					Pair2<Integer, Integer>	key = new Pair2<Integer, Integer>(
							info.getInt("VoiceCompany"), info.getInt("VoiceRNo")
							);
					// The row whose file a live player is still writing is left alone and only
					// dropped from the result.
					if(players.containsKey(key) && players.get(key).getVoiceInfo().getString("VoiceFileName").equals(info.getString("VoiceFileName"))) {
						dups.add(info);
						continue;
					}
					File file = new File(context.getCacheDir(), info.getString("VoiceFileName"));
					// A missing or empty file, or one older than a day, costs both the cache file
					// and the database row.
					if(file.exists() && file.length()>0) {
						if(Math.abs(System.currentTimeMillis()-file.lastModified()) > 86400000L) {
							file.delete();
							store.deleteVoice(info.getLong("VoiceTableID"));
							dups.add(info);
						}
					} else {
						file.delete();
						store.deleteVoice(info.getLong("VoiceTableID"));
						dups.add(info);
					}
				}
				if(dups.size()>0) {
					ary.removeAll(dups);
				}
			}
			// May be null when the query returns null or an exception is logged.
			return ary;
		} catch (Exception e) {
			AppLog.logException(e);
		}
		return null;
	}
	
	public boolean isPlaying(ParamMap info) {
		try {
			Pair2<Integer, Integer>	key = new Pair2<Integer, Integer>(
					info.getInt("VoiceCompany"), info.getInt("VoiceRNo")
					);
			if(players.containsKey(key)) {
				VoicePlayer2	player = players.get(key);
				int tableId = (player!=null)?player.getVoiceInfo().getInt("VoiceTableID"):-1;
				// A pair can have older rows from earlier streams, so the live player counts only
				// when it belongs to the same VoiceTableID.
				if(player!=null && tableId==info.getInt("VoiceTableID")) {
					return player.isPlaying();
				}
			}
		} catch (Exception e) {
			AppLog.logException(e);
		}
		return false;
	}
	
	public void onVoiceData(ParamMap info, byte[] bytes) {
		Pair2<Integer, Integer>	key = new Pair2<Integer, Integer>(
				info.getInt("VoiceCompany"), info.getInt("VoiceRNo")
				);
		boolean keyed = (keyId==info.getInt("VoiceKeyID"))?true:false;
		// Refreshing this timestamp on keyed data stops updateMicState from handing the key to
		// another mic while the key holder's data is still arriving.
		if(keyed) {
			lastKeyTimeMillis = System.currentTimeMillis();
		}
		
		// Chunks for a known stream only go to its queue. A flip of keyed state is written back
		// into the shared info, and losing the key while playing stops the track, while decoding
		// to the file goes on. Gaining the key does not start a track here.
		if(players.containsKey(key)) {
			VoicePlayer2	player = players.get(key);
			if(player!=null) {
				player.enqueue(bytes);
				
				ParamMap	vinfo = player.getVoiceInfo();
				if(keyed != vinfo.getBoolean("VoiceHasKeyID")) {
					vinfo.putBoolean("VoiceHasKeyID", keyed);
					if(vinfo.getBoolean("VoiceIsPlay") && !keyed) { // started to play, but unkeyed
						player.stopTrack();
					}
				}
				return;
			}
		}
		
		// create new player	
		info.putString("VoiceFileName", buildFileName(key.first, key.second));
		info.putBoolean("VoiceHasKeyID", keyed);
		
		// update MicName from mic records
		ParamMap	mic = micRecords.get(key);
		if(mic!=null) {
			info.putString("VoiceName", mic.getString("MicName"));
		}
		
        // insert into database
        store.insertVoice(info);
                
        // The player opens its cache file in its constructor. If it is not running, it is dropped
        // without a 300 notification, although the row stays in the store.
        VoicePlayer2 player = new VoicePlayer2(context, info);
        // add new player if supported
        if(player.isRunning()) {
            Bundle data = new Bundle();
            data.putParcelable("CDATA", info);
            HelpManager.getInstance().notifyHandlers(300, data);
            
            players.put(key, player);
            // The thread starts before the first chunk is queued; an empty queue only makes run
            // wait.
            player.start();
            player.setCallback(this);
            player.enqueue(bytes);
        }
	}
	
	public void stopAll() {
		// Players are released directly, so onPlayFinished never runs and no 301 is sent; keyId
		// and lastKeyTimeMillis stay as they were.
		for(Pair2<Integer, Integer> key : players.keySet()) {
			VoicePlayer2	player = players.get(key);
			if(player!=null) {
				player.release();
			}
		}
		players.clear();
		micRecords.clear();
	}
	
	/**
	 * Removes the cache file, if it has data, and the row; a live player for the record is not
	 * touched.
	 */
	public void deleteRecord(ParamMap info) {
		try {
			File file = new File(context.getCacheDir(), info.getString("VoiceFileName"));
			if(file.exists() && file.length()>0) {
				file.delete();
			}
			store.deleteVoice(info.getLong("VoiceTableID"));
		} catch (Exception e) {
			AppLog.logException(e);
		}
	}
	
	/**
	 * With MicHasKey set, the mic may take the key, which plays the start voice through the lazily
	 * fetched shared service, and it is always remembered. Without it, the mic is forgotten, its
	 * stream's player gets a finish check, and the key is cleared if this mic held it. Example:
	 * key 5 held, last keyed chunk 1500 ms ago, mic 7 arrives: keyId stays 5; at 2500 ms it
	 * becomes 7.
	 */
	public void updateMicState(ParamMap mic) {
		Pair2<Integer, Integer>	key = new Pair2<Integer, Integer>(
				mic.getInt("MicCompany"), mic.getInt("MicRNo")
				);
		if(mic.getBoolean("MicHasKey")) {
			// A new key is granted only if none is held or no keyed voice data has arrived for over
			// 2000 ms. This keeps an active talker's key from being taken over.
			if(keyId==0 || lastKeyTimeMillis==0 || Math.abs(System.currentTimeMillis()-lastKeyTimeMillis)>2000) {		
				keyId = mic.getInt("MicKeyID");
			
				// request playing start voice
				if(audioSession==null) {
					audioSession = HelpManager.getInstance().getSharedService();
				}
				if(audioSession!=null) {
					audioSession.playStartVoice();
				}
			}
			micRecords.put(key, mic);
		} else {
			micRecords.remove(key);
			
			VoicePlayer2	player = players.get(key);
			if(player!=null) {
				// set a short delay to wait for new data, if none then stop this player.
				player.scheduleFinishCheck();
			}
			// Only the holder's release clears the key; another mic releasing leaves keyId as it
			// is.
			if(keyId>0 && keyId==mic.getInt("MicKeyID")) {
				keyId = 0;
			}
		}
	}
	
	/**
	 * Resumes only the live player of the same row that has no playing track; startTrack builds a
	 * new AudioTrack, so playback continues from the next chunk decoded.
	 */
	public boolean resumePlayback(ParamMap info) {
		try {
			Pair2<Integer, Integer>	key = new Pair2<Integer, Integer>(
					info.getInt("VoiceCompany"), info.getInt("VoiceRNo")
					);
			if(players.containsKey(key)) {
				VoicePlayer2 player = players.get(key);
				
				int tableId = (player!=null)?player.getVoiceInfo().getInt("VoiceTableID"):-1;
				if(player!=null && tableId==info.getInt("VoiceTableID") && !player.isPlaying()) {
					player.startTrack();
					return true;
				}
			}
		} catch (Exception e) {
			AppLog.logException(e);
		}
		return false;
	}
	
	/**
	 * Pausing releases the track; the player keeps decoding incoming chunks into its cache file.
	 */
	public boolean pausePlayback(ParamMap info) {
		try {
			Pair2<Integer, Integer>	key = new Pair2<Integer, Integer>(
					info.getInt("VoiceCompany"), info.getInt("VoiceRNo")
					);
			if(players.containsKey(key)) {
				VoicePlayer2	player = players.get(key);
				int tableId = (player!=null)?player.getVoiceInfo().getInt("VoiceTableID"):-1;
				if(player!=null && tableId==info.getInt("VoiceTableID") && player.isPlaying()) {
					player.stopTrack();
					return true;
				}
			}
		} catch (Exception e) {
			AppLog.logException(e);
		}
		return false;
	}

}
