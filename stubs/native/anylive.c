/*
 * Stand-in for libanylive.9.12.34 (the anylive media engine and renderer behind
 * com.norbeza.android.anylive; not served by any registry), built for the JVM.
 *
 * It exports the JNI methods of anylive.java that the code calls and does plain work:
 *  - setopt/getopt/misc keep the option state; getopt answers upload figures counted by input().
 *  - room calls answer through the upcalls registered with openEvent (anylive.on_event):
 *    starting the upload (setopt 3/1) connects (event 1/2/1 the first time, 1/2/3 after that),
 *    stopping it (setopt 3/0, 128/4097) disconnects (1/2/0), a probe (setopt 6 "probe=...")
 *    answers 1/8 "none" a moment later from a thread of its own, as an engine does (no network to
 *    measure here), a kickout reports the member leaving
 *    (1/17), getopt 4 reports the receive list (1/33, empty: nobody else is in a local room),
 *    and the sent video rate measured over each second is held against the maximum bitrate
 *    (setopt 128/11, kbit/s) when "xbitrate" is on: level 0, -1 (over) or -2 (over twice) is
 *    reported on change as 1/6.
 *  - yuvscale, compressYUV(2), portraitcropYUV, RGBAToYUV2(Crop), yuvI420ToNV12/NV21 convert,
 *    crop, rotate, mirror and scale (nearest sample) into I420 / NV12 / NV21.
 *  - getFrame hands the last raw I420 frame given to input() back through callFrameToJAVA.
 * No decoding, no network, no display.
 *
 * gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -o libanylive.9.12.34.so anylive.c
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define FN(name) Java_com_norbeza_android_anylive_##name
#define MAX_OPTS 512
#define STR_LEN 256

typedef struct {
    int used;
    int option;
    int index;
    char key[64];
    int value;
    char str[STR_LEN];
} opt_t;

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static opt_t g_opts[MAX_OPTS];
static opt_t g_misc[MAX_OPTS];

static JavaVM *g_vm = NULL;
static jobject g_target = NULL;      /* the anylive object given to openEvent */
static jmethodID g_on_event = NULL;  /* void on_event(int, int, int, String) */
static jmethodID g_frame_cb = NULL;  /* void callFrameToJAVA(byte[] x3, int x7) */
static jmethodID g_pcm_cb = NULL;    /* void callPcmToJAVA(byte[], int, int, int) */
static int g_events_on = 0;

static int g_registered = 0;
static int g_inited = 0;
static int g_connected = 0;
static int g_connect_count = 0;
static int g_link_id = 0;
static char g_room[STR_LEN];
static char g_addr[STR_LEN];
static int g_out_w = 0;
static int g_out_h = 0;
static int g_max_kbps = 0;
static int g_xbitrate = 0;
static int g_rate_level = 0;
static int g_hw_decoder = 0;
static int g_volume = 100;
static int g_room_output = 0;
static int g_output_type = 0;
static int g_bind_channel = -1;
static int g_bind_mode = 0;
static int g_osd = 0;
static int g_pcm_mask = 0;

static long long g_video_frames = 0, g_video_bytes = 0;
static long long g_audio_frames = 0, g_audio_bytes = 0;
static long long g_messages = 0;
static long long g_window_start_ms = 0;
static long long g_window_video = 0, g_window_audio = 0;
static int g_video_bps = 0, g_audio_bps = 0; /* bytes per second of the last full window */

static unsigned char *g_last_frame = NULL;
static int g_last_frame_len = 0;
static int g_last_frame_track = 0;

static char g_return_str[1024];
static FILE *g_trace = NULL;
static int g_trace_level = 0;

static long long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

/* ---------------------------------------------------------------- option store */

static opt_t *find_opt(opt_t *table, int option, int index, const char *key, int create) {
    int i;
    opt_t *free_slot = NULL;
    for (i = 0; i < MAX_OPTS; i++) {
        opt_t *o = &table[i];
        if (!o->used) {
            if (!free_slot) free_slot = o;
            continue;
        }
        if (o->option == option && o->index == index && strcmp(o->key, key) == 0) return o;
    }
    if (!create || !free_slot) return NULL;
    memset(free_slot, 0, sizeof(*free_slot));
    free_slot->used = 1;
    free_slot->option = option;
    free_slot->index = index;
    snprintf(free_slot->key, sizeof(free_slot->key), "%s", key);
    return free_slot;
}

static void store(opt_t *table, int option, int index, const char *key, int value, const char *str) {
    opt_t *o = find_opt(table, option, index, key, 1);
    if (o) {
        o->value = value;
        snprintf(o->str, sizeof(o->str), "%s", str ? str : "");
    }
}

static void reset_state(void) {
    memset(g_opts, 0, sizeof(g_opts));
    memset(g_misc, 0, sizeof(g_misc));
    g_connected = 0;
    g_connect_count = 0;
    g_link_id = 0;
    g_room[0] = 0;
    g_addr[0] = 0;
    g_out_w = g_out_h = 0;
    g_max_kbps = 0;
    g_xbitrate = 0;
    g_rate_level = 0;
    g_video_frames = g_video_bytes = g_audio_frames = g_audio_bytes = 0;
    g_messages = 0;
    g_window_start_ms = 0;
    g_window_video = g_window_audio = 0;
    g_video_bps = g_audio_bps = 0;
    g_pcm_mask = 0;
    free(g_last_frame);
    g_last_frame = NULL;
    g_last_frame_len = 0;
    g_return_str[0] = 0;
}

/* ---------------------------------------------------------------- upcalls */

/* Calls anylive.on_event on the caller's thread. Must be called without g_lock held. */
static void emit(JNIEnv *env, int event, int flow, int sub, const char *text) {
    jobject target = NULL;
    jmethodID mid;
    jstring js;
    pthread_mutex_lock(&g_lock);
    mid = g_on_event;
    if (g_target && g_events_on) target = (*env)->NewLocalRef(env, g_target);
    pthread_mutex_unlock(&g_lock);
    if (!target || !mid) return;
    js = (*env)->NewStringUTF(env, text ? text : "");
    (*env)->CallVoidMethod(env, target, mid, event, flow, sub, js);
    (*env)->DeleteLocalRef(env, js);
    (*env)->DeleteLocalRef(env, target);
}

/* Ends a probe round from the engine's own thread, attached to the JVM like any engine callback thread. */
static void *probe_round(void *arg) {
    JNIEnv *env;
    struct timespec pause = {0, 100 * 1000000};
    (void) arg;
    nanosleep(&pause, NULL);
    if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **) &env, NULL) != JNI_OK) return NULL;
    emit(env, 1, 8, 0, "none");
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

JNIEXPORT jint JNICALL FN(openEvent)(JNIEnv *env, jclass cls, jobject target, jstring className) {
    jclass tc;
    (void) cls;
    (void) className;
    if (!target) return -1;
    tc = (*env)->GetObjectClass(env, target);
    pthread_mutex_lock(&g_lock);
    if (g_target) (*env)->DeleteGlobalRef(env, g_target);
    g_target = (*env)->NewGlobalRef(env, target);
    g_on_event = (*env)->GetMethodID(env, tc, "on_event", "(IIILjava/lang/String;)V");
    g_frame_cb = (*env)->GetMethodID(env, tc, "callFrameToJAVA", "([B[B[BIIIIIII)V");
    g_pcm_cb = (*env)->GetMethodID(env, tc, "callPcmToJAVA", "([BIII)V");
    pthread_mutex_unlock(&g_lock);
    (*env)->DeleteLocalRef(env, tc);
    return (g_on_event && g_frame_cb && g_pcm_cb) ? 0 : -1;
}

JNIEXPORT void JNICALL FN(setEvent)(JNIEnv *env, jclass cls) {
    (void) env;
    (void) cls;
    pthread_mutex_lock(&g_lock);
    g_events_on = 1;
    pthread_mutex_unlock(&g_lock);
}

/* ---------------------------------------------------------------- lifecycle */

JNIEXPORT void JNICALL FN(initSystem)(JNIEnv *env, jclass cls) {
    (void) env;
    (void) cls;
    pthread_mutex_lock(&g_lock);
    reset_state();
    g_inited = 1;
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL FN(clearSystem)(JNIEnv *env, jclass cls) {
    (void) cls;
    pthread_mutex_lock(&g_lock);
    reset_state();
    g_inited = 0;
    g_registered = 0;
    g_events_on = 0;
    if (g_target) (*env)->DeleteGlobalRef(env, g_target);
    g_target = NULL;
    g_on_event = g_frame_cb = g_pcm_cb = NULL;
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL FN(RegisterSDK)(JNIEnv *env, jobject self) {
    (void) env;
    (void) self;
    pthread_mutex_lock(&g_lock);
    g_registered = 1;
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT jstring JNICALL FN(getVersion)(JNIEnv *env, jclass cls) {
    (void) cls;
    return (*env)->NewStringUTF(env, "9.12.34");
}

JNIEXPORT jstring JNICALL FN(getDebugstr)(JNIEnv *env, jclass cls) {
    char buf[1024];
    (void) cls;
    pthread_mutex_lock(&g_lock);
    snprintf(buf, sizeof(buf),
             "registered=%d init=%d room=%s addr=%s link=%d connected=%d video_frames=%lld video_bytes=%lld "
             "audio_frames=%lld audio_bytes=%lld messages=%lld out=%dx%d",
             g_registered, g_inited, g_room, g_addr, g_link_id, g_connected, g_video_frames, g_video_bytes,
             g_audio_frames, g_audio_bytes, g_messages, g_out_w, g_out_h);
    pthread_mutex_unlock(&g_lock);
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jstring JNICALL FN(getReturnstr)(JNIEnv *env, jclass cls) {
    jstring s;
    (void) cls;
    pthread_mutex_lock(&g_lock);
    s = (*env)->NewStringUTF(env, g_return_str);
    pthread_mutex_unlock(&g_lock);
    return s;
}

JNIEXPORT jint JNICALL FN(getSupportHwDecodec)(JNIEnv *env, jclass cls) {
    (void) env;
    (void) cls;
    return 0; /* this engine has no decoder at all */
}

JNIEXPORT jint JNICALL FN(useHwDecoder)(JNIEnv *env, jclass cls, jboolean enable) {
    (void) env;
    (void) cls;
    g_hw_decoder = 0;
    return enable ? -1 : 0;
}

JNIEXPORT jint JNICALL FN(getcurrentDecoder)(JNIEnv *env, jclass cls) {
    (void) env;
    (void) cls;
    return g_hw_decoder;
}

JNIEXPORT jint JNICALL FN(setRoomOutput)(JNIEnv *env, jclass cls, jint room, jint output) {
    (void) env;
    (void) cls;
    pthread_mutex_lock(&g_lock);
    g_room_output = room;
    g_output_type = output;
    pthread_mutex_unlock(&g_lock);
    return 0;
}

JNIEXPORT void JNICALL FN(setVolumePlayer)(JNIEnv *env, jclass cls, jint volume) {
    (void) env;
    (void) cls;
    g_volume = volume;
}

JNIEXPORT void JNICALL FN(releaseOsd)(JNIEnv *env, jclass cls) {
    (void) env;
    (void) cls;
    g_osd = 0;
}

JNIEXPORT void JNICALL FN(BindDisplayView)(JNIEnv *env, jobject self, jint channel, jint mode, jobject surface) {
    (void) env;
    (void) self;
    pthread_mutex_lock(&g_lock);
    g_bind_channel = surface ? channel : -1;
    g_bind_mode = mode;
    pthread_mutex_unlock(&g_lock);
}

/* ---------------------------------------------------------------- trace */

JNIEXPORT jint JNICALL FN(openTrace)(JNIEnv *env, jclass cls, jstring path, jint level) {
    const char *p;
    int ret = 0;
    (void) cls;
    if (!path) return -1;
    p = (*env)->GetStringUTFChars(env, path, NULL);
    pthread_mutex_lock(&g_lock);
    g_trace_level = level;
    if (g_trace) {
        fclose(g_trace);
        g_trace = NULL;
    }
    /* only a file path is written to; anything else (a host name) keeps the trace in memory */
    if (p && strchr(p, '/')) {
        g_trace = fopen(p, "a");
        if (!g_trace) ret = -1;
    }
    pthread_mutex_unlock(&g_lock);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return ret;
}

JNIEXPORT void JNICALL FN(printTrace)(JNIEnv *env, jclass cls, jstring msg) {
    const char *m;
    (void) cls;
    if (!msg) return;
    m = (*env)->GetStringUTFChars(env, msg, NULL);
    pthread_mutex_lock(&g_lock);
    if (g_trace && m) {
        fprintf(g_trace, "[%lld] %s\n", now_ms(), m);
        fflush(g_trace);
    }
    pthread_mutex_unlock(&g_lock);
    (*env)->ReleaseStringUTFChars(env, msg, m);
}

JNIEXPORT void JNICALL FN(closeTrace)(JNIEnv *env, jclass cls) {
    (void) env;
    (void) cls;
    pthread_mutex_lock(&g_lock);
    if (g_trace) fclose(g_trace);
    g_trace = NULL;
    pthread_mutex_unlock(&g_lock);
}

/* ---------------------------------------------------------------- options and room */

static int starts_with(const char *s, const char *prefix) {
    return strncmp(s, prefix, strlen(prefix)) == 0;
}

JNIEXPORT jint JNICALL FN(setopt)(JNIEnv *env, jclass cls, jint option, jint index, jint value, jstring jstr) {
    const char *s = jstr ? (*env)->GetStringUTFChars(env, jstr, NULL) : NULL;
    const char *str = s ? s : "";
    int ret = 0;
    /* event to send once the lock is released */
    int ev = 0, flow = 0, sub = 0, probe = 0;
    const char *text = "";
    pthread_t thread;
    (void) cls;

    pthread_mutex_lock(&g_lock);
    if (option == 6) {
        /* named per-track parameters: the string is the name */
        store(g_opts, option, index, str, value, str);
        if (strcmp(str, "xbitrate") == 0) {
            g_xbitrate = value;
        } else if (starts_with(str, "probe=")) {
            probe = 1;
        } else if (strcmp(str, "kickout") == 0) {
            ev = 1; flow = 17; sub = index;
        }
    } else {
        store(g_opts, option, index, "", value, str);
        switch (option) {
            case 32: /* output size: index = width, value = height */
                g_out_w = index;
                g_out_h = value;
                break;
            case 3: /* upload */
                if (index == 1 && value > 0 && !g_connected) {
                    g_connected = 1;
                    ev = 1; flow = 2; sub = g_connect_count == 0 ? 1 : 3;
                    g_connect_count++;
                    g_window_start_ms = now_ms();
                } else if (index == 0 && g_connected) {
                    g_connected = 0;
                    ev = 1; flow = 2; sub = 0;
                }
                break;
            case 8: /* room message */
                g_messages++;
                ret = (int) strlen(str);
                break;
            case 128:
                if (index == 1) {
                    snprintf(g_room, sizeof(g_room), "%s", str);
                } else if (index == 3) {
                    snprintf(g_addr, sizeof(g_addr), "%s", str);
                } else if (index == 5) {
                    g_link_id = value;
                } else if (index == 11) {
                    g_max_kbps = value;
                } else if (index == 4097 && g_connected) {
                    g_connected = 0;
                    ev = 1; flow = 2; sub = 0;
                }
                break;
            default:
                break;
        }
    }
    pthread_mutex_unlock(&g_lock);
    if (s) (*env)->ReleaseStringUTFChars(env, jstr, s);
    if (ev) emit(env, ev, flow, sub, text);
    if (probe && (*env)->GetJavaVM(env, &g_vm) == 0 && pthread_create(&thread, NULL, probe_round, NULL) == 0) {
        pthread_detach(thread);
    }
    return ret;
}

JNIEXPORT jint JNICALL FN(getopt)(JNIEnv *env, jclass cls, jint option, jint index, jint value, jstring jstr) {
    int ret = -1;
    int recv = 0;
    opt_t *o;
    (void) cls;
    (void) jstr;
    pthread_mutex_lock(&g_lock);
    if (option == 3) {
        switch (index) {
            case 1: ret = g_connected ? 1 : -1; break;                       /* status */
            case 2: ret = value == 1 ? g_audio_bps : g_video_bps; break;     /* bytes/s */
            case 17: ret = g_connected ? 1 : -1; break;                      /* delay ms (in-process) */
            case 3: case 5: case 18: ret = g_connected ? 0 : -1; break;      /* overflow, buffer, loss */
            default:
                o = find_opt(g_opts, option, index, "", 0);
                ret = o ? o->value : -1;
                break;
        }
    } else if (option == 4 && index == 0) {
        recv = 1;
        ret = 0;
    } else if (option == 5 && index == 0) {
        snprintf(g_return_str, sizeof(g_return_str),
                 "{\"audio\":{\"frames\":%lld,\"bytes\":%lld,\"bps\":%d}}", g_audio_frames, g_audio_bytes, g_audio_bps);
        ret = 0;
    } else {
        o = find_opt(g_opts, option, index, "", 0);
        ret = o ? o->value : -1;
    }
    pthread_mutex_unlock(&g_lock);
    if (recv) emit(env, 1, 33, 0, "{\"recvinfo\":[]}");
    return ret;
}

JNIEXPORT jint JNICALL FN(misc)(JNIEnv *env, jclass cls, jint option, jint index, jint value, jstring jstr) {
    const char *s = jstr ? (*env)->GetStringUTFChars(env, jstr, NULL) : NULL;
    (void) cls;
    pthread_mutex_lock(&g_lock);
    store(g_misc, option, index, "", value, s);
    if (option == 4097) g_pcm_mask = value;
    pthread_mutex_unlock(&g_lock);
    if (s) (*env)->ReleaseStringUTFChars(env, jstr, s);
    return 0;
}

/* Closes a one-second window of sent bytes; returns the new rate level or 1 if unchanged. */
static int close_window(long long now) {
    long long span = now - g_window_start_ms;
    int level, kbps;
    if (g_window_start_ms == 0) {
        g_window_start_ms = now;
        return 1;
    }
    if (span < 1000) return 1;
    g_video_bps = (int) (g_window_video * 1000 / span);
    g_audio_bps = (int) (g_window_audio * 1000 / span);
    g_window_video = g_window_audio = 0;
    g_window_start_ms = now;
    if (g_max_kbps <= 0 || g_xbitrate <= 0) return 1;
    kbps = g_video_bps * 8 / 1000;
    level = kbps > 2 * g_max_kbps ? -2 : (kbps > g_max_kbps ? -1 : 0);
    if (level == g_rate_level) return 1;
    g_rate_level = level;
    return level;
}

JNIEXPORT jint JNICALL FN(input)(JNIEnv *env, jclass cls, jint type, jlong timestamp, jint track, jint length, jbyteArray data) {
    jsize len;
    int level = 1;
    (void) cls;
    (void) timestamp;
    if (!data) return -1;
    len = (*env)->GetArrayLength(env, data);
    if (length > len || length <= 0) length = len;
    pthread_mutex_lock(&g_lock);
    g_video_frames++;
    g_video_bytes += length;
    if (g_connected) {
        g_window_video += length;
        level = close_window(now_ms());
    }
    if (type == 2) { /* raw I420: kept for getFrame */
        if (g_last_frame_len != length) {
            free(g_last_frame);
            g_last_frame = (unsigned char *) malloc((size_t) length);
            g_last_frame_len = g_last_frame ? length : 0;
        }
        if (g_last_frame) (*env)->GetByteArrayRegion(env, data, 0, length, (jbyte *) g_last_frame);
        g_last_frame_track = track;
    }
    pthread_mutex_unlock(&g_lock);
    if (level != 1) emit(env, 1, 6, level, "");
    return 0;
}

JNIEXPORT jint JNICALL FN(inputaudio)(JNIEnv *env, jclass cls, jint type, jlong timestamp, jlong duration, jint length, jbyteArray data) {
    jsize len;
    jobject target = NULL;
    jmethodID mid;
    int level = 1;
    (void) cls;
    (void) type;
    (void) duration;
    if (!data) return -1;
    len = (*env)->GetArrayLength(env, data);
    if (length > len || length <= 0) length = len;
    pthread_mutex_lock(&g_lock);
    g_audio_frames++;
    g_audio_bytes += length;
    if (g_connected) {
        g_window_audio += length;
        level = close_window(now_ms());
    }
    mid = g_pcm_cb;
    if (g_pcm_mask && g_target) target = (*env)->NewLocalRef(env, g_target);
    pthread_mutex_unlock(&g_lock);
    if (target && mid) {
        (*env)->CallVoidMethod(env, target, mid, data, 0, length, (jint) timestamp);
        (*env)->DeleteLocalRef(env, target);
        if ((*env)->ExceptionCheck(env)) return -1;
    }
    if (level != 1) emit(env, 1, 6, level, "");
    return 0;
}

JNIEXPORT void JNICALL FN(getFrame)(JNIEnv *env, jobject self) {
    int w, h, ysz, csz, track, link;
    jbyteArray y, u, v;
    jobject target = NULL;
    jmethodID mid;
    (void) self;
    pthread_mutex_lock(&g_lock);
    w = g_out_w;
    h = g_out_h;
    ysz = w * h;
    csz = (w / 2) * (h / 2);
    mid = g_frame_cb;
    track = g_last_frame_track;
    link = g_link_id;
    if (!g_last_frame || w <= 0 || h <= 0 || g_last_frame_len < ysz + 2 * csz || !g_target || !mid) {
        pthread_mutex_unlock(&g_lock);
        return;
    }
    y = (*env)->NewByteArray(env, ysz);
    u = (*env)->NewByteArray(env, csz);
    v = (*env)->NewByteArray(env, csz);
    if (y && u && v) {
        (*env)->SetByteArrayRegion(env, y, 0, ysz, (const jbyte *) g_last_frame);
        (*env)->SetByteArrayRegion(env, u, 0, csz, (const jbyte *) g_last_frame + ysz);
        (*env)->SetByteArrayRegion(env, v, 0, csz, (const jbyte *) g_last_frame + ysz + csz);
        target = (*env)->NewLocalRef(env, g_target);
    }
    pthread_mutex_unlock(&g_lock);
    if (!target) return;
    /* y, u, v, width, height, format (0x30323449 = "I420", as the renderer reads it), sender id, track, index, sample rate */
    (*env)->CallVoidMethod(env, target, mid, y, u, v, w, h, 0x30323449, link, track, 0, 0);
    (*env)->DeleteLocalRef(env, target);
}

/* ---------------------------------------------------------------- YUV work */

enum { SRC_I420 = 0, SRC_NV21, SRC_NV12, SRC_RGBA, SRC_BGRA };

/* Frame source formats used by compressYUV/compressYUV2/portraitcropYUV: 0 and 17 (NV21, the
 * camera's) are NV21, 21 is NV12, 19 and 'I420' are I420. */
static int yuv_src_format(int format) {
    switch (format) {
        case 21: return SRC_NV12;
        case 19: case 0x30323449: return SRC_I420;
        default: return SRC_NV21;
    }
}

static int src_size(int fmt, int w, int h) {
    if (fmt == SRC_RGBA || fmt == SRC_BGRA) return w * h * 4;
    return w * h + 2 * ((w / 2) * (h / 2));
}

typedef struct {
    const unsigned char *p;
    int fmt, w, h;       /* the whole source image (w = row length in pixels) */
    int cx, cy, cw, ch;  /* region taken from it */
    int rotation;        /* clockwise 0/90/180/270 applied to the region */
    int mirror;          /* left-right after rotating */
} src_t;

static unsigned char clamp255(int v) {
    return (unsigned char) (v < 0 ? 0 : (v > 255 ? 255 : v));
}

/* Maps destination (dx, dy) of a dw x dh image to source pixel coordinates. */
static void map_point(const src_t *s, int dx, int dy, int dw, int dh, int *sx, int *sy) {
    int rw = (s->rotation == 90 || s->rotation == 270) ? s->ch : s->cw;
    int rh = (s->rotation == 90 || s->rotation == 270) ? s->cw : s->ch;
    int rx = (int) (((long long) dx * 2 + 1) * rw / (2LL * dw));
    int ry = (int) (((long long) dy * 2 + 1) * rh / (2LL * dh));
    int x, y;
    if (s->mirror) rx = rw - 1 - rx;
    switch (s->rotation) {
        case 90: x = ry; y = s->ch - 1 - rx; break;
        case 180: x = s->cw - 1 - rx; y = s->ch - 1 - ry; break;
        case 270: x = s->cw - 1 - ry; y = rx; break;
        default: x = rx; y = ry; break;
    }
    *sx = s->cx + x;
    *sy = s->cy + y;
}

static void sample(const src_t *s, int x, int y, int *Y, int *U, int *V) {
    int w = s->w, h = s->h, ysz = w * h, cw = w / 2;
    const unsigned char *p = s->p;
    if (s->fmt == SRC_RGBA || s->fmt == SRC_BGRA) {
        const unsigned char *px = p + ((long) y * w + x) * 4;
        int r = s->fmt == SRC_RGBA ? px[0] : px[2];
        int g = px[1];
        int b = s->fmt == SRC_RGBA ? px[2] : px[0];
        /* BT.601 limited range */
        *Y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
        *U = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
        *V = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
        return;
    }
    *Y = p[(long) y * w + x];
    if (s->fmt == SRC_I420) {
        *U = p[ysz + (y / 2) * cw + x / 2];
        *V = p[ysz + cw * (h / 2) + (y / 2) * cw + x / 2];
    } else {
        const unsigned char *c = p + ysz + (long) (y / 2) * w + (x / 2) * 2;
        *U = s->fmt == SRC_NV12 ? c[0] : c[1];
        *V = s->fmt == SRC_NV12 ? c[1] : c[0];
    }
}

/* Writes a dw x dh I420 image from the source region. */
static void to_i420(const src_t *s, unsigned char *dst, int dw, int dh) {
    int dx, dy, sx, sy, Y, U, V;
    int ysz = dw * dh, dcw = dw / 2, dch = dh / 2;
    unsigned char *du = dst + ysz, *dv = dst + ysz + dcw * dch;
    for (dy = 0; dy < dh; dy++) {
        for (dx = 0; dx < dw; dx++) {
            map_point(s, dx, dy, dw, dh, &sx, &sy);
            sample(s, sx, sy, &Y, &U, &V);
            dst[dy * dw + dx] = clamp255(Y);
            if (!(dx & 1) && !(dy & 1) && dx / 2 < dcw && dy / 2 < dch) {
                du[(dy / 2) * dcw + dx / 2] = clamp255(U);
                dv[(dy / 2) * dcw + dx / 2] = clamp255(V);
            }
        }
    }
}

/* Runs to_i420 on Java arrays after checking their sizes. */
static int convert(JNIEnv *env, jbyteArray jsrc, jbyteArray jdst, src_t *s, int dw, int dh) {
    jbyte *src, *dst;
    if (!jsrc || !jdst || s->w <= 0 || s->h <= 0 || dw <= 0 || dh <= 0 || s->cw <= 0 || s->ch <= 0) return -1;
    if (s->cx < 0 || s->cy < 0 || s->cx + s->cw > s->w || s->cy + s->ch > s->h) return -1;
    if ((*env)->GetArrayLength(env, jsrc) < src_size(s->fmt, s->w, s->h)) return -1;
    if ((*env)->GetArrayLength(env, jdst) < dw * dh + 2 * ((dw / 2) * (dh / 2))) return -1;
    src = (*env)->GetByteArrayElements(env, jsrc, NULL);
    dst = (*env)->GetByteArrayElements(env, jdst, NULL);
    if (src && dst) {
        s->p = (const unsigned char *) src;
        to_i420(s, (unsigned char *) dst, dw, dh);
    }
    if (dst) (*env)->ReleaseByteArrayElements(env, jdst, dst, 0);
    if (src) (*env)->ReleaseByteArrayElements(env, jsrc, src, JNI_ABORT);
    return (src && dst) ? dw * dh + 2 * ((dw / 2) * (dh / 2)) : -1;
}

static void whole(src_t *s, int fmt, int w, int h, int rotation, int mirror) {
    memset(s, 0, sizeof(*s));
    s->fmt = fmt;
    s->w = w;
    s->h = h;
    s->cw = w;
    s->ch = h;
    s->rotation = (rotation == 90 || rotation == 180 || rotation == 270) ? rotation : 0;
    s->mirror = mirror;
}

JNIEXPORT jint JNICALL FN(yuvscale)(JNIEnv *env, jclass cls, jbyteArray src, jbyteArray dst, jint w, jint h, jint dw, jint dh) {
    src_t s;
    (void) cls;
    whole(&s, SRC_I420, w, h, 0, 0);
    return convert(env, src, dst, &s, dw, dh);
}

JNIEXPORT void JNICALL FN(compressYUV)(JNIEnv *env, jobject self, jbyteArray src, jbyteArray dst, jint w, jint h,
                                       jint dw, jint dh, jint rotation, jint format, jboolean mirror) {
    src_t s;
    (void) self;
    whole(&s, yuv_src_format(format), w, h, rotation, mirror);
    convert(env, src, dst, &s, dw, dh);
}

JNIEXPORT void JNICALL FN(compressYUV2)(JNIEnv *env, jobject self, jbyteArray src, jbyteArray dst, jint w, jint h,
                                        jint dw, jint dh, jint format, jboolean mirror) {
    src_t s;
    (void) self;
    whole(&s, yuv_src_format(format), w, h, 0, mirror);
    convert(env, src, dst, &s, dw, dh);
}

/* Rotates, then takes the centred region with the destination's aspect (fill, no borders). */
JNIEXPORT void JNICALL FN(portraitcropYUV)(JNIEnv *env, jobject self, jbyteArray src, jbyteArray dst, jint w, jint h,
                                           jint dw, jint dh, jint rotation, jint format, jboolean mirror) {
    src_t s;
    int rw, rh, cw, ch;
    (void) self;
    whole(&s, yuv_src_format(format), w, h, rotation, mirror);
    if (dw <= 0 || dh <= 0) return;
    rw = (s.rotation == 90 || s.rotation == 270) ? h : w;
    rh = (s.rotation == 90 || s.rotation == 270) ? w : h;
    if ((long long) rw * dh > (long long) rh * dw) {
        cw = (int) ((long long) rh * dw / dh);
        ch = rh;
    } else {
        cw = rw;
        ch = (int) ((long long) rw * dh / dw);
    }
    cw &= ~1;
    ch &= ~1;
    if (s.rotation == 90 || s.rotation == 270) {
        s.cw = ch;
        s.ch = cw;
    } else {
        s.cw = cw;
        s.ch = ch;
    }
    s.cx = ((w - s.cw) / 2) & ~1;
    s.cy = ((h - s.ch) / 2) & ~1;
    convert(env, src, dst, &s, dw, dh);
}

/* format: 0 RGBA byte order (ImageReader RGBA_8888), 1 BGRA. */
JNIEXPORT void JNICALL FN(RGBAToYUV2)(JNIEnv *env, jobject self, jbyteArray rgba, jbyteArray yuv, jint w, jint h,
                                      jint dw, jint dh, jint format, jboolean mirror) {
    src_t s;
    (void) self;
    whole(&s, format == 1 ? SRC_BGRA : SRC_RGBA, w, h, 0, mirror);
    convert(env, rgba, yuv, &s, dw, dh);
}

/* w is the row length in pixels; the last cropX columns and cropY rows (row padding) are left out. */
JNIEXPORT void JNICALL FN(RGBAToYUV2Crop)(JNIEnv *env, jobject self, jbyteArray rgba, jbyteArray yuv, jint w, jint h,
                                          jint dw, jint dh, jint format, jboolean mirror, jint cropX, jint cropY) {
    src_t s;
    (void) self;
    whole(&s, format == 1 ? SRC_BGRA : SRC_RGBA, w, h, 0, mirror);
    s.cw = w - (cropX > 0 ? cropX : 0);
    s.ch = h - (cropY > 0 ? cropY : 0);
    convert(env, rgba, yuv, &s, dw, dh);
}

static jint i420_to_semi(JNIEnv *env, jbyteArray jsrc, jbyteArray jdst, int w, int h, int v_first) {
    int ysz = w * h, cw = w / 2, ch = h / 2, i;
    jbyte *src, *dst;
    if (!jsrc || !jdst || w <= 0 || h <= 0) return -1;
    if ((*env)->GetArrayLength(env, jsrc) < ysz + 2 * cw * ch || (*env)->GetArrayLength(env, jdst) < ysz + 2 * cw * ch)
        return -1;
    src = (*env)->GetByteArrayElements(env, jsrc, NULL);
    dst = (*env)->GetByteArrayElements(env, jdst, NULL);
    if (src && dst) {
        memcpy(dst, src, (size_t) ysz);
        for (i = 0; i < cw * ch; i++) {
            jbyte u = src[ysz + i], v = src[ysz + cw * ch + i];
            dst[ysz + 2 * i] = v_first ? v : u;
            dst[ysz + 2 * i + 1] = v_first ? u : v;
        }
    }
    if (dst) (*env)->ReleaseByteArrayElements(env, jdst, dst, 0);
    if (src) (*env)->ReleaseByteArrayElements(env, jsrc, src, JNI_ABORT);
    return (src && dst) ? 0 : -1;
}

JNIEXPORT jint JNICALL FN(yuvI420ToNV12)(JNIEnv *env, jclass cls, jbyteArray src, jbyteArray dst, jint w, jint h) {
    (void) cls;
    return i420_to_semi(env, src, dst, w, h, 0);
}

JNIEXPORT jint JNICALL FN(yuvI420ToNV21)(JNIEnv *env, jclass cls, jbyteArray src, jbyteArray dst, jint w, jint h) {
    (void) cls;
    return i420_to_semi(env, src, dst, w, h, 1);
}
