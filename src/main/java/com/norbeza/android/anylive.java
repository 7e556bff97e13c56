/*
 * Java side of a native media library. It loads the library, declares native entry points for
 * frame conversion, media input, options and tracing, and holds the listeners that native code
 * calls back into. Callers register listeners through the setters. setEventCb and setdataCb then
 * pass this object and its class path to openEvent so native code can reach event_cb,
 * callFrameToJAVA and the audio callbacks. Each callback forwards only when its listener is set,
 * and releaseSDK drops every listener.
 */
package com.norbeza.android;

import android.os.Handler;
import android.view.Surface;

import java.nio.charset.Charset;

public class anylive {
    public native void BindDisplayView(int channel, int mode, Surface surface);

    public native byte[] CovertI40TYV12(byte[] src, int width, int height);

    public native void RGBAToYUV(byte[] rgba, byte[] yuv, int width, int height, int dstWidth, int dstHeight, int rotation, int format, boolean mirror, boolean flip);

    public native void RGBAToYUV2(byte[] rgba, byte[] yuv, int width, int height, int dstWidth, int dstHeight, int format, boolean mirror);

    public native void RGBAToYUV2Crop(byte[] rgba, byte[] yuv, int width, int height, int dstWidth, int dstHeight, int format, boolean mirror, int cropX, int cropY);

    public native void RegisterSDK();

    public native void compressYUV(byte[] src, byte[] dst, int width, int height, int dstWidth, int dstHeight, int rotation, int format, boolean mirror);

    public native void compressYUV2(byte[] src, byte[] dst, int width, int height, int dstWidth, int dstHeight, int format, boolean mirror);

    public native byte[] cropYUV(byte[] src, int width, int height, int left, int top, int cropWidth, int cropHeight);

    public native void getFrame();

    public native void portraitcropYUV(byte[] src, byte[] dst, int width, int height, int dstWidth, int dstHeight, int rotation, int format, boolean mirror);

    public static native void addOsd(byte[] frame, byte[] osd, String text);

    public static native void clearSystem();

    public static native void closeTrace();

    public static native String getDebugstr();

    public static native String getReturnstr();

    public static native int getSupportHwDecodec();

    public static native String getVersion();

    public static native int getcurrentDecoder();

    public static native int getopt(int option, int index, int value, String str);

    public static native void initOsd(int width, int height, int x, int y, int fontSize, int color);

    public static native void initSystem();

    public static native int input(int type, long timestamp, int width, int height, byte[] data);

    public static native int inputaudio(int type, long timestamp, long duration, int length, byte[] data);

    public static native int misc(int option, int index, int value, String str);

    public static native int openEvent(anylive target, String className);

    public static native int openTrace(String path, int level);

    public static native void printTrace(String message);

    public static native void releaseOsd();

    public static native void rotateYv12Degree90(byte[] src, int width, int height, byte[] dst, boolean clockwise);

    public static native int setDataType(int type);

    public static native int setDelay(int delay);

    public static native void setEvent();

    public static native int setRoomOutput(int room, int output);

    public static native void setVolumePlayer(int volume);

    public static native int setopt(int option, int index, int value, String str);

    public static native int useHwDecoder(boolean enable);

    public static native int yuvI420ToNV12(byte[] src, byte[] dst, int width, int height);

    public static native int yuvI420ToNV21(byte[] src, byte[] dst, int width, int height);

    public static native int yuvscale(byte[] src, byte[] dst, int width, int height, int dstWidth, int dstHeight);

    static {
        // Runs in the static initializer, so the library is loaded before any native method of
        // this class can be called. A missing library makes class initialization fail with
        // UnsatisfiedLinkError.
        System.loadLibrary("anylive.9.12.34");
    }

    public void setmyTrack(int track, int enabled) {
    }

    /**
     * Each listener stays null until its setter is called, and each callback method checks for
     * null before forwarding.
     */
    private IVCSCB dataCb = null;
    private Handler mHander = null;
    private IMYEVENTS imyevents = null;
    private LocalAudioOnFrame localAudioOnFrame = null;
    private AudioRecordOnFrame rcCaback = null;
    private IRemoteAudio mIRemoteAudio = null;
    private String trackBin = "";
    private final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    /**
     * Decodes native payload bytes as UTF-8; malformed sequences become replacement characters
     * rather than throwing.
     */
    private String decodeUTF8(byte[] bytes) {
        return new String(bytes, this.UTF8_CHARSET);
    }

    private byte[] encodeUTF8(String str) {
        return str.getBytes(this.UTF8_CHARSET);
    }

    /**
     * Converts planar YUV 4:2:0 to semi-planar. The Y plane is copied as is, then U and V bytes
     * are interleaved after it. Both arrays must hold at least w*h*3/2 bytes, and a null array
     * makes it return without writing.
     */
    private void yuv420pTo420sp(byte[] src, byte[] dst, int w, int h) {
        if (src == null || dst == null) {
            return;
        }
        int frameSize = w * h;
        System.arraycopy(src, 0, dst, 0, frameSize);
        for (int index = 0; index < frameSize / 4; index++) {
            int dstIndex = frameSize + (index * 2);
            dst[dstIndex] = src[frameSize + index];
            // V starts at frameSize * 1.25 because U fills a quarter of frameSize. For w=4 and
            // h=2, frameSize is 8, U sits at 8..9 and V at 10..11, giving dst 8..11 = U0 V0 U1 V1.
            dst[dstIndex + 1] = src[(int) ((frameSize * 1.25d) + index)];
        }
    }

    /**
     * Forwards in a different argument order: timestamp moves ahead of sampleRate in the
     * onRemoteAudio call.
     */
    public void IKRemoteAudio(byte[] data, int length, int sampleRate, int channels, int bitsPerSample, int userId, int timestamp) {
        // The field is read once into a local, so the null check and the call use the same
        // reference even if releaseSDK clears the field in between.
        IRemoteAudio iRemoteAudio = this.mIRemoteAudio;
        if (iRemoteAudio != null) {
            iRemoteAudio.onRemoteAudio(data, length, timestamp, sampleRate, channels, bitsPerSample, userId);
        }
    }

    public void callAudioToJAVA(byte[] data, int offset, int length, int timestamp) {
        LocalAudioOnFrame localAudioOnFrame = this.localAudioOnFrame;
        if (localAudioOnFrame != null) {
            localAudioOnFrame.audioOnFrame(data, offset, length, timestamp);
        }
    }

    public void callFrameToJAVA(byte[] planeY, byte[] planeU, byte[] planeV, int width, int height, int strideY, int strideU, int strideV, int dataType, int rotation) {
        IVCSCB callback = this.dataCb;
        if (callback != null) {
            callback.VCS_ClientFrame_Callback(planeY, planeU, planeV, width, height, strideY, strideU, strideV, dataType, rotation);
        }
    }

    public void callPcmToJAVA(byte[] data, int offset, int len, int timestamp) {
        AudioRecordOnFrame audioRecordOnFrame = this.rcCaback;
        if (audioRecordOnFrame != null) {
            audioRecordOnFrame.OnAudioBuffer(data, offset, len, timestamp);
        }
    }

    /**
     * Same listener as on_event, but the payload arrives as bytes and is decoded as UTF-8 first.
     */
    public void event_cb(int eventime, int wParam, int lParam, byte[] payload) {
        IMYEVENTS events = this.imyevents;
        if (events != null) {
            events.my_event(eventime, wParam, lParam, decodeUTF8(payload));
        }
    }


    public void on_event(int eventime, int flow, int sub, String tips) {
        IMYEVENTS events = this.imyevents;
        if (events != null) {
            events.my_event(eventime, flow, sub, tips);
        }
    }


    /**
     * Clears every queued message and callback on the handler, then drops all listeners. It calls
     * no native method, so native-side state is left to clearSystem or other calls.
     */
    public void releaseSDK() {
        if (this.mHander != null) {
            this.mHander.removeCallbacksAndMessages(null);
        }
        this.mHander = null;
        this.dataCb = null;
        this.imyevents = null;
        this.localAudioOnFrame = null;
        this.rcCaback = null;
        this.mIRemoteAudio = null;
    }

    /**
     * The listener and handler are stored before setEvent and openEvent, so they are already in
     * place when native registration runs.
     */
    public void setEventCb(Handler handler, IMYEVENTS events) {
        this.imyevents = events;
        this.mHander = handler;
        setEvent();
        openEvent(this, "com/norbeza/android/anylive");
    }

    public void setLocalAudioOnFrame(LocalAudioOnFrame localAudioOnFrame) {
        this.localAudioOnFrame = localAudioOnFrame;
    }

    public void setRecordAudioOnFrame(AudioRecordOnFrame audioRecordOnFrame) {
        this.rcCaback = audioRecordOnFrame;
    }

    /**
     * isvideo has no effect here; only the listener is stored.
     */
    public void setRemoteAudioCallback(boolean isvideo, IRemoteAudio iRemoteAudio) {
        this.mIRemoteAudio = iRemoteAudio;
    }

    /**
     * Also calls openEvent, so native code can reach the frame callback.
     */
    public void setdataCb(IVCSCB callback) {
        this.dataCb = callback;
        openEvent(this, "com/norbeza/android/anylive");
    }

    /**
     * Builds the binary digits of the magnitude and stores them in trackBin instead of returning
     * them. For a negative number the digits are left-padded with ones up to 8 characters. For
     * example, 5 gives "101" and -5 gives "11111101". Zero gives an empty string.
     */
    public void int2Binary(int number) {
        boolean negative;
        if (number < 0) {
            negative = true;
            number = -number;
        } else {
            negative = false;
        }
        String bits = "";
        int pad = 0;
        int value = number;
        int digits = 0;
        while (value > 0) {
            if (value % 2 != 0) {
                bits = "1" + bits;
            } else {
                bits = "0" + bits;
            }
            value /= 2;
            digits++;
        }
        if (!negative) {
            this.trackBin = bits;
            return;
        }
        while (pad < 8 - digits) {
            bits = "1" + bits;
            pad++;
        }
        this.trackBin = bits;
    }

    private int ls = 0;
    private long rs = 0;
}
