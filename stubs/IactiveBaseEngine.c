/* Stand-in for the box's native media engine (the Hisilicon codecs and display), not the real
 * engine: a renderer and a device that only notes what it is told. Each native of
 * com.lanrator.base.IactiveBaseNativeInterface that the library calls appends one line
 * "Name(arg, arg, ...)" to the file named by the environment variable IACTIVE_ENGINE_JOURNAL
 * (nothing is written when it is unset). Byte arrays are noted by their length, except the camera's
 * stream config, which is text. The caller loads it: System.loadLibrary("IactiveBaseEngine"). */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

#define JNI_FN(name) JNICALL Java_com_lanrator_base_IactiveBaseNativeInterface_##name
#define B(v) ((v) ? "true" : "false")
#define L(v) ((long long)(v))

static pthread_mutex_t journal_lock = PTHREAD_MUTEX_INITIALIZER;

static void journal(const char *fmt, ...)
{
	const char *path = getenv("IACTIVE_ENGINE_JOURNAL");
	if (path == NULL || *path == '\0')
		return;
	pthread_mutex_lock(&journal_lock);
	FILE *f = fopen(path, "a");
	if (f != NULL) {
		va_list ap;
		va_start(ap, fmt);
		vfprintf(f, fmt, ap);
		va_end(ap);
		fputc('\n', f);
		fclose(f);
	}
	pthread_mutex_unlock(&journal_lock);
}

static int len_of(JNIEnv *env, jbyteArray a)
{
	return a == NULL ? -1 : (int)(*env)->GetArrayLength(env, a);
}

/* A path names a USB mount when one of its components starts with "usb" or "udisk"
 * (/mnt/usb/sda1, /storage/usbhost1, /mnt/udisk0); the SD card and internal storage do not. */
static int is_usb_path(const char *path)
{
	const char *p = path;
	while (p != NULL && *p != '\0') {
		while (*p == '/')
			p++;
		if (strncasecmp(p, "usb", 3) == 0 || strncasecmp(p, "udisk", 5) == 0)
			return 1;
		p = strchr(p, '/');
	}
	return 0;
}

JNIEXPORT jint JNI_FN(NativeIsUsbDevice)(JNIEnv *env, jclass cls, jstring path)
{
	if (path == NULL) {
		journal("NativeIsUsbDevice(null) = 0");
		return 0;
	}
	const char *s = (*env)->GetStringUTFChars(env, path, NULL);
	int usb = is_usb_path(s);
	journal("NativeIsUsbDevice(%s) = %d", s, usb);
	(*env)->ReleaseStringUTFChars(env, path, s);
	return usb;
}

JNIEXPORT void JNI_FN(NativeSetAppDir)(JNIEnv *env, jclass cls, jstring dir)
{
	const char *s = dir == NULL ? NULL : (*env)->GetStringUTFChars(env, dir, NULL);
	journal("NativeSetAppDir(%s)", s == NULL ? "null" : s);
	if (s != NULL)
		(*env)->ReleaseStringUTFChars(env, dir, s);
}

JNIEXPORT void JNI_FN(NativeInputRawAudio)(JNIEnv *env, jclass cls, jbyteArray audio, jint len, jint playType, jlong srcId)
{
	journal("NativeInputRawAudio([%d bytes], %d, %d, %lld)", len_of(env, audio), len, playType, L(srcId));
}

JNIEXPORT void JNI_FN(NativeResetVideoRefTime)(JNIEnv *env, jclass cls, jlong srcId, jint ch)
{
	journal("NativeResetVideoRefTime(%lld, %d)", L(srcId), ch);
}

JNIEXPORT void JNI_FN(NativeInitOpenglSurface)(JNIEnv *env, jclass cls, jlong srcId, jint ch)
{
	journal("NativeInitOpenglSurface(%lld, %d)", L(srcId), ch);
}

JNIEXPORT void JNI_FN(NativeSetVideoSurface)(JNIEnv *env, jclass cls, jobject surface, jboolean init, jlong srcId, jint ch)
{
	journal("NativeSetVideoSurface(%s, %s, %lld, %d)", surface == NULL ? "null" : "surface", B(init), L(srcId), ch);
}

JNIEXPORT void JNI_FN(NativeOpenglSurfaceChange)(JNIEnv *env, jclass cls, jint w, jint h, jlong srcId, jint ch)
{
	journal("NativeOpenglSurfaceChange(%d, %d, %lld, %d)", w, h, L(srcId), ch);
}

JNIEXPORT void JNI_FN(NativeOpenglDrawFrame)(JNIEnv *env, jclass cls, jlong srcId, jint ch)
{
	journal("NativeOpenglDrawFrame(%lld, %d)", L(srcId), ch);
}

JNIEXPORT void JNI_FN(NativeStartAudioCapture)(JNIEnv *env, jclass cls)
{
	journal("NativeStartAudioCapture()");
}

JNIEXPORT void JNI_FN(NativeStopAudioCapture)(JNIEnv *env, jclass cls)
{
	journal("NativeStopAudioCapture()");
}

JNIEXPORT void JNI_FN(NativeStartVideoCapture)(JNIEnv *env, jclass cls, jlong destId, jint ch, jint a, jint b, jint c, jint d, jint e, jint f, jbyteArray pic, jboolean flag)
{
	journal("NativeStartVideoCapture(%lld, %d, %d, %d, %d, %d, %d, %d, [%d bytes], %s)", L(destId), ch, a, b, c, d, e, f, len_of(env, pic), B(flag));
}

JNIEXPORT void JNI_FN(NativeStopVideoCapture)(JNIEnv *env, jclass cls, jlong destId, jint ch)
{
	journal("NativeStopVideoCapture(%lld, %d)", L(destId), ch);
}

JNIEXPORT void JNI_FN(NativeSetAudioAEC)(JNIEnv *env, jclass cls, jboolean enable, jint echoTime)
{
	journal("NativeSetAudioAEC(%s, %d)", B(enable), echoTime);
}

JNIEXPORT void JNI_FN(NativeSetVoiceAgcRatio)(JNIEnv *env, jclass cls, jfloat ratio)
{
	journal("NativeSetVoiceAgcRatio(%g)", (double)ratio);
}

JNIEXPORT void JNI_FN(NativeSetEnableUsbAudio)(JNIEnv *env, jclass cls, jboolean capture, jboolean play)
{
	journal("NativeSetEnableUsbAudio(%s, %s)", B(capture), B(play));
}

JNIEXPORT void JNI_FN(NativeStartVideoEncoder)(JNIEnv *env, jclass cls, jlong destId, jint ch, jint a, jint b, jint c, jint d, jint e, jint f, jint g)
{
	journal("NativeStartVideoEncoder(%lld, %d, %d, %d, %d, %d, %d, %d, %d)", L(destId), ch, a, b, c, d, e, f, g);
}

JNIEXPORT void JNI_FN(NativeInputRawVideo)(JNIEnv *env, jclass cls, jlong srcId, jint ch, jint a, jint b, jint c, jboolean flag)
{
	journal("NativeInputRawVideo(%lld, %d, %d, %d, %d, %s)", L(srcId), ch, a, b, c, B(flag));
}

JNIEXPORT void JNI_FN(NativeStopVideoEncoder)(JNIEnv *env, jclass cls, jlong srcId, jint ch)
{
	journal("NativeStopVideoEncoder(%lld, %d)", L(srcId), ch);
}

JNIEXPORT void JNI_FN(NativeStartAudioEncoder)(JNIEnv *env, jclass cls, jint codec, jlong destId, jint playType)
{
	journal("NativeStartAudioEncoder(%d, %lld, %d)", codec, L(destId), playType);
}

JNIEXPORT void JNI_FN(NativeStopAudioEncoder)(JNIEnv *env, jclass cls, jint codec)
{
	journal("NativeStopAudioEncoder(%d)", codec);
}

JNIEXPORT void JNI_FN(NativeOpenHisiCamera)(JNIEnv *env, jclass cls, jlong destId, jint ch, jbyteArray config, jint a, jint b, jint c, jint d, jint e, jint f, jboolean flag)
{
	int n = len_of(env, config);
	jbyte *s = n > 0 ? (*env)->GetByteArrayElements(env, config, NULL) : NULL;
	journal("NativeOpenHisiCamera(%lld, %d, %.*s, %d, %d, %d, %d, %d, %d, %s)", L(destId), ch, s == NULL ? 0 : n, s == NULL ? "" : (const char *)s, a, b, c, d, e, f, B(flag));
	if (s != NULL)
		(*env)->ReleaseByteArrayElements(env, config, s, JNI_ABORT);
}

JNIEXPORT void JNI_FN(NativeCloseHisiCamera)(JNIEnv *env, jclass cls, jlong destId, jint ch)
{
	journal("NativeCloseHisiCamera(%lld, %d)", L(destId), ch);
}

JNIEXPORT void JNI_FN(NativeSetHisiCaptureDisplayPos)(JNIEnv *env, jclass cls, jlong srcId, jint ch, jint x, jint y, jint w, jint h, jint layer, jint display)
{
	journal("NativeSetHisiCaptureDisplayPos(%lld, %d, %d, %d, %d, %d, %d, %d)", L(srcId), ch, x, y, w, h, layer, display);
}

JNIEXPORT void JNI_FN(NativeSetHisiDecoderDisplayPos)(JNIEnv *env, jclass cls, jlong srcId, jint ch, jint x, jint y, jint w, jint h, jint layer, jint display)
{
	journal("NativeSetHisiDecoderDisplayPos(%lld, %d, %d, %d, %d, %d, %d, %d)", L(srcId), ch, x, y, w, h, layer, display);
}

JNIEXPORT void JNI_FN(NativeCameraPanControl)(JNIEnv *env, jclass cls, jint code)
{
	journal("NativeCameraPanControl(%d)", code);
}

JNIEXPORT void JNI_FN(NativeCameraPanPreset)(JNIEnv *env, jclass cls, jint code, jint preset)
{
	journal("NativeCameraPanPreset(%d, %d)", code, preset);
}

JNIEXPORT void JNI_FN(NativeDeviceCtrlSetAppType)(JNIEnv *env, jclass cls, jstring ip, jint appType)
{
	const char *s = ip == NULL ? NULL : (*env)->GetStringUTFChars(env, ip, NULL);
	journal("NativeDeviceCtrlSetAppType(%s, %d)", s == NULL ? "null" : s, appType);
	if (s != NULL)
		(*env)->ReleaseStringUTFChars(env, ip, s);
}
