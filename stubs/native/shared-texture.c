/*
 * Stand-in for libshared-texture.so (can't be had), which shares HardwareBuffers between the
 * game's Vulkan side and the recorder's GL side: SharedTexture (import as EGL image, bind to an
 * external texture), CCHBuffer (copy RGBA frames in) and CCVkImage (a VkImage on the buffer).
 * There is no GL, Vulkan or AHardwareBuffer memory here: the handles only record what they stand
 * for, and the calls check their arguments as the real ones would.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

#define CODE_OK 0
#define CODE_JSON_PARAM_INVALID (-2)
#define CODE_UNKNOWN_ERROR (-1001)

struct shared_texture { int width, height, texture; };
struct vk_image { jlong device; int width, height; };

static int buffer_size(JNIEnv *env, jobject buffer, const char *getter) {
    jclass cls = (*env)->GetObjectClass(env, buffer);
    jmethodID m = (*env)->GetMethodID(env, cls, getter, "()I");
    int v = (*env)->CallIntMethod(env, buffer, m);
    (*env)->DeleteLocalRef(env, cls);
    return v;
}

JNIEXPORT jlong JNICALL Java_com_netease_cc_sharedtexture_SharedTexture_nativeCreate(JNIEnv *env, jclass c, jobject buffer) {
    if (buffer == NULL) return 0;
    struct shared_texture *t = calloc(1, sizeof *t);
    t->width = buffer_size(env, buffer, "getWidth");
    t->height = buffer_size(env, buffer, "getHeight");
    return (jlong) (intptr_t) t;
}

JNIEXPORT jboolean JNICALL Java_com_netease_cc_sharedtexture_SharedTexture_nativeBindTexture(JNIEnv *env, jclass c, jlong handle,
        jint texture) {
    struct shared_texture *t = (struct shared_texture *) (intptr_t) handle;
    if (t == NULL || texture <= 0) return JNI_FALSE;
    t->texture = texture;
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_netease_cc_ccvkimage_CCHBuffer_nativePushRGBA(JNIEnv *env, jclass c, jobject buffer, jbyteArray data,
        jint width, jint height) {
    if (buffer == NULL || data == NULL) return CODE_UNKNOWN_ERROR;
    if (buffer_size(env, buffer, "getWidth") != width || buffer_size(env, buffer, "getHeight") != height
            || (*env)->GetArrayLength(env, data) < width * height * 4) {
        return CODE_JSON_PARAM_INVALID;
    }
    return CODE_OK;
}

JNIEXPORT jlong JNICALL Java_com_netease_cc_ccvkimage_CCVkImage_nativeCreateVkImage(JNIEnv *env, jclass c, jlong device,
        jobject buffer) {
    if (device == 0 || buffer == NULL) return 0;
    struct vk_image *i = calloc(1, sizeof *i);
    i->device = device;
    i->width = buffer_size(env, buffer, "getWidth");
    i->height = buffer_size(env, buffer, "getHeight");
    return (jlong) (intptr_t) i;
}

JNIEXPORT void JNICALL Java_com_netease_cc_ccvkimage_CCVkImage_nativeReleaseVkImage(JNIEnv *env, jclass c, jlong image) {
    free((struct vk_image *) (intptr_t) image);
}
