/*
 * Stand-in for librecordlib.so, the recording engine behind com.netease.cc.recordlib.RecordLib
 * (the real library can't be had; its engine, muxer and cloud upload are not rebuilt).
 * It keeps the recorder's state (init, capture, one recording per record type, player id, cloud
 * switch), answers with the codes of Constants.GameRecordStateCode, starts and stops the Java
 * capture (CaptureMgr), counts the encoded frames it is handed, and reports events as JSON through
 * EventCallback.JsonCallback. JSON is read with org.json through JNI.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>

#define CODE_OK 0
#define CODE_UNKNOWN_JSON_COMMAND (-1)
#define CODE_JSON_PARAM_INVALID (-2)
#define CODE_NOT_INIT (-10)
#define CODE_NOT_CAPTURE_YET (-11)
#define CODE_ALREADY_RECORDING (-12)
#define CODE_CLOUD_UPLOAD_NOT_ENABLED (-200)
#define CODE_UPLOAD_FILE_NOT_EXIST (-201)
#define CODE_UNKNOWN_ERROR (-1001)
#define RECORD_TYPES 3

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int inited, capturing, cloud;
static int recording[RECORD_TYPES], written[RECORD_TYPES];
static long video_frames[RECORD_TYPES], audio_frames[RECORD_TYPES];
static int sps_pps_len;
static char player_id[128];
static jstring capture_json;   /* global refs: the last StartCapture, for the StartCapture command */
static jobject capture_config;

static void event(JNIEnv *env, const char *json) {
    jclass cls = (*env)->FindClass(env, "com/netease/cc/utils/EventCallback");
    if (cls == NULL) { (*env)->ExceptionClear(env); return; }
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "JsonCallback", "(Ljava/lang/String;)V");
    jstring s = (*env)->NewStringUTF(env, json);
    (*env)->CallStaticVoidMethod(env, cls, m, s);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, s);
    (*env)->DeleteLocalRef(env, cls);
}

static void action(JNIEnv *env, const char *name, int result) {
    char buf[160];
    snprintf(buf, sizeof buf, "{\"command\":\"GameRecordAction\",\"action\":\"%s\",\"result\":%d}", name, result);
    event(env, buf);
}

/* new org.json.JSONObject(text), or NULL when text is no JSON object */
static jobject json_parse(JNIEnv *env, jstring text) {
    if (text == NULL) return NULL;
    jclass cls = (*env)->FindClass(env, "org/json/JSONObject");
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;)V");
    jobject obj = (*env)->NewObject(env, cls, ctor, text);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); obj = NULL; }
    (*env)->DeleteLocalRef(env, cls);
    return obj;
}

static int json_int(JNIEnv *env, jobject obj, const char *key, int def) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID m = (*env)->GetMethodID(env, cls, "optInt", "(Ljava/lang/String;I)I");
    jstring k = (*env)->NewStringUTF(env, key);
    int v = (*env)->CallIntMethod(env, obj, m, k, def);
    (*env)->DeleteLocalRef(env, k);
    (*env)->DeleteLocalRef(env, cls);
    return v;
}

static int json_bool(JNIEnv *env, jobject obj, const char *key, int def) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID m = (*env)->GetMethodID(env, cls, "optBoolean", "(Ljava/lang/String;Z)Z");
    jstring k = (*env)->NewStringUTF(env, key);
    int v = (*env)->CallBooleanMethod(env, obj, m, k, (jboolean) def);
    (*env)->DeleteLocalRef(env, k);
    (*env)->DeleteLocalRef(env, cls);
    return v;
}

/* optString(key) into out ("" when absent) */
static void json_string(JNIEnv *env, jobject obj, const char *key, char *out, size_t size) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID m = (*env)->GetMethodID(env, cls, "optString", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring k = (*env)->NewStringUTF(env, key);
    jstring v = (jstring) (*env)->CallObjectMethod(env, obj, m, k);
    const char *c = (*env)->GetStringUTFChars(env, v, NULL);
    snprintf(out, size, "%s", c);
    (*env)->ReleaseStringUTFChars(env, v, c);
    (*env)->DeleteLocalRef(env, v);
    (*env)->DeleteLocalRef(env, k);
    (*env)->DeleteLocalRef(env, cls);
}

/* optJSONObject(key), or NULL */
static jobject json_object(JNIEnv *env, jobject obj, const char *key) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID m = (*env)->GetMethodID(env, cls, "optJSONObject", "(Ljava/lang/String;)Lorg/json/JSONObject;");
    jstring k = (*env)->NewStringUTF(env, key);
    jobject v = (*env)->CallObjectMethod(env, obj, m, k);
    (*env)->DeleteLocalRef(env, k);
    (*env)->DeleteLocalRef(env, cls);
    return v;
}

/* CaptureMgr.StartCapture(json, config), or CaptureMgr.StopCapture() when json is NULL */
static int capture_mgr(JNIEnv *env, jstring json, jobject config) {
    jclass cls = (*env)->FindClass(env, "com/netease/cc/capture/CaptureMgr");
    if (cls == NULL) { (*env)->ExceptionClear(env); return CODE_UNKNOWN_ERROR; }
    int ret = CODE_OK;
    if (json != NULL) {
        jmethodID m = (*env)->GetStaticMethodID(env, cls, "StartCapture",
                                                "(Ljava/lang/String;Lcom/netease/cc/RecordConfig;)I");
        ret = (*env)->CallStaticIntMethod(env, cls, m, json, config);
    } else {
        jmethodID m = (*env)->GetStaticMethodID(env, cls, "StopCapture", "()V");
        (*env)->CallStaticVoidMethod(env, cls, m);
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
        ret = CODE_UNKNOWN_ERROR;
    }
    (*env)->DeleteLocalRef(env, cls);
    return ret;
}

static void forget_capture(JNIEnv *env) {
    if (capture_json != NULL) (*env)->DeleteGlobalRef(env, capture_json);
    if (capture_config != NULL) (*env)->DeleteGlobalRef(env, capture_config);
    capture_json = NULL;
    capture_config = NULL;
}

JNIEXPORT void JNICALL Java_com_netease_cc_recordlib_RecordLib_CCLog(JNIEnv *env, jclass c, jstring level, jstring info) {
    const char *l = level ? (*env)->GetStringUTFChars(env, level, NULL) : NULL;
    const char *i = info ? (*env)->GetStringUTFChars(env, info, NULL) : NULL;
    fprintf(stderr, "[recordlib][%s] %s\n", l ? l : "", i ? i : "");
    if (l) (*env)->ReleaseStringUTFChars(env, level, l);
    if (i) (*env)->ReleaseStringUTFChars(env, info, i);
}

JNIEXPORT jint JNICALL Java_com_netease_cc_recordlib_RecordLib_Init(JNIEnv *env, jclass c, jstring conf) {
    jobject json = json_parse(env, conf);
    if (json == NULL) return CODE_JSON_PARAM_INVALID;
    /* the engine names the game and the device in what it records and uploads */
    jobject device = json_object(env, json, "deviceInfo");
    if (device == NULL) {
        (*env)->DeleteLocalRef(env, json);
        return CODE_JSON_PARAM_INVALID;
    }
    char project[64], device_id[64], buf[256];
    json_string(env, json, "projectID", project, sizeof project);
    json_string(env, device, "device_id", device_id, sizeof device_id);
    (*env)->DeleteLocalRef(env, device);
    (*env)->DeleteLocalRef(env, json);
    pthread_mutex_lock(&lock);
    inited = 1;
    pthread_mutex_unlock(&lock);
    snprintf(buf, sizeof buf, "{\"command\":\"GameRecordAction\",\"action\":\"Init\",\"result\":0,"
             "\"projectID\":\"%s\",\"deviceId\":\"%s\"}", project, device_id);
    event(env, buf);
    return CODE_OK;
}

static int start_capture(JNIEnv *env, jstring json, jobject config) {
    int ret = capture_mgr(env, json, config);
    pthread_mutex_lock(&lock);
    capturing = ret == CODE_OK;
    pthread_mutex_unlock(&lock);
    action(env, "StartCapture", ret);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_netease_cc_recordlib_RecordLib_StartCapture(JNIEnv *env, jclass c, jstring command, jobject config) {
    if (!inited) return CODE_NOT_INIT;
    if (command == NULL || config == NULL) return CODE_JSON_PARAM_INVALID;
    forget_capture(env);
    capture_json = (jstring) (*env)->NewGlobalRef(env, command);
    capture_config = (*env)->NewGlobalRef(env, config);
    return start_capture(env, command, config);
}

static void stop_capture(JNIEnv *env) {
    capture_mgr(env, NULL, NULL);
    pthread_mutex_lock(&lock);
    capturing = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_netease_cc_recordlib_RecordLib_StartRecord(JNIEnv *env, jclass c, jstring param) {
    if (!inited) return CODE_NOT_INIT;
    jobject json = json_parse(env, param);
    if (json == NULL) return CODE_JSON_PARAM_INVALID;
    int type = json_int(env, json, "recordType", 0);
    (*env)->DeleteLocalRef(env, json);
    if (type < 0 || type >= RECORD_TYPES) return CODE_JSON_PARAM_INVALID;
    int ret = CODE_OK;
    pthread_mutex_lock(&lock);
    if (!capturing) {
        ret = CODE_NOT_CAPTURE_YET;
    } else if (recording[type]) {
        ret = CODE_ALREADY_RECORDING;
    } else {
        recording[type] = 1;
        video_frames[type] = 0;
        audio_frames[type] = 0;
    }
    pthread_mutex_unlock(&lock);
    action(env, "StartRecord", ret);
    return ret;
}

JNIEXPORT void JNICALL Java_com_netease_cc_recordlib_RecordLib_StopRecord(JNIEnv *env, jclass c, jint type) {
    if (type < 0 || type >= RECORD_TYPES) return;
    char buf[256];
    pthread_mutex_lock(&lock);
    int was = recording[type];
    if (was) {
        recording[type] = 0;
        written[type] = 1;
        snprintf(buf, sizeof buf, "{\"command\":\"NotifyWriteFile\",\"result\":0,\"recordType\":%d,"
                 "\"videoFrames\":%ld,\"audioFrames\":%ld,\"spsPps\":%d}",
                 (int) type, video_frames[type], audio_frames[type], sps_pps_len > 0);
    }
    pthread_mutex_unlock(&lock);
    if (was) event(env, buf);
}

static void count_frame(long *frames) {
    pthread_mutex_lock(&lock);
    for (int t = 0; t < RECORD_TYPES; t++) {
        if (recording[t]) frames[t]++;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_netease_cc_recordlib_RecordLib_addVideoFrame(JNIEnv *env, jclass c, jobject data, jint textureId,
        jint length, jlong timeStamp, jlong cts, jboolean isKeyFrame) {
    if (data != NULL && length > 0) count_frame(video_frames);
}

JNIEXPORT void JNICALL Java_com_netease_cc_recordlib_RecordLib_addAudioFrame(JNIEnv *env, jclass c, jobject data, jint length,
        jint audioType, jlong timeStamp, jlong cts) {
    if (data != NULL && length > 0) count_frame(audio_frames);
}

JNIEXPORT jint JNICALL Java_com_netease_cc_recordlib_RecordLib_initVideoSpsPps(JNIEnv *env, jclass c, jobject data, jint length, jint width) {
    if (data == NULL || length <= 0) return CODE_JSON_PARAM_INVALID;
    pthread_mutex_lock(&lock);
    sps_pps_len = length;
    pthread_mutex_unlock(&lock);
    return CODE_OK;
}

JNIEXPORT jint JNICALL Java_com_netease_cc_recordlib_RecordLib_Command(JNIEnv *env, jclass c, jstring command) {
    if (!inited) return CODE_NOT_INIT;
    jobject json = json_parse(env, command);
    if (json == NULL) return CODE_JSON_PARAM_INVALID;
    char name[64];
    char buf[256];
    int ret = CODE_OK;
    json_string(env, json, "command", name, sizeof name);
    if (strcmp(name, "StartCapture") == 0) {
        ret = capture_json == NULL ? CODE_NOT_CAPTURE_YET : start_capture(env, capture_json, capture_config);
    } else if (strcmp(name, "StopCapture") == 0) {
        if (capturing) stop_capture(env); else ret = CODE_NOT_CAPTURE_YET;
    } else if (strcmp(name, "SetPlayerID") == 0) {
        char id[sizeof player_id];
        json_string(env, json, "playerID", id, sizeof id);
        if (id[0] == 0) ret = CODE_JSON_PARAM_INVALID; else strcpy(player_id, id);
    } else if (strcmp(name, "EnableCloudStorage") == 0) {
        cloud = json_bool(env, json, "enable", 1);
    } else if (strcmp(name, "UploadRecord") == 0) {
        int type = json_int(env, json, "recordType", 0);
        if (!cloud) {
            ret = CODE_CLOUD_UPLOAD_NOT_ENABLED;
        } else if (type < 0 || type >= RECORD_TYPES || !written[type]) {
            ret = CODE_UPLOAD_FILE_NOT_EXIST;
        } else {
            /* no cloud is contacted: the upload is reported as done */
            snprintf(buf, sizeof buf, "{\"command\":\"NotifyUploadProgress\",\"recordType\":%d,\"progress\":100}", type);
            event(env, buf);
            snprintf(buf, sizeof buf, "{\"command\":\"NotifyUploadRecord\",\"result\":0,\"recordType\":%d,\"playerID\":\"%s\"}",
                     type, player_id);
            event(env, buf);
        }
    } else if (strcmp(name, "MergeVideos") == 0) {
        long v = 0, a = 0;
        int files = 0;
        pthread_mutex_lock(&lock);
        for (int t = 0; t < RECORD_TYPES; t++) {
            if (written[t]) { files++; v += video_frames[t]; a += audio_frames[t]; }
        }
        pthread_mutex_unlock(&lock);
        if (files == 0) {
            ret = CODE_UPLOAD_FILE_NOT_EXIST;
        } else {
            snprintf(buf, sizeof buf, "{\"command\":\"NotifyMergeVideos\",\"result\":0,\"files\":%d,"
                     "\"videoFrames\":%ld,\"audioFrames\":%ld}", files, v, a);
            event(env, buf);
        }
    } else {
        ret = CODE_UNKNOWN_JSON_COMMAND;
    }
    (*env)->DeleteLocalRef(env, json);
    return ret;
}

JNIEXPORT void JNICALL Java_com_netease_cc_recordlib_RecordLib_UnInitRecord(JNIEnv *env, jclass c) {
    if (capturing) stop_capture(env);
    forget_capture(env);
    pthread_mutex_lock(&lock);
    inited = 0;
    cloud = 0;
    sps_pps_len = 0;
    player_id[0] = 0;
    for (int t = 0; t < RECORD_TYPES; t++) {
        recording[t] = written[t] = 0;
        video_frames[t] = audio_frames[t] = 0;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_netease_cc_recordlib_RecordLib_TestPlaceHolder(JNIEnv *env, jclass c, jint desktopType, jstring mp4Path,
        jstring ip, jint port, jint responsePort, jint maxBitratePercent, jlong shareDuration, jlong liveDuration, jstring extra) {
}
