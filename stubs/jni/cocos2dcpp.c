/* Stand-in for the native cocos2d-x game libcocos2dcpp.so: logs what the game would credit. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_talrono_darkrunner2_HelloCpp_inappSuccess(JNIEnv *env, jclass cls, jint count) {
    char msg[32];
    snprintf(msg, sizeof msg, "inappSuccess %d", (int) count);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "cocos2dcpp"), (*env)->NewStringUTF(env, msg));
}
