/* Stand-in for the game's native engine (cocos2d-x, libcocos2dcpp): it prints each key it is
 * given on Java's System.out. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_gallatia_xmas_GallaTiaActivity_keyPressed(JNIEnv *env, jclass cls, jint press, jint repCount)
{
	char line[48];
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, system,
			(*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");

	snprintf(line, sizeof line, "keyPressed(%d, %d)", press, repCount);
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}
