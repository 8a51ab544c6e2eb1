/* Stand-in for the app's native M4A encoder (libm4aEncoding.so, PcmToM4aEncoder): encodes the
 * ripper's 16-bit WAV to AAC-LC in an M4A file (bitrate given in bit/s) with Debian's libavcodec,
 * libswresample and libavformat. Calls setProgress(WAV bytes consumed). */
#include <jni.h>
#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>
#include <libswresample/swresample.h>
#include "../wav.h"

static void put(AVCodecContext *c, AVFrame *frame, AVPacket *pkt, AVFormatContext *oc, AVStream *st) {
    if (avcodec_send_frame(c, frame) < 0) return;
    while (avcodec_receive_packet(c, pkt) == 0) {
        av_packet_rescale_ts(pkt, c->time_base, st->time_base);
        pkt->stream_index = st->index;
        av_interleaved_write_frame(oc, pkt);
    }
}

JNIEXPORT jint JNICALL Java_kr_co_obbelix_disclink_platinum_audiocdripper_PcmToM4aEncoder_nativeStartM4aEncoding(
        JNIEnv *env, jobject self, jstring jin, jstring jout, jint bitrate) {
    const char *in = (*env)->GetStringUTFChars(env, jin, NULL), *out = (*env)->GetStringUTFChars(env, jout, NULL);
    jmethodID progress = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "setProgress", "(I)V");
    int rate, ch = 0, bits = 0, ret = -1;
    long left;
    FILE *f = wav_open(in, &rate, &ch, &bits, &left);
    const AVCodec *codec = avcodec_find_encoder(AV_CODEC_ID_AAC);
    AVFormatContext *oc = NULL;
    AVCodecContext *c = avcodec_alloc_context3(codec);
    SwrContext *swr = NULL;
    AVFrame *frame = av_frame_alloc();
    AVPacket *pkt = av_packet_alloc();
    if (f && bits == 16 && ch >= 1 && ch <= 2 && avformat_alloc_output_context2(&oc, NULL, "ipod", out) >= 0) {
        AVStream *st = avformat_new_stream(oc, NULL);
        c->sample_fmt = AV_SAMPLE_FMT_FLTP;
        c->sample_rate = rate;
        c->bit_rate = bitrate;
        c->time_base = (AVRational) {1, rate};
        av_channel_layout_default(&c->ch_layout, ch);
        if (oc->oformat->flags & AVFMT_GLOBALHEADER) c->flags |= AV_CODEC_FLAG_GLOBAL_HEADER;
        if (avcodec_open2(c, codec, NULL) >= 0 && avcodec_parameters_from_context(st->codecpar, c) >= 0
                && swr_alloc_set_opts2(&swr, &c->ch_layout, c->sample_fmt, rate, &c->ch_layout, AV_SAMPLE_FMT_S16, rate, 0, NULL) >= 0
                && swr_init(swr) >= 0 && avio_open(&oc->pb, out, AVIO_FLAG_WRITE) >= 0 && avformat_write_header(oc, NULL) >= 0) {
            short pcm[2048 * 2];
            size_t n, frame_bytes = ch * 2;
            int64_t pts = 0;
            frame->nb_samples = c->frame_size;
            frame->format = c->sample_fmt;
            av_channel_layout_copy(&frame->ch_layout, &c->ch_layout);
            av_frame_get_buffer(frame, 0);
            while (left >= (long) frame_bytes
                    && (n = fread(pcm, frame_bytes, left / frame_bytes < (size_t) c->frame_size ? left / frame_bytes : (size_t) c->frame_size, f)) > 0) {
                const uint8_t *src = (const uint8_t *) pcm;
                av_frame_make_writable(frame);
                frame->nb_samples = swr_convert(swr, frame->data, n, &src, n);
                frame->pts = pts;
                pts += n;
                put(c, frame, pkt, oc, st);
                left -= n * frame_bytes;
                (*env)->CallVoidMethod(env, self, progress, (jint) (n * frame_bytes));
            }
            put(c, NULL, pkt, oc, st);
            ret = av_write_trailer(oc) == 0 ? 0 : -1;
            avio_closep(&oc->pb);
        }
    }
    av_packet_free(&pkt);
    av_frame_free(&frame);
    swr_free(&swr);
    avcodec_free_context(&c);
    avformat_free_context(oc);
    if (f) fclose(f);
    (*env)->ReleaseStringUTFChars(env, jin, in);
    (*env)->ReleaseStringUTFChars(env, jout, out);
    return ret;
}
