/*
 * Stand-in for the bundled video SDK's native libraries, compiled by the build with the machine's gcc
 * (pom.xml, "jni-stand-in"): the recorder's encoder (com.qu.mp4saver.NativeRecorder) and the face
 * detector (com.duanqu.qupai.yunos.FaceDetectTask, which loads it as libFaceDynamic and libvision-jni).
 * Both are a device's engines: plain stand-ins. The tests' JVM also loads it as an agent
 * (-agentpath), since no class of the first commit loads NativeRecorder's library: the JVM then finds
 * its natives there.
 *
 * The recorder keeps no video: start creates the take's file, each audio buffer moves the take's
 * duration on (onDuration, in microseconds), stop ends the take (onExit 0) and cancel deletes it.
 * The face detector has no model: it finds no face.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    jobject callback; /* NativeRecorder.CallBack */
    int recording;
    char path[4096];
} Recorder;

#define REC(h) ((Recorder *) (intptr_t) (h))

JNIEXPORT jint JNICALL Agent_OnLoad(JavaVM *vm, char *options, void *reserved) {
    return 0;
}

static void notify(JNIEnv *env, Recorder *r, const char *name, const char *sig, ...) {
    if (r->callback == NULL) return;
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, r->callback), name, sig);
    va_list args;
    va_start(args, sig);
    (*env)->CallVoidMethodV(env, r->callback, m, args);
    va_end(args);
}

JNIEXPORT jlong JNICALL Java_com_qu_mp4saver_NativeRecorder_init(JNIEnv *env, jclass c) {
    return (jlong) (intptr_t) calloc(1, sizeof(Recorder));
}

JNIEXPORT jint JNICALL Java_com_qu_mp4saver_NativeRecorder_start(JNIEnv *env, jclass c, jlong h, jint width,
                                                                 jint height, jstring file) {
    Recorder *r = REC(h);
    const char *path = (*env)->GetStringUTFChars(env, file, NULL);
    snprintf(r->path, sizeof r->path, "%s", path);
    (*env)->ReleaseStringUTFChars(env, file, path);
    FILE *f = fopen(r->path, "wb");
    if (f == NULL) return -1;
    fclose(f);
    r->recording = 1;
    return 0;
}

JNIEXPORT void JNICALL Java_com_qu_mp4saver_NativeRecorder_vSource(JNIEnv *env, jclass c, jlong h, jlong frame) {
}

JNIEXPORT void JNICALL Java_com_qu_mp4saver_NativeRecorder_aSource(JNIEnv *env, jclass c, jlong h, jlong pts) {
}

JNIEXPORT void JNICALL Java_com_qu_mp4saver_NativeRecorder_audioData(JNIEnv *env, jclass c, jlong h, jlong pts,
                                                                     jint size, jbyteArray data) {
    if (REC(h)->recording) notify(env, REC(h), "onDuration", "(J)V", pts);
}

JNIEXPORT void JNICALL Java_com_qu_mp4saver_NativeRecorder_quietAudioStream(JNIEnv *env, jclass c, jlong h) {
}

JNIEXPORT void JNICALL Java_com_qu_mp4saver_NativeRecorder_setParam(JNIEnv *env, jclass c, jlong h, jint key,
                                                                    jint value) {
}

JNIEXPORT void JNICALL Java_com_qu_mp4saver_NativeRecorder_setCallBack(JNIEnv *env, jclass c, jlong h, jobject cb) {
    Recorder *r = REC(h);
    if (r->callback != NULL) (*env)->DeleteGlobalRef(env, r->callback);
    r->callback = cb == NULL ? NULL : (*env)->NewGlobalRef(env, cb);
}

JNIEXPORT void JNICALL Java_com_qu_mp4saver_NativeRecorder_chooseStream(JNIEnv *env, jclass c, jlong h, jint v,
                                                                        jint a) {
}

JNIEXPORT void JNICALL Java_com_qu_mp4saver_NativeRecorder_stop(JNIEnv *env, jclass c, jlong h) {
    if (REC(h)->recording) {
        REC(h)->recording = 0;
        notify(env, REC(h), "onExit", "(I)V", 0);
    }
}

JNIEXPORT void JNICALL Java_com_qu_mp4saver_NativeRecorder_cancel(JNIEnv *env, jclass c, jlong h) {
    if (REC(h)->recording) {
        REC(h)->recording = 0;
        remove(REC(h)->path);
    }
}

JNIEXPORT void JNICALL Java_com_qu_mp4saver_NativeRecorder_release(JNIEnv *env, jclass c, jlong h) {
    Java_com_qu_mp4saver_NativeRecorder_setCallBack(env, c, h, NULL);
    free(REC(h));
}

static jfieldID field(JNIEnv *env, jobject o, const char *name, const char *sig) {
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, sig);
}

JNIEXPORT void JNICALL Java_com_duanqu_qupai_yunos_FaceDetectTask_nativeInitialize(JNIEnv *env, jobject task,
                                                                                  jbyteArray model, jint max) {
    jint *detector = malloc(sizeof(jint));
    *detector = max;
    (*env)->SetLongField(env, task, field(env, task, "nativePointer", "J"), (jlong) (intptr_t) detector);
}

JNIEXPORT jboolean JNICALL Java_com_duanqu_qupai_yunos_FaceDetectTask_nativeGetFace(JNIEnv *env, jobject task,
                                                                                   jobject faces, jbyteArray pixels,
                                                                                   jint width, jint height,
                                                                                   jint rotation) {
    (*env)->SetIntField(env, faces, field(env, faces, "width", "I"), width);
    (*env)->SetIntField(env, faces, field(env, faces, "height", "I"), height);
    (*env)->SetIntField(env, faces, field(env, faces, "faceCount", "I"), 0);
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_duanqu_qupai_yunos_FaceDetectTask_nativeDispose(JNIEnv *env, jobject task) {
    jfieldID pointer = field(env, task, "nativePointer", "J");
    free((void *) (intptr_t) (*env)->GetLongField(env, task, pointer));
    (*env)->SetLongField(env, task, pointer, 0);
}
