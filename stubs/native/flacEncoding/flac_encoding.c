/* Stand-in for the app's native FLAC encoder (libflacEncoding.so, PcmToFlacEncoder): encodes the
 * ripper's 16-bit WAV to a FLAC file with Debian's libFLAC; the third argument is the chosen bit
 * depth (24 widens the samples, anything else keeps 16). Calls setProgress(WAV bytes consumed). */
#include <jni.h>
#include <FLAC/stream_encoder.h>
#include "../wav.h"

#define FRAMES 4096

JNIEXPORT jint JNICALL Java_kr_co_obbelix_disclink_platinum_audiocdripper_PcmToFlacEncoder_nativeStartFlacEncoding(
        JNIEnv *env, jobject self, jstring jin, jstring jout, jint depth) {
    const char *in = (*env)->GetStringUTFChars(env, jin, NULL), *out = (*env)->GetStringUTFChars(env, jout, NULL);
    jmethodID progress = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "setProgress", "(I)V");
    int rate, ch = 0, bits = 0, shift = depth == 24 ? 8 : 0, ret = -1;
    long left;
    FILE *f = wav_open(in, &rate, &ch, &bits, &left);
    FLAC__StreamEncoder *enc = FLAC__stream_encoder_new();
    if (f && bits == 16 && ch >= 1 && ch <= 2) {
        FLAC__stream_encoder_set_channels(enc, ch);
        FLAC__stream_encoder_set_bits_per_sample(enc, 16 + shift);
        FLAC__stream_encoder_set_sample_rate(enc, rate);
        FLAC__stream_encoder_set_compression_level(enc, 5);
        if (FLAC__stream_encoder_init_file(enc, out, NULL, NULL) == FLAC__STREAM_ENCODER_INIT_STATUS_OK) {
            short pcm[FRAMES * 2];
            FLAC__int32 buf[FRAMES * 2];
            size_t n, frame = ch * 2;
            while (left >= (long) frame && (n = fread(pcm, frame, left / frame < FRAMES ? left / frame : FRAMES, f)) > 0) {
                for (size_t i = 0; i < n * ch; i++)
                    buf[i] = pcm[i] * (1 << shift);
                if (!FLAC__stream_encoder_process_interleaved(enc, buf, n))
                    break;
                left -= n * frame;
                (*env)->CallVoidMethod(env, self, progress, (jint) (n * frame));
            }
            ret = FLAC__stream_encoder_finish(enc) ? 0 : -1;
        }
    }
    FLAC__stream_encoder_delete(enc);
    if (f) fclose(f);
    (*env)->ReleaseStringUTFChars(env, jin, in);
    (*env)->ReleaseStringUTFChars(env, jout, out);
    return ret;
}
