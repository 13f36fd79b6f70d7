/* Stand-in for the audio device natives of com.ibm.pvc.applet.AlsaAuClip: reads the .au header, plays on no device. */
#include <jni.h>
#include "println.h"
#include <unistd.h>

static volatile int stops;

static unsigned int word(const jbyte *b, int offset)
{
	const unsigned char *u = (const unsigned char *) b + offset;
	return ((unsigned int) u[0] << 24) | (u[1] << 16) | (u[2] << 8) | u[3];
}

JNIEXPORT jint JNICALL Java_com_ibm_pvc_applet_AlsaAuClip_init0(JNIEnv *env, jobject clip)
{
	return 1;
}

/* The size of the sound data, from a 24-byte .au header (magic ".snd", offset, size, ...); 0 if it is none. */
JNIEXPORT jint JNICALL Java_com_ibm_pvc_applet_AlsaAuClip_verify0(JNIEnv *env, jobject clip, jint handle, jbyteArray header)
{
	jbyte h[24];
	if ((*env)->GetArrayLength(env, header) < 24) return 0;
	(*env)->GetByteArrayRegion(env, header, 0, 24, h);
	if (word(h, 0) != 0x2e736e64) return 0;
	return (jint) word(h, 8);
}

JNIEXPORT void JNICALL Java_com_ibm_pvc_applet_AlsaAuClip_play0(JNIEnv *env, jobject clip, jint handle, jbyteArray data, jboolean loop)
{
	int seen = stops;
	println(env, loop ? "audio: loop" : "audio: play");
	/* a loop plays until the next stop */
	while (loop && seen == stops) usleep(10000);
}

JNIEXPORT void JNICALL Java_com_ibm_pvc_applet_AlsaAuClip_stop0(JNIEnv *env, jobject clip, jint handle)
{
	stops++;
}

JNIEXPORT void JNICALL Java_com_ibm_pvc_applet_AlsaAuClip_release0(JNIEnv *env, jobject clip, jint handle)
{
}
