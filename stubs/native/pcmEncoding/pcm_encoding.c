/* Stand-in for the app's native audio decoder (libpcmEncoding.so, AudioPcmEncoder): decodes an
 * audio file (WAV, FLAC, MP3, ...) with Debian's libavformat/libavcodec to 44.1 kHz 16-bit stereo
 * with libswresample and hands it back in chunks through savePcmData(data, length). */
#include <jni.h>
#include <stdlib.h>
#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>
#include <libswresample/swresample.h>

typedef struct {
    JNIEnv *env;
    jobject self;
    jmethodID save;
    jbyteArray data;
    int cap;            /* bytes the Java buffer holds */
    uint8_t *out;       /* converted samples */
    int out_frames;
    SwrContext *swr;
} Sink;

/* Converts n input samples (or, with in == NULL, what the resampler still holds) and saves them. */
static void save(Sink *s, const uint8_t **in, int n) {
    int max = swr_get_out_samples(s->swr, n), got;
    if (max > s->out_frames) {
        s->out = realloc(s->out, (size_t) max * 4);
        s->out_frames = max;
    }
    got = swr_convert(s->swr, &s->out, max, in, n) * 4;
    for (int off = 0; off < got; off += s->cap) {
        int len = got - off < s->cap ? got - off : s->cap;
        (*s->env)->SetByteArrayRegion(s->env, s->data, 0, len, (const jbyte *) s->out + off);
        (*s->env)->CallVoidMethod(s->env, s->self, s->save, s->data, len);
    }
}

static void decode(Sink *s, AVCodecContext *c, AVPacket *pkt, AVFrame *frame) {
    if (avcodec_send_packet(c, pkt) < 0) return;
    while (avcodec_receive_frame(c, frame) == 0)
        save(s, (const uint8_t **) frame->extended_data, frame->nb_samples);
}

JNIEXPORT jint JNICALL Java_kr_co_obbelix_disclink_platinum_audioburner_AudioPcmEncoder_nativeStartPcmEncoding(
        JNIEnv *env, jobject self, jstring jpath, jbyteArray data) {
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    Sink s = {env, self, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "savePcmData", "([BI)V"),
              data, (*env)->GetArrayLength(env, data) / 4 * 4, NULL, 0, NULL};
    AVFormatContext *ic = NULL;
    AVCodecContext *c = NULL;
    const AVCodec *codec = NULL;
    AVChannelLayout stereo = AV_CHANNEL_LAYOUT_STEREO;
    AVPacket *pkt = av_packet_alloc();
    AVFrame *frame = av_frame_alloc();
    int stream, ret = -1;
    if (avformat_open_input(&ic, path, NULL, NULL) >= 0 && avformat_find_stream_info(ic, NULL) >= 0
            && (stream = av_find_best_stream(ic, AVMEDIA_TYPE_AUDIO, -1, -1, &codec, 0)) >= 0
            && (c = avcodec_alloc_context3(codec)) && avcodec_parameters_to_context(c, ic->streams[stream]->codecpar) >= 0
            && avcodec_open2(c, codec, NULL) >= 0
            && swr_alloc_set_opts2(&s.swr, &stereo, AV_SAMPLE_FMT_S16, 44100, &c->ch_layout, c->sample_fmt, c->sample_rate, 0, NULL) >= 0
            && swr_init(s.swr) >= 0) {
        while (av_read_frame(ic, pkt) >= 0) {
            if (pkt->stream_index == stream) decode(&s, c, pkt, frame);
            av_packet_unref(pkt);
        }
        decode(&s, c, NULL, frame);
        save(&s, NULL, 0);
        ret = 0;
    }
    free(s.out);
    swr_free(&s.swr);
    av_frame_free(&frame);
    av_packet_free(&pkt);
    avcodec_free_context(&c);
    avformat_close_input(&ic);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return ret;
}
