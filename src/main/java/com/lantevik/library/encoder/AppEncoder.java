package com.lantevik.library.encoder;

public class AppEncoder {

       static {
        // Runs once at class load; failure throws UnsatisfiedLinkError, disabling both natives.
        System.loadLibrary("AppEncoder");
    }
    // Replaces the key used by the native encoder
    public static native void SetExternalKey(byte[] key);
    public static native void EncodeAuthInfo(byte[] data,boolean defaulkey);


}
