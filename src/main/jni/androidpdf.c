/* androidstartpdf: the JNI functions of com.startapp.startpdf.PdfWriter over startpdf. */
#include <jni.h>
#include "pdf.h"

#define JNI(name) Java_com_startapp_startpdf_PdfWriter_##name

JNIEXPORT void JNICALL JNI(reset)(JNIEnv *env, jclass cls)
{
	spdf_reset();
}

JNIEXPORT jstring JNICALL JNI(test)(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, SPDF_VERSION);
}

/* Called as addPage(width, height) in 300-dpi pixels. */
JNIEXPORT void JNICALL JNI(addPage)(JNIEnv *env, jclass cls, jint width, jint height)
{
	spdf_add_page(width, height);
}

/* Called as addText(page, font, x, y, size, text). */
JNIEXPORT void JNICALL JNI(addText)(JNIEnv *env, jclass cls, jint page, jstring font, jint x, jint y,
		jint size, jstring text)
{
	const char *f = (*env)->GetStringUTFChars(env, font, NULL);
	const char *t = (*env)->GetStringUTFChars(env, text, NULL);
	spdf_add_text(page, f, x, y, size, t);
	(*env)->ReleaseStringUTFChars(env, text, t);
	(*env)->ReleaseStringUTFChars(env, font, f);
}

JNIEXPORT void JNICALL JNI(addImage)(JNIEnv *env, jclass cls, jint page, jstring path, jint x, jint y,
		jint width, jint height)
{
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	spdf_add_image(page, p, x, y, width, height);
	(*env)->ReleaseStringUTFChars(env, path, p);
}

JNIEXPORT void JNICALL JNI(write)(JNIEnv *env, jclass cls, jstring path)
{
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	spdf_write(p);
	(*env)->ReleaseStringUTFChars(env, path, p);
}
