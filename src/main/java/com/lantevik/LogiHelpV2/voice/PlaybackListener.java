/*
 * Callback that VoicePlayer posts when playback ends, with the voice record and a completion flag.
 */
package com.lantevik.LogiHelpV2.voice;

import app.codec.ParamMap;

public interface PlaybackListener
{
	public void onPlayFinished(ParamMap voiceInfo, boolean success);
}
