/* Stand-in for the browser side of the applet plug-in: the browser's status line and URL loading, shown as lines on System.out. */
#include <jni.h>
#include "println.h"
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* Prints "browser[instance]: <what> <first> <second>"; a null string prints as nothing. */
static void report(JNIEnv *env, jint instance, const char *what, jstring first, jstring second)
{
	const char *a = first ? (*env)->GetStringUTFChars(env, first, NULL) : "";
	const char *b = second ? (*env)->GetStringUTFChars(env, second, NULL) : "";
	size_t size = strlen(what) + strlen(a) + strlen(b) + 40;
	char *line = malloc(size);
	snprintf(line, size, "browser[%d]: %s %s%s%s", (int) instance, what, a, second ? " " : "", b);
	if (first) (*env)->ReleaseStringUTFChars(env, first, a);
	if (second) (*env)->ReleaseStringUTFChars(env, second, b);
	println(env, line);
	free(line);
}

JNIEXPORT void JNICALL Java_com_ibm_pvc_j9plugin_J9Plugin_npnStatus(JNIEnv *env, jclass cls, jint instance, jstring status)
{
	report(env, instance, "status", status, NULL);
}

JNIEXPORT void JNICALL Java_com_ibm_pvc_j9plugin_J9Plugin_npnGetURL(JNIEnv *env, jclass cls, jint instance, jstring url, jstring target)
{
	report(env, instance, "getURL", url, target);
}
