/*
 * Loads ten bundled sound effects into a SoundPool at construction and plays them by index. The
 * pool uses AudioAttributes from Lollipop onward and the stream-type constructor before that.
 * soundIds and soundNames share indices, so index i names and plays the same effect.
 */
package com.lantevik.LogiHelpV2.data;

import android.annotation.TargetApi;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.support.AppState;

public class SoundPlayer2 {
	SoundPool pool;
	int[] soundIds = new int[10];
	String[] soundNames = new String[10];

	public SoundPlayer2() {
		initSoundPool();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void createModernPool() {
		AudioAttributes attrs = new AudioAttributes.Builder()
			.setUsage(AudioAttributes.USAGE_GAME)
			.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
			.build();
		pool = new SoundPool.Builder().setAudioAttributes(attrs).build();
		loadSounds();
	}

	@SuppressWarnings("deprecation")
	private void createLegacyPool() {
		// Allows up to five simultaneous streams on the music stream.
		pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		loadSounds();
	}

	private void initSoundPool() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			createModernPool();
		} else {
			createLegacyPool();
		}
	}

	private void loadSounds() {
		// Uses AppState.appContext, which must be set before construction. SoundPool loads
		// asynchronously, so a sound played before its load finishes may not be heard.
		soundIds[0] = pool.load(AppState.appContext, R.raw.tring, 1);
		soundNames[0] = "트링";
		soundIds[1] = pool.load(AppState.appContext, R.raw.booing, 1);
		soundNames[1] = "부웅";
		soundIds[2] = pool.load(AppState.appContext, R.raw.ddiriring, 1);
		soundNames[2] = "띠리링";
		soundIds[3] = pool.load(AppState.appContext, R.raw.cameraclick, 1);
		soundNames[3] = "찰칵";
		soundIds[4] = pool.load(AppState.appContext, R.raw.cash, 1);
		soundNames[4] = "캐쉬";
		soundIds[5] = pool.load(AppState.appContext, R.raw.coin, 1);
		soundNames[5] = "코인";
		soundIds[6] = pool.load(AppState.appContext, R.raw.ice, 1);
		soundNames[6] = "아이스";
		soundIds[7] = pool.load(AppState.appContext, R.raw.icecube, 1);
		soundNames[7] = "아이스큐브";
		soundIds[8] = pool.load(AppState.appContext, R.raw.whistle, 1);
		soundNames[8] = "휘슬";
		soundIds[9] = pool.load(AppState.appContext, R.raw.sring, 1);
		soundNames[9] = "스링";
	}

	public String getSoundName(int index) {
		return soundNames[index];
	}

	public int getSoundCount() {
		// The count is the array length, 10, not the number of loads that succeeded.
		return soundNames.length;
	}

	public void playSound(int index) {
		// Plays at full left and right volume, priority 0, no loop, normal rate; an index outside
		// 0 to 9 throws.
		pool.play(soundIds[index], 1, 1, 0, 0, 1);
	}
}
