/* Stand-in for the music-recognition SDK's native WAV reader (libgnmc_decoder.so, com.ixdavan.gnsdk.GnAudioFile):
 * opens a WAV file (file type 1; anything else is refused), reports its rate, sample size and channels, and hands
 * out its PCM as direct ByteBuffers of up to CHUNK bytes, then null once drained. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include "../wav.h"

#define CHUNK 65536

typedef struct {
    FILE *f;
    int rate, channels, bits;
    long left;              /* data bytes not yet handed out */
    unsigned char buf[CHUNK];
} Wav;

JNIEXPORT jlong JNICALL Java_com_ixdavan_gnsdk_GnAudioFile_audioFileOpen(JNIEnv *env, jobject self, jstring jpath, jint type) {
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    Wav *w = calloc(1, sizeof(Wav));
    w->f = type == 1 ? wav_open(path, &w->rate, &w->channels, &w->bits, &w->left) : NULL;
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    if (!w->f || !w->rate || !w->channels || !w->bits) {
        if (w->f) fclose(w->f);
        free(w);
        return 0;
    }
    return (jlong) (intptr_t) w;
}

JNIEXPORT jint JNICALL Java_com_ixdavan_gnsdk_GnAudioFile_audioFileClose(JNIEnv *env, jobject self, jlong ptr) {
    Wav *w = (Wav *) (intptr_t) ptr;
    fclose(w->f);
    free(w);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixdavan_gnsdk_GnAudioFile_audioFileGetSampleRate(JNIEnv *env, jobject self, jlong ptr) {
    return ((Wav *) (intptr_t) ptr)->rate;
}

JNIEXPORT jint JNICALL Java_com_ixdavan_gnsdk_GnAudioFile_audioFileGetSampleSize(JNIEnv *env, jobject self, jlong ptr) {
    return ((Wav *) (intptr_t) ptr)->bits;
}

JNIEXPORT jint JNICALL Java_com_ixdavan_gnsdk_GnAudioFile_audioFileGetNumChannels(JNIEnv *env, jobject self, jlong ptr) {
    return ((Wav *) (intptr_t) ptr)->channels;
}

/* The next chunk of PCM over the handle's own buffer (the caller drains it before asking again), or null at the end. */
JNIEXPORT jobject JNICALL Java_com_ixdavan_gnsdk_GnAudioFile_audioFileGetRawAudio(JNIEnv *env, jobject self, jlong ptr) {
    Wav *w = (Wav *) (intptr_t) ptr;
    size_t n = fread(w->buf, 1, w->left < CHUNK ? (size_t) w->left : CHUNK, w->f);
    w->left -= n;
    return n ? (*env)->NewDirectByteBuffer(env, w->buf, n) : NULL;
}
