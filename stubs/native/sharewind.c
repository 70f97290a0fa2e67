/*
 * Stand-in for the Weibo SDK's native library sharewind (the device fingerprint of its visitor
 * login, not to be had): the one JNI function the Java side declares. It computes no fingerprint
 * and answers none, so the SDK goes on without a visitor id.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_weibo_ssosdk_WeiboSsoSdk_riseWind(JNIEnv *env, jobject self, jstring a, jstring b,
        jstring c, jstring d, jstring e, jstring f, jstring g, jstring h, jstring i, jstring j, jint k, jint l) {
    return NULL;
}
