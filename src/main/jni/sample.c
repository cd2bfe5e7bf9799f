/* Native methods of org.cocos2dx.sample.Sample; the caller loads this library (libsample) first. */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jint JNICALL Java_org_cocos2dx_sample_Sample_nativeAdd(JNIEnv *env, jobject thiz, jint x, jint y)
{
	return x + y;
}

/* Joins s1 and s2 as UTF-16, so that any text comes through whole. */
JNIEXPORT jstring JNICALL Java_org_cocos2dx_sample_Sample_nativeStr(JNIEnv *env, jobject thiz, jstring s1, jstring s2)
{
	jsize len1 = (*env)->GetStringLength(env, s1);
	jsize len2 = (*env)->GetStringLength(env, s2);
	jchar *buf = malloc(sizeof(jchar) * (len1 + len2 + 1));
	jstring joined;

	(*env)->GetStringRegion(env, s1, 0, len1, buf);
	(*env)->GetStringRegion(env, s2, 0, len2, buf + len1);
	joined = (*env)->NewString(env, buf, len1 + len2);
	free(buf);
	return joined;
}
