/*
 * Loads the native LogiGSMCodec library when the class is first used and exposes its decode,
 * encode and sound-level functions.
 */
package com.lantevik.LogiHelpV2.audio.gsm;

public class LogiGSMCodec {

	static {
		System.loadLibrary("LogiGSMCodec");
	}

	public static native int Decode(byte[] pnresultSize, int nresultSize, byte[] pszAmrData);
	public static native int Encode(byte[] pAmrSpeechBuf, int dwSampleRate_t, byte[] szInputData);
	public static native int SoundLevel(byte[] wInputBuf, int wInputSize);
    
}
