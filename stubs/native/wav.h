/* Shared by the stand-in rip encoders (stubs/native/{flac,mp3,m4a}Encoding) and WAV reader (gnmc_decoder): opens a WAV file and
 * leaves it at the start of its sample data. */
#include <stdio.h>
#include <string.h>

static unsigned le(const unsigned char *p, int n) {
    unsigned v = 0;
    while (n--) v = v << 8 | p[n];
    return v;
}

/* Returns the file positioned at the "data" chunk, or NULL; *size = data bytes. */
static FILE *wav_open(const char *path, int *rate, int *channels, int *bits, long *size) {
    unsigned char h[16];
    FILE *f = fopen(path, "rb");
    if (!f || fread(h, 1, 12, f) != 12 || memcmp(h, "RIFF", 4) || memcmp(h + 8, "WAVE", 4))
        goto fail;
    while (fread(h, 1, 8, f) == 8) {
        long len = le(h + 4, 4);
        if (!memcmp(h, "data", 4)) {
            *size = len;
            return f;
        }
        if (!memcmp(h, "fmt ", 4)) {
            if (fread(h, 1, 16, f) != 16) goto fail;
            *channels = le(h + 2, 2);
            *rate = le(h + 4, 4);
            *bits = le(h + 14, 2);
            len -= 16;
        }
        fseek(f, len + (len & 1), SEEK_CUR);
    }
fail:
    if (f) fclose(f);
    return NULL;
}
