/*
 * Stand-in for the game's native library (the C++ game, which can't be had here).
 * Each native method hands its own name and both strings to BattleAlert.log, so that a run
 * or a test reads them from the log as "name(first, second)".
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void report(JNIEnv *env, const char *name, jstring first, jstring second)
{
	const char *a = first ? (*env)->GetStringUTFChars(env, first, NULL) : "null";
	const char *b = second ? (*env)->GetStringUTFChars(env, second, NULL) : "null";
	size_t size = strlen(name) + strlen(a) + strlen(b) + 5;
	char *line = malloc(size);
	snprintf(line, size, "%s(%s, %s)", name, a, b);
	jclass cls = (*env)->FindClass(env, "com/dalrolio/ram/BattleAlert");
	jmethodID log = (*env)->GetStaticMethodID(env, cls, "log", "(Ljava/lang/String;)V");
	(*env)->CallStaticVoidMethod(env, cls, log, (*env)->NewStringUTF(env, line));
	free(line);
	if (first)
		(*env)->ReleaseStringUTFChars(env, first, a);
	if (second)
		(*env)->ReleaseStringUTFChars(env, second, b);
}

JNIEXPORT void JNICALL Java_com_dalrolio_ext_DeviceHelper_AlertDialogEventAsync(JNIEnv *env, jclass cls, jstring dlgCode, jstring buttonType)
{
	report(env, "AlertDialogEventAsync", dlgCode, buttonType);
}

JNIEXPORT void JNICALL Java_com_dalrolio_ext_DeviceHelper_onAndroidCallback(JNIEnv *env, jclass cls, jstring callbackName, jstring callbackParam)
{
	report(env, "onAndroidCallback", callbackName, callbackParam);
}

JNIEXPORT void JNICALL Java_com_dalrolio_inapp_GooglePurchase_onGooglePayStatus(JNIEnv *env, jclass cls, jstring tag, jstring msg)
{
	report(env, "onGooglePayStatus", tag, msg);
}

JNIEXPORT void JNICALL Java_com_dalrolio_inapp_XiaomiPurchase_onXiaomiStatus(JNIEnv *env, jclass cls, jstring tag, jstring msg)
{
	report(env, "onXiaomiStatus", tag, msg);
}
