/* Stand-in for the app's native auth-info encoder (not served): encodes a buffer in place by
   XOR with a repeating key, the external key if one was set, else the built-in default key.
   Applying it twice with the same key gives back the input. */
#include <jni.h>
#include <string.h>

static const char DEFAULT_KEY[] = "AppEncoderDefaultKey";
static unsigned char externalKey[256];
static jsize externalKeyLength = 0;

JNIEXPORT void JNICALL Java_com_lantevik_library_encoder_AppEncoder_SetExternalKey(JNIEnv *env, jclass cls, jbyteArray key)
{
	jsize n = key == NULL ? 0 : (*env)->GetArrayLength(env, key);
	if (n > (jsize) sizeof externalKey) n = sizeof externalKey;
	if (n > 0) (*env)->GetByteArrayRegion(env, key, 0, n, (jbyte *) externalKey);
	externalKeyLength = n;
}

JNIEXPORT void JNICALL Java_com_lantevik_library_encoder_AppEncoder_EncodeAuthInfo(JNIEnv *env, jclass cls, jbyteArray data, jboolean defaultKey)
{
	const unsigned char *key = externalKey;
	jsize keyLength = externalKeyLength;
	if (defaultKey || keyLength == 0) {
		key = (const unsigned char *) DEFAULT_KEY;
		keyLength = strlen(DEFAULT_KEY);
	}
	jsize n = (*env)->GetArrayLength(env, data);
	jbyte *p = (*env)->GetByteArrayElements(env, data, NULL);
	for (jsize i = 0; i < n; i++) p[i] ^= key[i % keyLength];
	(*env)->ReleaseByteArrayElements(env, data, p, 0);
}
