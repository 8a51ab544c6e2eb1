/* Stand-in for the app's native MP3 encoder (libmp3Encoding.so, PcmToMp3Encoder): encodes the
 * ripper's 16-bit WAV to a CBR MP3 (bitrate given in bit/s) with Debian's libmp3lame, writing no
 * tag. Calls setProgress(WAV bytes consumed). */
#include <jni.h>
#include <lame/lame.h>
#include "../wav.h"

#define FRAMES 4096

JNIEXPORT jint JNICALL Java_kr_co_obbelix_disclink_platinum_audiocdripper_PcmToMp3Encoder_nativeStartMp3Encoding(
        JNIEnv *env, jobject self, jstring jin, jstring jout, jint bitrate) {
    const char *in = (*env)->GetStringUTFChars(env, jin, NULL), *out = (*env)->GetStringUTFChars(env, jout, NULL);
    jmethodID progress = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "setProgress", "(I)V");
    int rate, ch = 0, bits = 0, ret = -1;
    long left;
    FILE *f = wav_open(in, &rate, &ch, &bits, &left), *o = NULL;
    lame_global_flags *gf = lame_init();
    lame_set_in_samplerate(gf, rate);
    lame_set_num_channels(gf, ch);
    lame_set_brate(gf, bitrate / 1000);
    lame_set_VBR(gf, vbr_off);
    if (f && bits == 16 && ch >= 1 && ch <= 2 && lame_init_params(gf) >= 0 && (o = fopen(out, "w+b"))) {
        short pcm[FRAMES * 2];
        unsigned char mp3[FRAMES * 5 / 4 + 7200];
        size_t n, frame = ch * 2;
        int len;
        while (left >= (long) frame && (n = fread(pcm, frame, left / frame < FRAMES ? left / frame : FRAMES, f)) > 0) {
            len = ch == 2 ? lame_encode_buffer_interleaved(gf, pcm, n, mp3, sizeof mp3)
                          : lame_encode_buffer(gf, pcm, pcm, n, mp3, sizeof mp3);
            if (len < 0) break;
            fwrite(mp3, 1, len, o);
            left -= n * frame;
            (*env)->CallVoidMethod(env, self, progress, (jint) (n * frame));
        }
        len = lame_encode_flush(gf, mp3, sizeof mp3);
        if (len >= 0) fwrite(mp3, 1, len, o);
        lame_mp3_tags_fid(gf, o);
        ret = fclose(o) == 0 && left < (long) frame ? 0 : -1;
    }
    lame_close(gf);
    if (f) fclose(f);
    (*env)->ReleaseStringUTFChars(env, jin, in);
    (*env)->ReleaseStringUTFChars(env, jout, out);
    return ret;
}
