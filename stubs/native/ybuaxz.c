/*
 * Stand-in for the native library ybuaxz (emulator detection, not to be had): the one JNI function the Java side
 * declares. It reports an emulator when one of the build properties it is given names an emulator image.
 */
#include <jni.h>
#include <string.h>
#include <ctype.h>

static const char *MARKERS[] = {"generic", "goldfish", "ranchu", "emulator", "sdk_gphone", "vbox", "genymotion",
                                NULL};

static int names_emulator(const char *value) {
    char lower[256];
    size_t i;
    for (i = 0; value[i] != '\0' && i < sizeof(lower) - 1; i++) {
        lower[i] = (char) tolower((unsigned char) value[i]);
    }
    lower[i] = '\0';
    for (i = 0; MARKERS[i] != NULL; i++) {
        if (strstr(lower, MARKERS[i]) != NULL) {
            return 1;
        }
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_netease_ybuax_Flagclass_nativeDetect(JNIEnv *env, jclass clazz, jobjectArray props) {
    jint result = 0;
    jsize count;
    jsize i;
    if (props == NULL) {
        return 0;
    }
    count = (*env)->GetArrayLength(env, props);
    for (i = 0; i < count && result == 0; i++) {
        jstring prop = (jstring) (*env)->GetObjectArrayElement(env, props, i);
        if (prop != NULL) {
            const char *value = (*env)->GetStringUTFChars(env, prop, NULL);
            if (value != NULL) {
                result = names_emulator(value);
                (*env)->ReleaseStringUTFChars(env, prop, value);
            }
            (*env)->DeleteLocalRef(env, prop);
        }
    }
    return result;
}
