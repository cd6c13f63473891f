/* Stand-in for the app's native GSM codec (not served): JNI over Debian's libgsm (GSM 06.10).
   PCM is 16-bit native-order mono; one frame is 160 samples (320 bytes) <-> 33 bytes. */
#include <jni.h>
#include <stdlib.h>
#include <gsm.h>

#define PCM_FRAME 320
#define GSM_FRAME 33

/* Decode(coded, codedLength, pcmOut): decodes whole frames while pcmOut has room; returns the PCM
   byte count, or -1 if a frame is corrupt before any output. */
JNIEXPORT jint JNICALL Java_com_lantevik_LogiHelpV2_audio_gsm_LogiGSMCodec_Decode(JNIEnv *env, jclass cls, jbyteArray coded, jint len, jbyteArray out)
{
	jsize outLen = (*env)->GetArrayLength(env, out);
	jbyte *in = (*env)->GetByteArrayElements(env, coded, NULL);
	jbyte *pcm = (*env)->GetByteArrayElements(env, out, NULL);
	gsm g = gsm_create();
	jint n = 0;
	for (int i = 0; i + GSM_FRAME <= len && n + PCM_FRAME <= outLen; i += GSM_FRAME, n += PCM_FRAME) {
		if (gsm_decode(g, (gsm_byte *) in + i, (gsm_signal *) (pcm + n)) < 0) {
			if (n == 0) n = -1;
			break;
		}
	}
	gsm_destroy(g);
	(*env)->ReleaseByteArrayElements(env, coded, in, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, out, pcm, 0);
	return n;
}

/* Encode(codedOut, pcmLength, pcm): encodes the whole frames in the first pcmLength bytes while
   codedOut has room; returns the coded byte count. */
JNIEXPORT jint JNICALL Java_com_lantevik_LogiHelpV2_audio_gsm_LogiGSMCodec_Encode(JNIEnv *env, jclass cls, jbyteArray out, jint len, jbyteArray pcmIn)
{
	jsize outLen = (*env)->GetArrayLength(env, out);
	jsize inLen = (*env)->GetArrayLength(env, pcmIn);
	if (len > inLen) len = inLen;
	jbyte *pcm = (*env)->GetByteArrayElements(env, pcmIn, NULL);
	jbyte *coded = (*env)->GetByteArrayElements(env, out, NULL);
	gsm g = gsm_create();
	jint n = 0;
	for (int i = 0; i + PCM_FRAME <= len && n + GSM_FRAME <= outLen; i += PCM_FRAME, n += GSM_FRAME) {
		gsm_encode(g, (gsm_signal *) (pcm + i), (gsm_byte *) coded + n);
	}
	gsm_destroy(g);
	(*env)->ReleaseByteArrayElements(env, pcmIn, pcm, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, out, coded, 0);
	return n;
}

/* SoundLevel(pcm, length): the peak sample magnitude / 10, so 0..3276. */
JNIEXPORT jint JNICALL Java_com_lantevik_LogiHelpV2_audio_gsm_LogiGSMCodec_SoundLevel(JNIEnv *env, jclass cls, jbyteArray pcmIn, jint len)
{
	jsize inLen = (*env)->GetArrayLength(env, pcmIn);
	if (len > inLen) len = inLen;
	jbyte *pcm = (*env)->GetByteArrayElements(env, pcmIn, NULL);
	short *s = (short *) pcm;
	int peak = 0;
	for (int i = 0; i < len / 2; i++) {
		if (abs(s[i]) > peak) peak = abs(s[i]);
	}
	(*env)->ReleaseByteArrayElements(env, pcmIn, pcm, JNI_ABORT);
	return peak / 10;
}
