/*
 * Connects an Android app to a native conferencing library reached through the anylive class: it
 * keeps capture, encoding and audio-processing settings in fields and sends them to the native
 * side as numbered options when a room is created or joined. Camera frames enter through
 * encodeCameraFrame or pushStreamToServer2, screen frames through ProcessScreenFrame, and RTMP
 * frames through pushRtmpFrame; each goes to an AvcEncoder or straight to anylive.input. Encoded
 * output comes back through pushFrame. Native events arrive in my_event, are translated, and are
 * passed to the registered IVCSCB. The expected order is VcsBridgeUtilInit (creates mctrl), then
 * SDKInit (creates the two single-thread executors), then SDKCreateRoom and SDKCreateVideoOutput,
 * then SDKJoniRoom, with SDKExitRoom and SDKCleanup at the end; many methods return -1 or do
 * nothing while mctrl is null.
 */
package com.norbeza.android;

import android.Manifest;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;

import androidx.core.content.ContextCompat;

import com.anyconf.yuvproc.YuvConstants;
import com.anyconf.yuvproc.YuvProcUtil;
import com.norbeza.android.InterfaceHelper.IAudioModeListener;
import com.norbeza.android.audioHelper.AudioCallback;
import com.norbeza.android.audioHelper.AudioEvents;
import com.norbeza.android.audioHelper.AudioRouteManager;
import com.norbeza.android.audioHelper.AudioStateListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Abstract bridge whose static helpers take the instance as a parameter, so code elsewhere in the
 * package can read and update its private state. Encoder and label state is shared between the
 * caller's thread, the two executors and native callbacks. encoderList is the one collection
 * guarded by synchronized(this).
 */
public abstract class VcsBridgeUtil implements FrameSink, IMYEVENTS {
    /**
     * Bit 12 (4096) is ORed into the track mask that SDKSynctrack sends, so the sync flag sits
     * next to the low bits of the track number.
     */
    private static int PICKER_TRACKMASK_SYNC = (1 << 12);
    private static String VERSION_2 = "4.00";
    /**
     * Static, so it is shared by every instance. SDKJoniRoom builds it from the hardware effects
     * that are available: 0x01 echo cancel (only when macemode parses to 0), 0x02 noise
     * suppression, 0x04 gain control. When softAEC is off, it is sent as an audio option.
     */
    private static int _audioEffectMask = 1;
    long S_mDesiredMinTimeUs;//设置帧率下一秒可发送的帧时间戳
    /**
     * Minimum microsecond gap between screen frames, set to 1e6 / fps by setScreenMaxFrameRate.
     * Zero turns off dropping in S_shouldDrop.
     */
    long S_mMinIntervalUs;
    private AudioRouteManager audioManager;
    private AudioRouteManager mAudioStateManager;
    /**
     * Next camera timestamp that shouldDrop will accept. VcsBridgeUtilInit sets it to -1 so that
     * the first frame sets up the schedule.
     */
    long mDesiredMinTimeUs;
    /**
     * Camera frame gap in microseconds, from setMaxFrameRate. Zero disables shouldDrop.
     */
    long mMinIntervalUs;
    OrientationEventListener mOrientationListener;
    private long mPresentTimeUs;
    private int maxVol;
    private int screenH;
    private int screenW;
    /**
     * Native controller. It is null until VcsBridgeUtilInit and again after SDKCleanup, and most
     * calls that reach native code check it first.
     */
    anylive mctrl = null;
    //视频参数
    private int myroom = 0;
    private int mycameraId = -1;
    private boolean _open_audio = true;
    private boolean _open_video = true;
    private boolean _app_audio = false;
    /**
     * Set to true by onTimerTick and read or overwritten only through the static isReset and
     * setReset.
     */
    private boolean breset = false;
    //默认音频参数
    private boolean _open_AEC = false;
    private boolean _open_DEN = false;
    private boolean _open_AGC = false;
    private boolean _open_VAD = true;
    private boolean _open_SFT = false;
    private boolean _open_ASY = false;
    private boolean _open_REV = false;
    private boolean _open_VOI = false;
    private boolean _open_PHO = false;

    private boolean _audio_CTL = false;

    /**
     * When true, camera frames go to MainEncoder; when false, they go to anylive.input.
     * SDKUserSoftEncoder sets it to the opposite of its argument, and SDKExitRoom clears it, so
     * after leaving a room the software path is used unless hardware encoding is enabled again.
     */
    private boolean _hwencoding = true;
    private boolean _hwdecoding = false;
    private boolean _xdelay = false;
    /**
     * When true, the main camera stream uses track 1 and a scaled stream uses track 0; when false,
     * the main stream uses track 0. SDKCreateRoom clears it in the RTMP branch.
     */
    private boolean _multitracks = true;
    /**
     * Set once encodeCameraFrame has started the codecs after a resolution change.
     */
    private boolean encoderStatus = false;

    //是否外部编码采集模式
    private boolean externalFrame = false;

    private boolean distortionMonitor = false;

    //联合推流rtmp
    private boolean isRTMP = false;
    /**
     * Read only when softAEC is on: a value of 1 selects one audio option value at join, and any
     * other value selects the alternative. setParams VCS_SET_DENLEVEL also forwards it directly.
     */
    private int denLevel = 1;
    /**
     * While it equals 1, pushFrame discards encoded frames and counts them in ik; after more than
     * 30 discards it resets itself to 0.
     */
    private int m_mychange = 0;
    boolean useDefaultAudio = true;
    boolean autoOpenAudio = true;
    private int _width = 320;
    private int _height = 240;
    private int _framerate = 12;
    /**
     * Any value above zero turns on the timestamp throttle in testframe.
     */
    private int _framectrl = 1;
    private int _vbitrate = 198 * 1000;
    private int _keyframes = 1;
    private String _videoprof = "main";
    //是否转镜像mirror
    private boolean changeMirror = false;

    //外部帧上传，帧间隔控制
    private long _frameintv = 40L;
    /**
     * Start of the testframe window, in milliseconds times 90. Zero means the next frame starts a
     * new window.
     */
    private long _stampfilt = 0;
    /**
     * Number of frames accepted in the current testframe window. When it reaches 30 * _framerate,
     * the counter and the window start are reset.
     */
    private long _framecout = 0;

    private int myaudiocheck = 0;
    private int _samplerate = 48000;
    private int _channels = 1;
    private int _abitrate = 32 * 1000;
    private int _astreamtype = 0;
    private int AGC_ = 14000;
    private int AEC_ = 12;
    private int sgops = 1;
    private Context mContext = null;
    private int closeBigStream = 0;
    private long SEI = 0;
    private int cameraId = 0;
    /**
     * Label used when an angle is not 0, 90, 180 or 270 in SDK_set_SEI_lable_for_track and
     * set_SEI_label_for_track.
     */
    private int DefaultLable = VCS_EVENT_TYPE.VIDEO_CAMERA_0;//标签

    private int usenativemanager = 1;
    /**
     * SDKCreateVideoOutput creates MainEncoder and MinEncoder only while this is 0. setParams
     * VCS_RUN_MODE changes it.
     */
    private int runmode = 0;//工作模式

    /**
     * Display rotation in degrees recorded by Inner_Update_SEI. -1 means it has not been computed
     * yet.
     */
    private int CurDeviceRotation = -1;

    //编码器  硬编
    AvcEncoder MainEncoder = null;
    /**
     * Scaled camera encoder for track 0. It is used only with hardware encoding and multiple
     * tracks when minSoftEncoder is false. It is fed through ScaleTask using scaleYUV.
     */
    AvcEncoder MinEncoder = null;
    //RTMP编码
    private AvcEncoder RTMPEncoder = null;
    //服务器地址
    String maddr = "";
    //设备ID
    String mDeviceId = "";
    String mlinkId = "";

    String macemode = "0";
    String AEC_MOD = "0";
    int adapteBitrate = 1;//是否开启比特率自适应
    private int AVCProfile = 1;
    /**
     * Track number given to MainEncoder: 1 with multiple tracks, 0 without.
     */
    private int maintracks = 0;
    /**
     * When true, the small stream is produced natively: ScaleTask runs in mode 1 and the native
     * encoder gets small-stream options, instead of MinEncoder being built.
     */
    private boolean minSoftEncoder = false;
    /**
     * Set when MainEncoder is created. The next init pass in encodeCameraFrame starts every codec
     * in encoderList and clears it.
     */
    private boolean startOtherEncoder = false;

    /**
     * Extra scaled tracks from SDKsetEncoderConfig. Every read and write holds the instance lock,
     * because encodeCameraFrame loops over the list while other threads rebuild or clear it.
     */
    List<EncoderTrack> encoderList = new ArrayList<>();
    //多线程处理
    private ExecutorService myfixedThreadPool = null;
    /**
     * Single-thread executor for screen encoding (ScreenEncodeTask) and camera compression
     * (CompressTask), so each keeps its frame order.
     */
    private ExecutorService fixedThreadPool = null;
    /**
     * Target small-stream height. SDKCreateVideoOutput recomputes it from the width after
     * rounding, so it can change slightly between calls.
     */
    int minHeight = 180;
    int minWidth = 320;

    private int minfps = 15;
    private int minbitrate = 128000;
    /**
     * Destination for the scaled small-stream frame, sized minWidth * minHeight * 3 / 2 when
     * MinEncoder is built.
     */
    byte[] scaleYUV = null;
    /**
     * Set by SDKCreateVideoOutput when the capture size changed. The next camera frame whose size
     * matches starts the codecs and clears it.
     */
    private boolean initEncoder_ = false;

    boolean minXbit = false;

    RecorderHook Xm = null;
    /**
     * Last width and height given to SDKCreateVideoOutput, used to detect a resolution change.
     * doFlush sets tempSW to 0 to force the next call to treat the size as new.
     */
    private int tempSW = -1;
    private int tempSH = -1;
    private String debugfile = "";

    /**
     * Size of resultYuv. One buffer serves rgbaToYuv, SDKacompressYUV and SDKacompressYUV2, so
     * each call can overwrite the array an earlier call returned.
     */
    private int tempW = 0;
    private int tempH = 0;
    private byte[] resultYuv = null;

    //屏幕编码
    private byte[] syuv = null;
    AvcEncoder ScreenEncoder = null;
    private int sbitrate = 1200 * 1000;//分辨率对应的码率
    private int sfps = 15;
    /**
     * Size of the current screen encoder. ProcessScreenFrame rebuilds the encoder whenever the
     * computed size differs, and closeScreenEncoder and myInterrupt zero these values to force a
     * rebuild.
     */
    int sw = 0;
    int sh = 0;
    private int extSDK = 0;
    //检测
    int protest = 0;
    private boolean softAEC = false;
    private String uploadType = "";
    //开始推流
    boolean push = false;

    /**
     * Counts camera frames handled while push is true. SDKtrack_upload does nothing until it
     * exceeds 10.
     */
    private long firstFrame = 0;
    /**
     * Jitter allowance in microseconds: shouldDrop accepts a frame up to 2000 us before its
     * scheduled time.
     */
    private int kMaxJitterUs = 2000;
    /**
     * Counts frames actually submitted. The software encoding path sends nothing until it passes
     * 4, so the first five frames are skipped.
     */
    private long framecount = 0;

    IVCSCB roomEvent = null;
    private ErrListener errListener = null;
    //local video on frame
    private LocalVideoOnFrame localVideoOnFrame = null;
    AudioStatusInfo aevent = null;
    private VideoOrientationInfo videoOrientationInfo = null;
    /**
     * Bitrate level sent with the "xbitrate" option at join and at startUpload. SDKSetRoomXBitrate
     * updates it and SDKExitRoom sets it to 0.
     */
    private int xSecond = 8;
    private int xDelay = 1;
    private int netDelay = 0;
    /**
     * Last screen label and last camera label applied by set_SEI_label_for_track. resendSeiLabels
     * sends them again, and 0 means none has been set.
     */
    private int EnScreenOrg = 0;
    private int VideoPushOrg = 0;

    /**
     * Milliseconds SDKCleanup waits for each executor to finish before forcing shutdown.
     */
    final long awaitTime = 1000;
    /**
     * Send switches indexed by track: index 0 is the scaled or single-track stream, 1 the main
     * stream with multiple tracks, and 2 the screen. A value of 1 means send. SDKInit resets all
     * three and SendVideoStream sets them from a bit mask.
     */
    int[] streamCtrl = new int[]{1, 1, 1};
    //AudioModeListener
    private IAudioModeListener kmodeListener = null;

    boolean audioOK = false;

    MyScreenStatus MmyScreenStatus = null;

    //RTMP抓屏数据处理
    YuvProcUtil yuvProcUtil = null;
    /**
     * Encoder dimensions after rotation, written under rtmplock by resetRtmpCoder.
     */
    private int rtmpW = 0;
    private int rtmpH = 0;
    private boolean rtmpMirror = false;
    /**
     * Rotation applied to RTMP frames. Starting at -1 guarantees that the first resetRtmpCoder
     * call rebuilds the encoder.
     */
    private int rtmpAngle = -1;
    /**
     * Last orientation angle handled by updateRtmpAngle. Starting at -10 ensures that the first
     * call, with 0, is not ignored.
     */
    private int myrtmpAngle = -10;
    /**
     * Size of the incoming camera frame, recorded by pushStreamToServer2. updateRtmpAngle waits
     * until both values are positive.
     */
    private int rtmpvideoW = 0;
    private int rtmpvideoH = 0;
    private byte[] rtmpYUV = null;
    private byte[] rtmpEnYUV = null;
    /**
     * Lock for the RTMP buffers and RTMPEncoder, so that pushRtmpFrame never encodes while
     * resetRtmpCoder is swapping them.
     */
    Object rtmplock = new Object();

    //是否打开麦克风采集，默认打开
    public boolean openCapture = true;
    /**
     * 0 or 1, set by setParams VCS_SET_DENMODE. When denoising is on at join, it selects which
     * denoise option value is sent.
     */
    private int RNNO = 0;
    //播放的音频采样率
    private int playSpl = 48000;

    //是否在扬声器播放
    boolean speakerOn = true;

    private int S_kMaxJitterUs = 2000;
    private long S_framecount = 0;

    /**
     * Receives the quality value of callback-6 connection events as an empty message from
     * my_event.
     */
    Handler enHandler = new EncoderHandler(this);
    private Handler.Callback mCallback = new RoomEventCallback(this);
    /**
     * Handed to native code through setEventCb. SDKExitRoom and SDKCleanup clear its pending
     * messages.
     */
    private Handler mHandler = new WeakHandler(mCallback);
    private AudioRouteManager myAudioMangerHelper = null;
    AudioRouteManager audioRouter = null;
    int ik = 0;
    private long ttick = 0;
    FileOutputStream fileOuputStream = null;

    //java打印所需
    private int enprintfmask = 0;
    private int totalBytes = 0;
    long mstartTime = 0;
    long mcurrentTime = 0;

    boolean stoptest = false;
    int ikpppp = 0;
    int klppp = 0;
    int printfmask = 0;

    private int myframes = 0;
    private long mystartTime = 0;
    /**
     * Frame count and window start in milliseconds used by pushFrame to measure the screen track's
     * sending rate.
     */
    private int smyframes = 0;
    private long smystartTime = 0;
    private float mykfps = 0.0F;

    private boolean dd = false;

    /**
     * Audio route helpers are created with this listener and the logger below; the listener is
     * also public, so callers can reach it.
     */
    public AudioStateListener telePhoneStatus = new PauseCallback(this);
    AudioCallback testlog = new SinkHolder(this);
    AudioEvents audioStateListener = new AudioHelperListener();
    private boolean UseNative;

    /**
     * Stores the context and, for native audio, creates the route helper. mctrl stays null here,
     * so VcsBridgeUtilInit must run before any native call.
     */
    public VcsBridgeUtil(Context context, boolean useNative) {
        mContext = context;
        UseNative = useNative;
        if (useNative) {
            myAudioMangerHelper = new AudioRouteManager(context, telePhoneStatus);
            myAudioMangerHelper.logger = testlog;
        }
        runmode = 0;
    }

    /**
     * Starts the audio route helper if there is one and sets breset, so that isReset reports true
     * afterwards.
     */
    public static void onTimerTick(VcsBridgeUtil bridge) {
        AudioRouteManager helper = bridge.myAudioMangerHelper;
        if (helper != null) {
            helper.start();
        }
        bridge.breset = true;
    }

    public static Context getContext(VcsBridgeUtil bridge) {
        return bridge.mContext;
    }

    /**
     * Converts RGBA into the shared resultYuv buffer at the target size. The buffer is reallocated
     * only when the target size changes; for example, 640x480 gives 640 * 480 * 3 / 2 = 460800
     * bytes. Returns null when mctrl is null, and otherwise returns the shared buffer itself.
     */
    public static byte[] rgbaToYuv(VcsBridgeUtil bridge, byte[] rgba, int width, int height, int tempW, int tempH,
            int rotation, boolean mirror) {
        byte[] result = null;
        if (bridge.tempW != tempW || bridge.tempH != tempH) {
            bridge.tempW = tempW;
            bridge.tempH = tempH;
            bridge.resultYuv = null;
            bridge.resultYuv = new byte[tempW * tempH * 3 / 2];
        }
        anylive ctrl = bridge.mctrl;
        if (ctrl != null) {
            ctrl.RGBAToYUV2(rgba, bridge.resultYuv, width, height, tempW, tempH, rotation, mirror);
            result = bridge.resultYuv;
        }
        return result;
    }

    /**
     * Main camera path. Returns -2 without a controller, and -1 when the frame size differs from
     * the configured _width and _height (error code 2 is reported to errListener). Otherwise
     * returns 0. The first matching frame after a resolution change starts the codecs. Each frame
     * then goes to the main stream, the small stream and any extra tracks, each gated by
     * streamCtrl.
     */
    public static int encodeCameraFrame(VcsBridgeUtil bridge, int format, byte[] yuv, int width, int height,
            int bright, int contrast, long nanocap, int sync) {
        int result;
        if (bridge.mctrl == null) {
            result = -2;
        } else if (width == bridge._width && bridge._height == height) {
            // push is cleared while codecs start, so that frames arriving meanwhile are not
            // submitted, and set back to true once all codecs are running.
            if (bridge.initEncoder_) {
                bridge.initEncoder_ = false;
                bridge.push = false;
                if (bridge._hwencoding) {
                    AvcEncoder encoder = bridge.MainEncoder;
                    if (encoder != null) {
                        encoder.startCodec();
                    }
                }
                if (bridge._multitracks) {
                    // Waits 100 ms after the main codec starts before starting the small one.
                    SystemClock.sleep(100L);
                    AvcEncoder encoder = bridge.MinEncoder;
                    if (encoder != null) {
                        encoder.startCodec();
                    }
                }
                bridge.encoderStatus = true;
                synchronized (bridge) {
                    if (bridge.startOtherEncoder && bridge.encoderList.size() > 0) {
                        bridge.startOtherEncoder = false;
                        int size = bridge.encoderList.size();
                        for (int i = 0; i < size; i++) {
                            bridge.encoderList.get(i).encoder.startCodec();
                        }
                    }
                }
                bridge.push = true;
            }
            if (bridge.push) {
                if (bridge.mctrl != null && yuv != null) {
                    if (bridge._hwencoding) {
                        AvcEncoder encoder = bridge.MainEncoder;
                        if (encoder != null) {
                            // With multiple tracks, the main stream is track 1; otherwise it is
                            // track 0. The same index picks the streamCtrl switch.
                            int track = bridge._multitracks ? 1 : 0;
                            bridge.maintracks = track;
                            if (bridge.streamCtrl[track] == 1) {
                                encoder.submitFrame(nanocap, track, yuv);
                            }
                        }
                    } else {
                        int track = bridge._multitracks ? 1 : 0;
                        bridge.maintracks = track;
                        // The software path hands the raw frame to native input, but only after
                        // four frames have already been counted.
                        if (bridge.framecount > 4L && bridge.streamCtrl[track] == 1) {
                            anylive.input(2, nanocap, track, yuv.length, yuv);
                        }
                    }
                    // Small stream: with hardware encoding and minSoftEncoder, ScaleTask runs in
                    // mode 1; with a MinEncoder present, it runs in mode 0. With software encoding
                    // and multiple tracks it runs in mode 1. All small-stream work runs on
                    // myfixedThreadPool, off the caller's thread.
                    if (bridge._hwencoding) {
                        if (bridge.minSoftEncoder) {
                            if (bridge.streamCtrl[0] == 1) {
                                bridge.myfixedThreadPool.execute(new ScaleTask(bridge, yuv, width, height, 1, nanocap));
                            }
                        } else if (bridge.MinEncoder != null && bridge.streamCtrl[0] == 1) {
                            bridge.myfixedThreadPool.execute(new ScaleTask(bridge, yuv, width, height, 0, nanocap));
                        }
                    } else if (bridge._multitracks && bridge.streamCtrl[0] == 1) {
                        bridge.myfixedThreadPool.execute(new ScaleTask(bridge, yuv, width, height, 1, nanocap));
                    }
                    // Extra tracks are scaled on the caller's thread while holding the lock, and a
                    // frame is submitted only when the scale call returned a non-negative value
                    // and both the buffer and the encoder exist.
                    synchronized (bridge) {
                        int size = bridge.encoderList.size();
                        for (int i = 0; i < size; i++) {
                            EncoderTrack et = bridge.encoderList.get(i);
                            byte[] buffer = et.yuvBuffer;
                            int scaled = anylive.yuvscale(yuv, buffer, width, height, et.width, et.height);
                            AvcEncoder encoder = et.encoder;
                            if (buffer != null && encoder != null && scaled >= 0) {
                                encoder.submitFrame(nanocap, et.track, buffer);
                            }
                        }
                    }
                    bridge.framecount++;
                }
                bridge.firstFrame++;
            }
            result = 0;
        } else {
            Log.d("", "data size error");
            ErrListener listener = bridge.errListener;
            if (listener != null) {
                listener.OnErrCb(2, "date size error");
            }
            result = -1;
        }
        return result;
    }

    public static boolean isReset(VcsBridgeUtil bridge) {
        return bridge.breset;
    }

    public static boolean setReset(VcsBridgeUtil bridge, boolean reset) {
        bridge.breset = reset;
        return reset;
    }

    /**
     * Writes the cropped conversion into syuv, the screen buffer that ProcessScreenFrame
     * allocates. Before the first screen frame, syuv has not been allocated yet.
     */
    public static byte[] rgbaToYuvCrop(VcsBridgeUtil bridge, byte[] rgba, int width, int height, int cropWidth,
            int cropHeight, int rotation, boolean mirror, int offset) {
        anylive ctrl = bridge.mctrl;
        byte[] result;
        if (ctrl != null) {
            ctrl.RGBAToYUV2Crop(rgba, bridge.syuv, width, height, cropWidth, cropHeight, rotation, mirror, offset, 0);
            result = bridge.syuv;
        } else {
            result = null;
        }
        return result;
    }

    public static void updateFrameSize(VcsBridgeUtil bridge, int width, int height) {
        // 不做处理
    }

    /**
     * Writes the static mask shared by all instances. SDKJoniRoom calls it with the hardware
     * effect bits.
     */
    public static void audioEffectMask(int mask) {
        _audioEffectMask = mask;
    }

    public String AndroidID() {
        return Build.MODEL;
    }

    public void CreateSDKToken(String str) {
        if (mctrl != null) {
            anylive.misc(1, 2147483392, 0, str);
        }
    }

    /**
     * Works out the camera label angle from the display rotation and the camera id (1 is treated
     * as the front camera). For example, rotation 0 with the back camera gives 90 with the mirror
     * flag set, rotation 0 with the front camera gives 270, and rotation 270 gives 180. The angle
     * is then sent as a camera label on track 0. Holding the instance lock keeps changeMirror
     * consistent with the label.
     */
    public void Inner_Update_SEI(int mycameraId) {
        synchronized (this) {
            boolean isFron = false;
            int rotation = getDisplayRotation();
            changeMirror = false;
            if (mycameraId == 1) {
                isFron = true;
            }
            int desAngle = 0;
            cameraId = mycameraId;
            CurDeviceRotation = rotation;
            switch (rotation) {
                case 0:
                    if (isFron) {
                        desAngle = 270;
                    } else {
                        changeMirror = true;
                        desAngle = 90;
                    }
                    break;
                case 90:
                    desAngle = 0;
                    break;
                case 180:
                    if (isFron) {
                        changeMirror = true;
                        desAngle = 90;
                    } else {
                        desAngle = 270;
                    }
                    break;
                case 270:
                    desAngle = 180;
                    break;
                default:
                    desAngle = 0;
                    break;
            }
            Log.d("", "Inner_Update_SEI " + rotation + " " + isFron + " " + changeMirror);
            set_SEI_label_for_track(desAngle, 0, false);
        }
    }


    public void MCUDefaultTrack(int track) {
        if (mctrl != null) {
            anylive.setopt(6, 0, track, "deftrack");
        }
    }

    /**
     * Screen path. The encoder width is (w - angle + 1) / 2 * 2; with angle 0, w = 1081 gives 1082
     * and w = 1080 stays 1080. A size change stops and recreates ScreenEncoder with the current
     * sfps, sbitrate and sgops and reports the new parameters to MmyScreenStatus. Frames that
     * arrive too soon for the screen rate are dropped, and the rest are encoded on
     * fixedThreadPool. Exceptions from submitting the task, including when the executor is null or
     * already shut down, are only printed.
     */
    public void ProcessScreenFrame(byte[] yuv, int w, int h, long ts, int force, int mirror, int angle, long nanocap) {
        if (yuv == null) {
            return;
        }
        int myw = (w - angle + 1) / 2 * 2;
        int myh = h;
        if (myw != sw || myh != sh) {
            sw = myw;
            sh = myh;
            syuv = null;
            syuv = new byte[sw * sh * 3 / 2];
            Log.d("", "init decoder ");
            if (ScreenEncoder != null) {
                ScreenEncoder.stopCodec();
                ScreenEncoder = null;
            }
            ScreenEncoder = null;
            mPresentTimeUs = System.nanoTime() / 1000;
            ScreenEncoder = new AvcEncoder(mctrl);
            ScreenEncoder.configure(sw, sh, sfps, sbitrate, sgops, this, 2);
            ScreenEncoder.startCodec();
            if (MmyScreenStatus != null) {
                MmyScreenStatus.onScreenEnStatus(sfps, sbitrate, sw, sh);
            }
        }
        if (S_shouldDrop(nanocap)) {
            return;
        }
        try {
            ScreenEncodeTask task = new ScreenEncodeTask(this, yuv, w, h, angle, ts);
            fixedThreadPool.execute(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void RegisterSDK() {
        if (mctrl != null) {
            mctrl.RegisterSDK();
        }
    }

    /**
     * Shutdown in a fixed order: pending handler messages are cleared, then each executor is given
     * awaitTime ms to finish before a forced shutdown. Only after that is mctrl checked, so the
     * executors are stopped even when -1 is returned. With a controller, it leaves the room,
     * releases native resources, stops the audio helper, returns the system audio mode to normal
     * and clears the context. After this, both VcsBridgeUtilInit and SDKInit must run again before
     * any further use.
     */
    public int SDKCleanup() {
        Handler handler = mHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = enHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        dd = true;
        if (fixedThreadPool != null) {
            try {
                fixedThreadPool.shutdown();
                if (!fixedThreadPool.awaitTermination(awaitTime, TimeUnit.MILLISECONDS)) {
                    fixedThreadPool.shutdownNow();
                }
            } catch (InterruptedException e) {
                System.out.println("awaitTermination interrupted: " + e);
                fixedThreadPool.shutdownNow();
            }
            fixedThreadPool = null;
        }
        if (myfixedThreadPool != null) {
            try {
                myfixedThreadPool.shutdown();
                if (!myfixedThreadPool.awaitTermination(awaitTime, TimeUnit.MILLISECONDS)) {
                    myfixedThreadPool.shutdownNow();
                }
            } catch (InterruptedException e) {
                System.out.println("awaitTermination interrupted: " + e);
                myfixedThreadPool.shutdownNow();
            }
            myfixedThreadPool = null;
        }
        if (mctrl == null) {
            return -1;
        }
        Log.d("", "====SDKCleanup=====");
        SDKExitRoom(myroom);
        if (audioRouter != null) {
            throw new NullPointerException();
        }
        mHandler = null;
        enHandler = null;
        anylive.clearSystem();
        mctrl.releaseSDK();
        mctrl = null;
        scaleYUV = null;
        yuvProcUtil = null;
        rtmplock = null;
        if (myAudioMangerHelper != null) {
            myAudioMangerHelper.stop();
            myAudioMangerHelper = null;
        }
        ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
        if (mOrientationListener != null) {
            mOrientationListener.disable();
            mOrientationListener = null;
        }
        rtmpYUV = null;
        rtmpEnYUV = null;
        mContext = null;
        MmyScreenStatus = null;
        return 0;
    }

    public void SDKCloseHighStream(boolean closeHigh) {
        if (closeHigh) {
            closeBigStream = 1;
        } else {
            closeBigStream = 0;
        }
    }

    /**
     * Only records the audio bitrate; SDKJoniRoom sends it when the audio options are applied.
     */
    public int SDKCreateAudioOutput(int audiorate) {
        if (mctrl == null) {
            return -1;
        }
        _abitrate = audiorate;
        return 0;
    }

    /**
     * Sends the room id, location and message to native code. myroom changes only when roomid
     * parses as an integer; otherwise the previous value is kept. The branch also chooses RTMP
     * mode, which disables multiple tracks and lazily creates the YUV processor used by
     * pushRtmpFrame.
     */
    public int SDKCreateRoom(String mloc, String roomid, String msgbuf) {
        if (mctrl == null) {
            return -1;
        }
        try {
            myroom = Integer.parseInt(roomid);
        } catch (NumberFormatException e) {
            Log.d("", "");
        }
        if (mloc.startsWith("")) {
            uploadType = "";
            isRTMP = true;
            _multitracks = false;
        } else {
            uploadType = "";
            isRTMP = false;
        }
        if (uploadType.equals("")) {
            anylive.setopt(128, 6, 4, "");
            if (yuvProcUtil == null) {
                yuvProcUtil = new YuvProcUtil();
            }
        } else {
            anylive.setopt(128, 6, -1, "");
        }
        anylive.setopt(128, 1, 0, roomid);
        anylive.setopt(128, 3, 0, mloc);
        anylive.setopt(128, 4, 0, msgbuf);
        return 0;
    }

    /**
     * Records the video parameters, updates both frame-drop intervals and, when video is enabled,
     * sends the video options. In external-frame mode it stops there. Otherwise, a size change
     * stops both encoders and sets initEncoder_. New encoders are only configured here;
     * encodeCameraFrame starts them on the next frame of matching size.
     */
    public int SDKCreateVideoOutput(int w, int h, int fps, int bitrate, int gops) {
        if (mctrl == null) {
            return -1;
        }
        _keyframes = gops;
        _width = w;
        _height = h;
        _vbitrate = bitrate;
        _framerate = fps;
        setMaxFrameRate(_framerate);
        setScreenMaxFrameRate(sfps);

        if (externalFrame) {
            _open_video = true;
        }
        if (_open_video) {
            Log.d("", "InitOutPut ");
            if (_framerate > 0) {
                // For example, 12 fps gives 9000 / 12 = 750. testframe compares this step against
                // elapsed milliseconds multiplied by 90.
                _frameintv = 9000 / _framerate;
            }
            anylive.setopt(32, _width, _height, "");
            anylive.setopt(33, 1, _framerate, "");
            anylive.setopt(33, 4, _keyframes, "");
            anylive.setopt(33, 2, _vbitrate, "");
            anylive.setopt(33, 3, 0, _videoprof);
            anylive.setopt(33, 16, _hwencoding ? 1 : 0, "");
        }
        if (externalFrame) {
            return 0;
        }
        boolean needflush = false;
        if (w != tempSW || h != tempSH) {
            tempSW = w;
            tempSH = h;
            needflush = true;
            if (MainEncoder != null) {
                MainEncoder.stopCodec();
                MainEncoder = null;
            }
            if (MinEncoder != null) {
                MinEncoder.stopCodec();
                MinEncoder = null;
            }
        }
        _keyframes = gops;
        _width = w;
        _height = h;
        _vbitrate = bitrate;
        _framerate = fps;
        setMaxFrameRate(_framerate);
        if (_hwencoding) {
            if (_multitracks) {
                maintracks = 1;
            } else {
                maintracks = 0;
            }
            if (runmode == 0 && MainEncoder == null) {
                MainEncoder = new AvcEncoder(mctrl);
                MainEncoder.configure(_width, _height, _framerate, _vbitrate, _keyframes, this, maintracks);
                startOtherEncoder = true;
            }
        }
        if (_multitracks) {
            if (!_hwencoding) {
                minSoftEncoder = false;
            }
            if (minSoftEncoder) {
                // Small-stream width is the configured height times the aspect ratio, rounded up
                // to a multiple of 16, and the height is then derived from that width. For
                // example, 1280x720 with minHeight 180 gives 320 and 180, and 640x480 gives 240
                // and 180. In this branch the small stream goes to the native encoder at 15 fps
                // and 128000 bps.
                minWidth = ((minHeight * _width / _height + 15) / 16) * 16;
                minHeight = (int) (minWidth / ((float) _width / _height));
                anylive.setopt(32, minWidth, minHeight, "");
                anylive.setopt(33, 1, 15, "");
                anylive.setopt(33, 4, _keyframes, "");
                anylive.setopt(33, 2, 128000, "");
                anylive.setopt(33, 3, 0, _videoprof);
                anylive.setopt(33, 16, _hwencoding ? 1 : 0, "");
            } else {
                // Builds the hardware small-stream encoder with the same rounding as above, using
                // minfps and minbitrate, a key-frame value of 1 and track 0.
                if (runmode == 0 && MinEncoder == null) {
                    minWidth = ((minHeight * _width / _height + 15) / 16) * 16;
                    minHeight = (int) (minWidth / ((float) _width / _height));
                    scaleYUV = new byte[minWidth * minHeight * 3 / 2];
                    MinEncoder = new AvcEncoder(mctrl);
                    MinEncoder.configure(minWidth, minHeight, minfps, minbitrate, 1, this, 0);
                }
            }
        }
        if (needflush) {
            initEncoder_ = true;
        }
        return 0;
    }

    /**
     * A value of 0 sends the "filter" option for the track and any other value sends "picker".
     * Unlike the video variant, this method does not check mctrl.
     */
    public int SDKEnableRecvAudio(int audioOrVideo, int track, int EnableOrDisable) {
        if (EnableOrDisable == 0) {
            return anylive.setopt(6, track, 1, "filter");
        } else {
            return anylive.setopt(6, track, 1, "picker");
        }
    }

    public int SDKEnableRecvVideo(int audioOrVideo, int track, int EnableOrDisable) {
        if (mctrl == null) {
            return -1;
        }
        if (EnableOrDisable == 0) {
            return anylive.setopt(6, track, 2, "filter");
        } else {
            return anylive.setopt(6, track, 2, "picker");
        }
    }

    /**
     * Disabling first sends an extra capture option, and then the "Send.NoAudio" flag is sent on
     * track 1 with the given value.
     */
    public int SDKEnableSendAudio(int audioOrVideo, int track, int EnableOrDisable) {
        if (mctrl == null) {
            return -1;
        }
        if (EnableOrDisable == 0) {
            anylive.setopt(4, 9, 0, "");
        }
        return anylive.setopt(6, 1, EnableOrDisable, "Send.NoAudio");
    }

    public int SDKEnableSendVideo(int audioOrVideo, int track, int EnableOrDisable) {
        if (mctrl == null) {
            return -1;
        }
        return anylive.setopt(6, 1, EnableOrDisable, "Send.NoVideo");
    }

    public void SDKEncodeEvent(ErrListener mlistener) {
        errListener = mlistener;
    }

    /**
     * Stops and drops every encoder, including the extra tracks (cleared under the lock), and
     * clears the flags that gate frame input, so later camera frames are ignored until encoders
     * are set up again. It also turns off hardware encoding and the delay and bitrate settings,
     * and removes the room and local-frame callbacks.
     */
    public int SDKExitRoom(int roomid) {
        push = false;
        _open_audio = false;
        xSecond = 0;
        _xdelay = false;
        _hwencoding = false;
        startOtherEncoder = false;
        initEncoder_ = false;
        if (MainEncoder != null) {
            MainEncoder.stopCodec();
            MainEncoder = null;
        }
        if (MinEncoder != null) {
            MinEncoder.stopCodec();
            MinEncoder = null;
        }
        if (ScreenEncoder != null) {
            ScreenEncoder.stopCodec();
            ScreenEncoder = null;
        }

        synchronized (this) {
            int size = encoderList.size();
            for (int i = 0; i < size; i++) {
                AvcEncoder encoder = encoderList.get(i).encoder;
                if (encoder != null) {
                    encoder.stopCodec();
                }
            }
            encoderList.clear();
        }
        anylive.setopt(4, 0, 0, "");
        anylive.setopt(1, 0, 0, "");
        anylive.setopt(2, 0, 0, "");
        anylive.setopt(3, 0, 0, "");
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        MainEncoder = null;
        MinEncoder = null;
        ScreenEncoder = null;
        roomEvent = null;
        localVideoOnFrame = null;
        return 0;
    }

    public void SDKGetRecvStatus() {
        if (mctrl == null) {
            return;
        }
        anylive.getopt(4, 0, 0, "");
    }

    /**
     * Polls native upload counters and reports them to roomEvent as event 32 in a JSON string.
     * Speeds are divided by 1024, and loss values by 10000, so 250 becomes 0.025; negative loss
     * becomes -1.0. When delay goes from negative (recorded as netDelay -1) back to non-negative,
     * the labels are sent again. The same happens when the SEI counter equals 1, which is the
     * second poll after set_SEI_label_for_track reset it.
     */
    public void SDKGetUploadStatus() {
        if (mctrl == null) {
            return;
        }
        int value0 = anylive.getopt(3, 2, 0, "");
        int value1 = anylive.getopt(3, 2, 1, "");
        int delay = anylive.getopt(3, 17, 0, "");
        int status = anylive.getopt(3, 1, 0, "");
        int buffer = anylive.getopt(3, 5, 0, "");
        int overflow = anylive.getopt(3, 3, 0, "");
        int lossr = anylive.getopt(3, 18, 0, "");
        int lossc = anylive.getopt(3, 18, 1, "");
        if (delay < 0) {
            netDelay = -1;
        } else {
            if (netDelay == -1) {
                resendSeiLabels();
            }
            netDelay = 2;
        }
        if (SEI == 1) {
            resendSeiLabels();
        }
        SEI++;
        float r;
        if (lossr < 0) {
            r = -1.0f;
        } else {
            r = (float) lossr / 10000f;
        }
        float r1;
        if (lossc < 0) {
            r1 = -1.0f;
        } else {
            r1 = (float) lossc / 10000f;
        }
        String msm = "{\"uploadinfo\":" + "[{"
                + "\"loss_r\":" + r
                + ",\"loss_c\":" + r1
                + ",\"speed\":" + String.valueOf(value0 / 1024) + ","
                + "\"audio_speed\":" + String.valueOf(value1 / 1024) + ","
                + "\"delay\":" + String.valueOf(delay) + ","
                + "\"buffer\":" + String.valueOf(buffer) + ","
                + "\"status\":" + String.valueOf(status) + ","
                + "\"overflow\":" + String.valueOf(overflow)
                + "}]}";
        if (roomEvent != null) {
            roomEvent.VCS_RoomeVent_Callback(32, 0, 0, msm);
        }
    }

    /**
     * Initializes the native system if a controller exists, turns on all three stream switches and
     * creates both single-thread executors. Frames submitted before this call have no executor to
     * run on.
     */
    public int SDKInit() {
        if (mctrl != null) {
            anylive.initSystem();
        }
        for (int i = 0; i < 3; i++) {
            streamCtrl[i] = 1;
        }
        myfixedThreadPool = Executors.newSingleThreadExecutor();
        fixedThreadPool = Executors.newSingleThreadExecutor();
        return 0;
    }

    /**
     * Applies everything needed to join. It may read overrides from a config file under debugfile,
     * builds the hardware audio effect mask, sends the link id and the encoder mode, and sends the
     * audio options in a fixed order. It then sets push, applies the speaker state and, if
     * RECORD_AUDIO is granted, opens the microphone. The return value is the result of the final
     * app-audio option. When extSDK is 1, SDKJoniRoom2 handles the join instead.
     */
    public int SDKJoniRoom(int roomid, int cameraid) {
        if (mctrl == null) {
            return -1;
        }
        if (extSDK == 1) {
            return SDKJoniRoom2(roomid, cameraid);
        }
        if (fileIsExists(debugfile + "/config.db")) {
            IniParser reader = new IniParser(new File(debugfile + "/config"));
            maddr = reader.getGlobalValue("addr");
            mDeviceId = reader.getGlobalValue("deviceId");
            mlinkId = reader.getGlobalValue("linkId");
            macemode = reader.getGlobalValue("");
            AEC_MOD = reader.getGlobalValue("");
            Log.d("", "===:::" + debugfile + "/log.db");
        }
        if (mctrl != null) {
            anylive.misc(4099, 0, useDefaultAudio ? 1 : 0, "");
        }
        if (maddr != null && maddr.length() > 4) {
            anylive.setopt(128, 3, 0, maddr);
        }
        if (mDeviceId != null && mDeviceId.length() > 4) {
            anylive.setopt(128, 1, 0, mDeviceId);
        }
        //开启硬件音频回声消除等
        //aec
        boolean hwAec = AcousticEchoCanceler.isAvailable();
        anylive.printTrace("" + hwAec);
        // An unparsable macemode leaves value at 0, which keeps the echo-cancel bit eligible. For
        // example, with all three effects available and macemode "0" the mask is 0x07, and with
        // macemode "1" it is 0x06.
        int value = 0;
        try {
            value = Integer.parseInt(macemode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int mask = 0;
        if (value == 0 && hwAec) {
            mask = 0x01;
        }
        //NS
        boolean hwns = NoiseSuppressor.isAvailable();
        anylive.printTrace("" + hwns);
        if (hwns) {
            mask = mask | 0x02;
        }
        //agc
        boolean hwagc = AutomaticGainControl.isAvailable();
        anylive.printTrace("" + hwagc);
        if (hwagc) {
            mask = mask | 0x04;
        }
        audioEffectMask(mask);
        try {
            int acemod = Integer.parseInt(AEC_MOD);
            Log.d("", "ACEMODE:: " + acemod);
            if (acemod == 1) {
                _open_VOI = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A link id from the config file overrides cameraid. mlinkId is then overwritten with
        // cameraid, which later calls such as SDKprobe and my_event read.
        if (mlinkId != null && !mlinkId.trim().equals("")) {
            anylive.setopt(128, 5, Integer.parseInt(mlinkId), "");
        } else {
            anylive.setopt(128, 5, cameraid, "");
        }
        mlinkId = String.valueOf(cameraid);
        // Encoder mode sent to native code: hardware with multiple tracks sends 1 when the small
        // stream is native and 2 otherwise, hardware with a single track sends 2, and software
        // sends 0.
        if (_hwencoding) { //硬编
            if (_multitracks) {
                anylive.setopt(2, 1, minSoftEncoder ? 1 : 2, "");
            } else {
                anylive.setopt(2, 1, 2, "");
            }
        } else {
            anylive.setopt(2, 1, 0, "");
        }
        int mvalue;
        if (_open_audio) {
            //设置默认播放采样率
            anylive.setopt(34, 6, playSpl, "");
            anylive.setopt(34, 1, _samplerate, "");
            anylive.setopt(34, 2, _channels, "");
            anylive.setopt(34, 3, _abitrate, "");
            anylive.setopt(34, 4, _astreamtype, "");
            // With software audio processing, the values sent depend on distortionMonitor and
            // denLevel; otherwise the hardware effect mask is sent.
            if (softAEC) {
                anylive.setopt(34, 8, 2, "");
                if (distortionMonitor) {
                    anylive.setopt(34, 8, 1, "");
                }
                if (denLevel == 1) {
                    anylive.setopt(34, 8, 0, "");
                } else {
                    anylive.setopt(34, 8, 1, "");
                }
            } else {
                anylive.setopt(34, 8, _audioEffectMask, "");
            }
            anylive.setopt(34, 8, _audio_CTL ? 1 : 0, "");
            if (_open_AGC) {
                anylive.setopt(34, 8, AGC_, "");
            }
            if (_open_AEC) {
                if (softAEC) {
                    anylive.setopt(34, 8, AEC_, "");
                    anylive.setopt(34, 8, 4, "");
                    anylive.setopt(34, 8, 1, "");
                    anylive.setopt(34, 8, 1, "");
                } else {
                    anylive.setopt(34, 8, AEC_, "");
                }
            }
            if (_open_DEN) {
                if (RNNO == 0) {
                    anylive.setopt(34, 8, 1, "");
                } else {
                    anylive.setopt(34, 8, 2, "");
                }

            }
            if (_open_VAD) {
                anylive.setopt(34, 8, 9595, "");
            }
            anylive.setopt(34, 8, 1, "");
            if (_open_SFT) {
                anylive.setopt(34, 8, 1, "");
            }
            anylive.setopt(34, 8, _open_REV ? 1 : 0, "");
            anylive.setopt(34, 8, _open_VOI ? 1 : 0, "");
            anylive.setopt(1, 1, 0, "");
            mvalue = anylive.setopt(34, 16, _app_audio ? 1 : 0, "");
        } else {
            anylive.setopt(34, 3, 0, "");
            anylive.setopt(34, 8, _open_REV ? 1 : 0, "");
            anylive.setopt(34, 8, _open_VOI ? 1 : 0, "");
            mvalue = anylive.setopt(34, 16, _app_audio ? 1 : 0, "");
        }
        if (_open_PHO) {
            anylive.setopt(34, 8, 1, "");
        }
        anylive.setopt(34, 8, 1, "RES");
        anylive.setopt(34, 8, 1, "HOW");
        anylive.setopt(34, 8, 0, "");
        anylive.setopt(34, 8, 1, "");
        anylive.setopt(33, 16, _hwdecoding ? 1 : 0, "");
        anylive.setopt(49, 6, 256, "");
        anylive.setopt(3, 1, 3, "");
        anylive.setopt(6, 1, xSecond, "xbitrate");
        anylive.setopt(6, 1, _xdelay ? 1 : 0, "xdelay");
        anylive.setopt(6, 1, 1, "thdtimer");
        if (_multitracks) {
            MCUDefaultTrack(2);
        } else {
            MCUDefaultTrack(1);
        }
        anylive.setopt(4, 2, 0, "");
        anylive.setopt(5, 1, 0, "");
        push = true;
        setSpeakerOn(speakerOn);
        if (useDefaultAudio && autoOpenAudio) {
            try {
                int status = ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO);
                if (status == PackageManager.PERMISSION_GRANTED) {
                    Log.d("", "");
                    anylive.setopt(4, 9, 0, "");
                }
            } catch (Exception e) {
                Log.e("Recorder error", "Failed to initialize recorder");
            }
        }
        // With a native audio helper, a timer task is scheduled 1500 ms after joining.
        if (myAudioMangerHelper != null) {
            ControllerTimerTask mc = new ControllerTimerTask(this);
            new Timer().schedule(mc, 1500);
        }
        return mvalue;
    }

    /**
     * Same join sequence as SDKJoniRoom, except that it omits the two upload-state options that
     * SDKJoniRoom sends, and it schedules ControllerTimerTaskAlt instead of ControllerTimerTask.
     */
    public int SDKJoniRoom2(int roomid, int cameraid) {
        if (mctrl == null) {
            return -1;
        }
        if (fileIsExists(debugfile + "/config.db")) {
            IniParser reader = new IniParser(new File(debugfile + "/config"));
            maddr = reader.getGlobalValue("addr");
            mDeviceId = reader.getGlobalValue("deviceId");
            mlinkId = reader.getGlobalValue("linkId");
            macemode = reader.getGlobalValue("");
            AEC_MOD = reader.getGlobalValue("");
            Log.d("", "===:::" + debugfile + "/log.db");
        }
        if (mctrl != null) {
            anylive.misc(4099, 0, useDefaultAudio ? 1 : 0, "");
        }
        if (maddr != null && maddr.length() > 4) {
            anylive.setopt(128, 3, 0, maddr);
        }
        if (mDeviceId != null && mDeviceId.length() > 4) {
            anylive.setopt(128, 1, 0, mDeviceId);
        }
        //开启硬件音频回声消除等
        //aec
        boolean hwAec = AcousticEchoCanceler.isAvailable();
        anylive.printTrace("" + hwAec);
        int value = 0;
        try {
            value = Integer.parseInt(macemode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int mask = 0;
        if (value == 0 && hwAec) {
            mask = 0x01;
        }
        //NS
        boolean hwns = NoiseSuppressor.isAvailable();
        anylive.printTrace("" + hwns);
        if (hwns) {
            mask = mask | 0x02;
        }
        //agc
        boolean hwagc = AutomaticGainControl.isAvailable();
        anylive.printTrace("" + hwagc);
        if (hwagc) {
            mask = mask | 0x04;
        }
        audioEffectMask(mask);
        try {
            int acemod = Integer.parseInt(AEC_MOD);
            Log.d("", "ACEMODE:: " + acemod);
            if (acemod == 1) {
                _open_VOI = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mlinkId != null && !mlinkId.trim().equals("")) {
            anylive.setopt(128, 5, Integer.parseInt(mlinkId), "");
        } else {
            anylive.setopt(128, 5, cameraid, "");
        }
        mlinkId = String.valueOf(cameraid);
        if (_hwencoding) { //硬编
            if (_multitracks) {
                anylive.setopt(2, 1, minSoftEncoder ? 1 : 2, "");
            } else {
                anylive.setopt(2, 1, 2, "");
            }
        } else {
            anylive.setopt(2, 1, 0, "");
        }
        int mvalue;
        if (_open_audio) {
            anylive.setopt(34, 6, playSpl, "");
            anylive.setopt(34, 1, _samplerate, "");
            anylive.setopt(34, 2, _channels, "");
            anylive.setopt(34, 3, _abitrate, "");
            anylive.setopt(34, 4, _astreamtype, "");
            if (softAEC) {
                anylive.setopt(34, 8, 2, "");
                if (distortionMonitor) {
                    anylive.setopt(34, 8, 1, "");
                }
                if (denLevel == 1) {
                    anylive.setopt(34, 8, 0, "");
                } else {
                    anylive.setopt(34, 8, 1, "");
                }
            } else {
                anylive.setopt(34, 8, _audioEffectMask, "");
            }
            anylive.setopt(34, 8, _audio_CTL ? 1 : 0, "");
            if (_open_AGC) {
                anylive.setopt(34, 8, AGC_, "");
            }
            if (_open_AEC) {
                if (softAEC) {
                    anylive.setopt(34, 8, AEC_, "");
                    anylive.setopt(34, 8, 4, "");
                    anylive.setopt(34, 8, 1, "");
                    anylive.setopt(34, 8, 1, "");
                } else {
                    anylive.setopt(34, 8, AEC_, "");
                }
            }
            if (_open_DEN) {
                if (RNNO == 0) {
                    anylive.setopt(34, 8, 1, "");
                } else {
                    anylive.setopt(34, 8, 2, "");
                }
            }
            if (_open_VAD) {
                anylive.setopt(34, 8, 9595, "");
            }
            anylive.setopt(34, 8, 1, "");
            if (_open_SFT) {
                anylive.setopt(34, 8, 1, "");
            }
            anylive.setopt(34, 8, _open_REV ? 1 : 0, "");
            anylive.setopt(34, 8, _open_VOI ? 1 : 0, "");
            anylive.setopt(1, 1, 0, "");
            mvalue = anylive.setopt(34, 16, _app_audio ? 1 : 0, "");
        } else {
            anylive.setopt(34, 3, 0, "");
            anylive.setopt(34, 8, _open_REV ? 1 : 0, "");
            anylive.setopt(34, 8, _open_VOI ? 1 : 0, "");
            mvalue = anylive.setopt(34, 16, _app_audio ? 1 : 0, "");
        }
        if (_open_PHO) {
            anylive.setopt(34, 8, 1, "");
        }
        anylive.setopt(34, 8, 1, "RES");
        anylive.setopt(34, 8, 1, "HOW");
        anylive.setopt(34, 8, 0, "");
        anylive.setopt(34, 8, 1, "");
        anylive.setopt(33, 16, _hwdecoding ? 1 : 0, "");
        anylive.setopt(49, 6, 256, "");
        anylive.setopt(6, 1, xSecond, "xbitrate");
        anylive.setopt(6, 1, _xdelay ? 1 : 0, "xdelay");
        anylive.setopt(6, 1, 1, "thdtimer");
        if (_multitracks) {
            MCUDefaultTrack(2);
        } else {
            MCUDefaultTrack(1);
        }
        anylive.setopt(4, 2, 0, "");
        push = true;
        setSpeakerOn(speakerOn);
        if (useDefaultAudio && autoOpenAudio) {
            try {
                int status = ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO);
                if (status == PackageManager.PERMISSION_GRANTED) {
                    Log.d("", "");
                    anylive.setopt(4, 9, 0, "");
                }
            } catch (Exception e) {
                Log.e("Recorder error", "Failed to initialize recorder");
            }
        }
        if (myAudioMangerHelper != null) {
            ControllerTimerTaskAlt mc = new ControllerTimerTaskAlt(this);
            new Timer().schedule(mc, 1500);
        }
        return mvalue;
    }

    /**
     * Records whether the small stream should use the native encoder, then only writes the
     * device's AVC encoder names to the native trace, with separate formats for TV and other
     * devices.
     */
    public void SDKMinEncoderSoft(boolean v) {
        minSoftEncoder = v;
        UiModeManager uiManager = (UiModeManager) mContext.getSystemService(Context.UI_MODE_SERVICE);
        if (uiManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            final int numCodecs = MediaCodecList.getCodecCount();
            for (int i = 0; i < numCodecs; i++) {
                final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                if (!codecInfo.isEncoder()) {
                    continue;
                }
                for (String type : codecInfo.getSupportedTypes()) {
                    if (type.equalsIgnoreCase("video/avc")) {
                        trackPrintf("TV support encoder::" + codecInfo.getName());
                        codecInfo.getName().contains("OMX.google.h264");
                    }
                    trackPrintf(" ]");
                }
            }
        } else {
            final int numCodecs = MediaCodecList.getCodecCount();
            trackPrintf("phone support encoder::[ ");
            for (int i = 0; i < numCodecs; i++) {
                final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                if (!codecInfo.isEncoder()) {
                    continue;
                }
                for (String type : codecInfo.getSupportedTypes()) {
                    if (type.equalsIgnoreCase("video/avc")) {
                        trackPrintf("    " + codecInfo.getName());
                    }
                }
            }
            trackPrintf(" ]");
        }
    }

    public int SDKSendMessage(int t, int l, String msg) {
        if (mctrl == null) {
            return -1;
        }
        return anylive.setopt(8, 0, 0, msg);
    }

    public int SDKSendPause(int pause) {
        if (mctrl != null) {
            return anylive.setopt(6, 1, pause, "Send.Pause");
        }
        return -1;
    }

    public void SDKSetAudioRecordCallback(AudioRecordOnFrame mRecOnFrame) {
        if (mctrl != null) {
            mctrl.setRecordAudioOnFrame(mRecOnFrame);
            int m_mask1 = mRecOnFrame != null ? 1 : 0;
            int m_mask2 = mRecOnFrame != null ? 1 : 0;
            anylive.misc(4097, m_mask1, m_mask2, "");
        }
    }

    /**
     * A positive delay turns echo cancellation on; the delay is stored in AEC_ and sent at the
     * next join.
     */
    public int SDKSetOutputAec(int enable, int delay) {
        openAEC(delay > 0);
        AEC_ = delay;
        return 0;
    }

    /**
     * A positive level turns gain control on and is stored in AGC_ for the next join.
     */
    public int SDKSetOutputAgc(int enable, int level) {
        openAGC(level > 0);
        AGC_ = level;
        return 0;
    }

    public int SDKSetPicDataCb(int type, IVCSCB picdataCb, Context context) {
        if (mctrl == null) {
            return -1;
        }
        mctrl.setdataCb(picdataCb);
        return 0;
    }

    /**
     * Stores the room callback and registers mHandler and this instance with native code, so that
     * native events reach my_event.
     */
    public int SDKSetRoomEvent(int type, IVCSCB roomCb, Context context) {
        if (mctrl == null) {
            return -1;
        }
        roomEvent = roomCb;
        //jni调用java 系统响应
        mctrl.setEventCb(mHandler, this);
        return 0;
    }

    public int SDKSetRoomOutput(int type, int ereaser) {
        if (mctrl == null) {
            return -1;
        }
        return anylive.setRoomOutput(ereaser, type);
    }

    //音频丢包策略
    public int SDKSetRoomPlc(int type, int level) {
        if (mctrl == null) {
            return -1;
        }
        anylive.setopt(49, 6, 256, "");
        switch (level) {
            case 0:
                anylive.setopt(48, 1, 0, "");
                anylive.setopt(48, 4, 0, "");
                anylive.setopt(48, 5, 0, "");
                break;
            case 1:
                anylive.setopt(48, 1, 300, "");
                anylive.setopt(48, 4, 3, "");
                anylive.setopt(48, 5, 3, "");
                break;
            default:
                if (level > 2) {
                    anylive.setopt(48, 1, 520, "");
                    anylive.setopt(48, 4, 7, "");
                    anylive.setopt(48, 5, 3, "");
                } else {
                    anylive.setopt(48, 1, 260, "");
                    anylive.setopt(48, 4, 3, "");
                    anylive.setopt(48, 5, 3, "");
                }
                break;
        }
        return 0;
    }

    /**
     * Stored in xSecond as well, so the level is sent again at join and at startUpload.
     */
    public int SDKSetRoomXBitrate(int type, int level) {
        if (mctrl == null) {
            return -1;
        }
        xSecond = level;
        return anylive.setopt(6, 1, level, "xbitrate");
    }

    public int SDKSteOutputDen(int power, int level) {
        openDEN(level > 0);
        return 0;
    }

    public int SDKStopSendAudioAndVideo(int timestamp) {
        return anylive.setopt(6, 0, timestamp, "Send.Pause");
    }

    /**
     * The sync bit is ORed with the track to sync to; for example, synctrack 3 is sent as 4096 | 3
     * = 4099 on the given track.
     */
    public void SDKSynctrack(int synctrack, int track) {
        anylive.setopt(6, track, PICKER_TRACKMASK_SYNC | synctrack, "track2");
        Log.d("", "java set sync track " + track + " " + synctrack);
    }

    public void SDKUserSoftEncoder(boolean v) {
        _hwencoding = !v;
    }

    public void SDK_DefaultPlayAndRecord(boolean v) {
        useDefaultAudio = v;
        if (mctrl != null) {
            anylive.misc(4099, 0, v ? 1 : 0, "");
        }
    }

    /**
     * Passes externally captured audio to native input; the length argument is the array length,
     * while audiolen is passed separately.
     */
    public void SDK_Ext_Push_Audio(long pts, long duration, int audiolen, byte[] audodata) {
        if (mctrl != null && audodata != null) {
            anylive.inputaudio(audiolen, pts, duration, audodata.length, audodata);
        }
    }

    public void SDK_RequestIDR4Screen() {
        if (ScreenEncoder != null) {
            ScreenEncoder.requestIdr();
        }
    }

    public void SDK_SetProjectionGOP(int gop) {
        sgops = gop;
    }

    public void SDK_Set_RemoteAudioCallback(boolean isOpen, IRemoteAudio mainAudio) {
        if (mctrl != null) {
            anylive.misc(4100, 0, isOpen ? 1 : 0, "");
            mctrl.setRemoteAudioCallback(isOpen, mainAudio);
        }
    }

    /**
     * Updates the running screen encoder and the screen drop interval. The stored sbitrate and
     * sfps are not changed, so a rebuilt screen encoder returns to them.
     */
    public void SDK_UpdateSEncParams(int fps, int bitrate) {
        if (ScreenEncoder != null) {
            ScreenEncoder.setBitrate(bitrate, fps);
        }
        setScreenMaxFrameRate(fps);
    }

    public void SDK_external(boolean external_frame) {
        externalFrame = external_frame;
    }

    public void SDK_mytest() {
        stoptest = true;
    }

    /**
     * Encoded frames are accepted only in external-frame mode, where they take the same route as
     * encoder output.
     */
    public void SDK_push_encode_frame(long pts, int track, byte[] yuv) {
        if (externalFrame) {
            pushFrame(pts, track, yuv, false);
        }
    }

    /**
     * Label setter for external-frame mode; in other modes it does nothing. Tracks 0 and 1 get
     * camera labels and any other track gets screen labels, and unknown angles keep DefaultLable.
     * The listener is told and the label is sent only when a controller exists.
     */
    public void SDK_set_SEI_lable_for_track(int track, int angle) {
        if (externalFrame) {
            int label = DefaultLable;
            if (track == 0 || track == 1) {
                switch (angle) {
                    case 0:
                        label = VCS_EVENT_TYPE.VIDEO_CAMERA_0;
                        break;
                    case 90:
                        label = VCS_EVENT_TYPE.VIDEO_CAMERA_90;
                        break;
                    case 180:
                        label = VCS_EVENT_TYPE.VIDEO_CAMERA_180;
                        break;
                    case 270:
                        label = VCS_EVENT_TYPE.VIDEO_CAMERA_270;
                        break;
                    default:
                        break;
                }
            } else { //screen
                switch (angle) {
                    case 0:
                        label = VCS_EVENT_TYPE.VIDEO_SCREEN_0;
                        break;
                    case 90:
                        label = VCS_EVENT_TYPE.VIDEO_SCREEN_90;
                        break;
                    case 180:
                        label = VCS_EVENT_TYPE.VIDEO_SCREEN_180;
                        break;
                    case 270:
                        label = VCS_EVENT_TYPE.VIDEO_SCREEN_270;
                        break;
                    default:
                        break;
                }
            }
            if (mctrl != null) {
                if (videoOrientationInfo != null) {
                    videoOrientationInfo.OnVideoOrientationInfo(track, label);
                }
                anylive.setopt(6, track, label, "");
            }
        }
    }

    //压缩
    public byte[] SDKacompressYUV(byte[] yuvdata, int width, int height, int w, int h, int offset, int type, boolean addnoise, boolean filling) {
        if (tempW != w || tempH != h) {
            tempW = w;
            tempH = h;
            resultYuv = null;
            resultYuv = new byte[tempW * tempH * 3 / 2];
        }
        int oldSize = width * height * 3 / 2;
        if (yuvdata.length > oldSize) {
            return null;
        }
        if (mctrl != null) {
            if (filling) {
                mctrl.portraitcropYUV(yuvdata, resultYuv, width, height, w, h, offset, type, addnoise);
            } else {
                mctrl.compressYUV(yuvdata, resultYuv, width, height, w, h, offset, type, addnoise);
            }
            return resultYuv;
        }
        return null;
    }

    // 创建伪YUVframe
    public byte[] SDKacompressYUV2(byte[] yuvdata, int width, int height, int w, int h, int offset, boolean addnoise) {
        if (tempW != w || tempH != h) {
            tempW = w;
            tempH = h;
            resultYuv = null;
            resultYuv = new byte[tempW * tempH * 3 / 2];
        }
        int oldSize = width * height * 3 / 2;
        if (yuvdata.length > oldSize) {
            return null;
        }
        if (mctrl != null) {
            mctrl.compressYUV2(yuvdata, resultYuv, width, height, w, h, offset, addnoise);
            return resultYuv;
        }
        return null;
    }

    public void SDKfilter(int EnableOrDisable, int track) {
        anylive.setopt(6, track, EnableOrDisable, "filter");
    }

    public void SDKgetClientFrame() {
        if (mctrl == null) {
            return;
        }
        mctrl.getFrame();
    }

    public int SDKgetCurrentDecodec() {
        if (mctrl != null) {
            int value = anylive.getcurrentDecoder();
            Log.d("", "code::" + value);
            return value;
        }
        return -1;
    }

    /**
     * Returns 0 rather than -1 when there is no controller.
     */
    public int SDKgetSupportHw() {
        if (mctrl != null) {
            return anylive.getSupportHwDecodec();
        }
        return 0;
    }

    public void SDKkickout(int track) {
        anylive.setopt(6, track, 0, "kickout");
    }

    public void SDKmultitracks(boolean v) {
        _multitracks = v;
    }

    public void SDKopenLocalAudioFrame(boolean open) {
        if (mctrl != null) {
            int masks = open ? 1 : 0;
            anylive.setopt(128, 4096, masks, "");
        }
    }

    /**
     * Sets the denoise flag from c, not the VAD flag, then with a controller sends a fixed option
     * followed by c.
     */
    public int SDKopenVad(int enable, int c) {
        openDEN(c > 0);
        if (mctrl != null) {
            anylive.setopt(34, 8, 1, "");
            return anylive.setopt(34, 8, c, "");
        }
        return 0;
    }

    public void SDKopenVoiceExci(boolean open) {
        if (mctrl != null) {
            int masks = open ? 1 : 0;
            anylive.setopt(128, 7, masks, "");
        }
    }

    public void SDKpicker(int enable, int track) {
        anylive.setopt(6, track, enable, "picker");
    }

    /**
     * Sends the address, device id and link id again, then a probe message such as
     * "probe=800:1280:720". Setting protest makes pushFrame discard encoder output until my_event
     * clears it.
     */
    public int SDKprobe(int maxKps, int maxWidth, int maxHeight, int ID) {
        if (mctrl != null) {
            String msg = "probe=" + maxKps + ":" + maxWidth + ":" + maxHeight;
            Log.d("", "probe:: " + msg);
            protest = 1;
            if (maddr != null && maddr.length() > 4) {
                anylive.setopt(128, 3, 0, maddr);
            }
            if (mDeviceId != null && mDeviceId.length() > 4) {
                anylive.setopt(128, 1, 0, mDeviceId);
            }
            if (mlinkId != null && !mlinkId.toString().trim().equals("")) {
                anylive.setopt(128, 5, Integer.parseInt(mlinkId), "");
            } else {
                anylive.setopt(128, 5, ID, "");
            }
            anylive.setopt(3, 1, 0, "");
            anylive.setopt(6, 0, 0, msg);
            return 1;
        }
        return -1;
    }

    /**
     * Raw screen input that bypasses ScreenEncoder. It is accepted only while pushing and while
     * the screen switch (index 2) is on.
     */
    public void SDKpushScreenFrame(long nanocap, int mirror, byte[] yuv) {
        if (yuv == null || yuv.length == 0) {
            return;
        }
        if (!push) {
            return;
        }
        if (streamCtrl[2] != 1) {
            return;
        }
        anylive.input(18, nanocap, mirror, yuv.length, yuv);
    }

    public void SDKreleaseOSD() {
        if (mctrl != null) {
            anylive.releaseOsd();
        }
    }

    public void SDKsaveStreamForTest(int loss, int min, int max) {
        anylive.misc(20, 0, loss, "");
        anylive.misc(21, 0, min, "");
        anylive.misc(22, 0, max, "");
        anylive.setopt(128, 16, loss, "");
    }

    /**
     * Counts AVC encoder entries, once for each matching supported type. On TV devices, names
     * containing the software encoder's name are not counted.
     */
    public int SDKselectEnCodec() {
        int count = 0;
        UiModeManager uiManager = (UiModeManager) mContext.getSystemService(Context.UI_MODE_SERVICE);
        if (uiManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            final int numCodecs = MediaCodecList.getCodecCount();
            for (int i = 0; i < numCodecs; i++) {
                final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                if (!codecInfo.isEncoder()) {
                    continue;
                }
                for (String type : codecInfo.getSupportedTypes()) {
                    if (type.equalsIgnoreCase("video/avc")) {
                        //不计入软件编码器
                        if (!codecInfo.getName().contains("OMX.google.h264")) {
                            count += 1;
                        }
                    }
                }
            }
        } else {
            final int numCodecs = MediaCodecList.getCodecCount();
            for (int i = 0; i < numCodecs; i++) {
                final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                if (!codecInfo.isEncoder()) {
                    continue;
                }
                for (String type : codecInfo.getSupportedTypes()) {
                    if (type.equalsIgnoreCase("video/avc")) {
                        count += 1;
                    }
                }
            }
        }
        return count;
    }

    public void SDKsetAudioChannels(int c) {
        _channels = c;
    }

    public int SDKsetAudioEncodeType(int strem) {
        _astreamtype = strem;
        return strem;
    }

    public void SDKsetAudioSamplerate(int spl) {
        _samplerate = spl;
    }

    public void SDKsetDebugLog(String message) {
        anylive.misc(2, 0, 0, message);
        anylive.misc(3, 0, 1, "");
        anylive.misc(2, 0, 0, message);
    }

    public void SDKsetDefaultTrack(int track) {
        if (mctrl != null) {
            anylive.setopt(6, 1, track, "deftrack.init");
        }
    }

    /**
     * Rebuilds the extra-track encoder list under the lock; only the first config entry is used,
     * and without multiple tracks nothing changes. The height is rounded up to a multiple of 16
     * and the width is taken from the main aspect ratio: with 1280x720 and height 360 this gives
     * 640x368 and a 353280-byte buffer. The new encoder is started only by the next init pass in
     * encodeCameraFrame.
     */
    public void SDKsetEncoderConfig(List<UploadUserBean> config) {
        synchronized (this) {
            if (!_multitracks) {
                return;
            }
            int size = config.size();
            int listsize = encoderList.size();
            for (int i = 0; i < listsize; i++) {
                AvcEncoder encoder = encoderList.get(i).encoder;
                if (encoder != null) {
                    encoder.stopCodec();
                }
            }
            encoderList.clear();
            if (size > 0) {
                UploadUserBean mUploadBean = config.get(0);
                EncoderTrack mTrack = new EncoderTrack();
                mTrack.track = mUploadBean.getTrack();
                mTrack.fps = mUploadBean.getFps();
                mTrack.height = mUploadBean.getHeight();
                int width = ((mUploadBean.getHeight() * _width / _height + 15) / 16) * 16;
                int height = ((mUploadBean.getHeight() + 15) / 16) * 16;
                mTrack.width = width;
                mTrack.height = height;

                mTrack.autoXbit = mUploadBean.isAutoxbit();
                mTrack.bit = mUploadBean.getBit();
                mTrack.halfBit = mUploadBean.getHalfBit();
                mTrack.quarterBit = mUploadBean.getQuarterBit();
                mUploadBean.getKeyframe();
                mTrack.yuvBuffer = new byte[width * height * 3 / 2];
                AvcEncoder encoder = new AvcEncoder(mctrl);
                encoder.configure(width, height, mUploadBean.getFps(), mUploadBean.getBit(), mUploadBean.getKeyframe(), this, mUploadBean.getTrack());
                mTrack.encoder = encoder;
                encoderList.add(mTrack);
            }
        }
    }

    public int SDKsetLocalVideoOnFrame(LocalVideoOnFrame lm) {
        localVideoOnFrame = lm;
        return 0;
    }

    //小流高度，码率，帧率
    public void SDKsetMinStreamInfo(int h, int bit, int fps) {
        minHeight = h;
        minbitrate = bit;
        this.minfps = fps;
        if (bit >= 128000) {
            minXbit = true;
        }
    }

    public void SDKsetSoftEncoderLevel(int level) {
        if (mctrl != null) {
            anylive.setopt(33, 5, level, "");
        }
    }

    public void SDKsetUploadType(String type) {
        uploadType = "";
    }

    public void SDKsetVolumePlayer(int v) {
        if (mctrl != null) {
            anylive.setVolumePlayer(v);
        }
    }

    /**
     * Changes the bitrate of the first encoder whose track matches and keeps that encoder's frame
     * rate. Unmatched tracks are ignored.
     */
    public void SDKsetXbitate(int track, int xbit) {
        synchronized (this) {
            int size = encoderList.size();
            for (int i = 0; i < size; i++) {
                EncoderTrack et = encoderList.get(i);
                if (et.track == track) {
                    AvcEncoder encoder = et.encoder;
                    if (encoder != null) {
                        encoder.setBitrate(xbit, encoder.fps);
                    }
                    return;
                }
            }
        }
    }

    public void SDKsetsavePath(String path) {
        anylive.misc(2, 0, 0, path);
    }

    public void SDKtrack(int EnableOrDisable, int track) {
        anylive.setopt(6, track, EnableOrDisable, "track");
        Log.d("", "java set track " + track + " " + EnableOrDisable);
    }

    /**
     * Does nothing until more than 10 camera frames have been pushed. With a single track,
     * bigStream is copied into closeBigStream; with multiple tracks, that happens only when
     * smallStream is 1.
     */
    public void SDKtrack_upload(int bigStream, int smallStream) {
        if (firstFrame > 10) {
            if (_multitracks) {
                switch (smallStream) {
                    case 0:
                        break;
                    case 1:
                        closeBigStream = bigStream;
                        break;
                    default:
                        synchronized (this) {
                            int size = encoderList.size();
                            for (int i = 0; i < size; i++) {
                                EncoderTrack et = encoderList.get(i);
                                if (et.track == smallStream) {
                                    break;
                                }
                            }
                        }
                        break;
                }
            } else {
                closeBigStream = bigStream;
            }
        }
    }

    /**
     * A positive v sets the SFT flag, and with a controller v is sent as an audio option.
     */
    public void SDKuseFIH(int v) {
        openSFT(v > 0);
        if (mctrl != null) {
            anylive.setopt(34, 8, v, "");
            anylive.setopt(34, 8, v, "");
        }
    }

    /**
     * With a controller, the setting is applied at once; otherwise it is stored for the join
     * options.
     */
    public int SDKuseHwDecoder(boolean enable) {
        if (mctrl != null) {
            return anylive.useHwDecoder(enable);
        }
        _hwdecoding = enable;
        return 0;
    }

    public void SDKxDelay(boolean enable) {
        _xdelay = enable;
        if (mctrl != null) {
            anylive.setopt(6, 1, enable ? 1 : 0, "xdelay");
        }
    }

    /**
     * Screen frame throttle in microseconds. For example, at 15 fps the interval is 66666. A first
     * frame at 0 sets the target to 66666. A frame at 33333 is below 66666 - 2000, so it is
     * dropped. A frame at 66000 is kept and moves the target forward by whole intervals, to
     * 133332. Without a positive interval every frame is kept.
     */
    public boolean S_shouldDrop(long nanoCap) {
        //设置帧率,不设置不会有下一步，丢帧逻辑失效
        if (S_mMinIntervalUs <= 0) {
            return false;
        }
        if (S_mDesiredMinTimeUs < 0) {
            S_mDesiredMinTimeUs = nanoCap + S_mMinIntervalUs;
            return false;
        } else if (nanoCap < S_mDesiredMinTimeUs - S_kMaxJitterUs) {
            return true;
        }
        S_mDesiredMinTimeUs += (((nanoCap - S_mDesiredMinTimeUs + S_kMaxJitterUs) / S_mMinIntervalUs) + 1)
                * S_mMinIntervalUs;
        return false;
    }

    /**
     * Reads bits 0 to 2 of num into streamCtrl[0..2]. For example, 5 (binary 101) gives [1, 0, 1]
     * and 1 gives [1, 0, 0]. Values outside 0 to 7 leave the switches unchanged, and the current
     * state is logged in every case.
     */
    public void SendVideoStream(int num) {
        if (num >= 0 && num <= 7) {
            int index = 0;
            while (index < 2) {
                int tmp = num % 2;
                num /= 2;
                streamCtrl[index] = tmp;
                if (num < 2) {
                    streamCtrl[index + 1] = num;
                }
                index++;
            }
        }
        for (int i = 0; i < 3; i++) {
            Log.d("", "send stream status::" + streamCtrl[i]);
        }
    }

    public void SetAudioPriority(boolean priority_enable, int source_id) {
        if (mctrl == null) {
            return;
        }
        if (priority_enable)
            anylive.setopt(6, source_id, 1000, "audio.prio");
        else
            anylive.setopt(6, source_id, 0, "audio.prio");
    }

    /**
     * Asks the audio helper to switch route by posting message 7000 with the mode as a string.
     * Nothing is posted while a headset is reported.
     */
    public void SwitchRouter2(int mode) {
        if (myAudioMangerHelper != null) {
            Log.d("", "change tye:" + mode + " " + myAudioMangerHelper.headsetOn);
            if (!myAudioMangerHelper.headsetOn) {
                Message msgs = new Message();
                msgs.what = 7000;
                Bundle bd = new Bundle();
                bd.putString("type", "" + mode);
                msgs.setData(bd);
                myAudioMangerHelper.handler.sendMessage(msgs);
            }
        }
    }

    //初始化
    public void VcsBridgeUtilInit(Context context, boolean userNative) {
        mctrl = new anylive();
        closeBigStream = 0;
        mDesiredMinTimeUs = -1;
        mMinIntervalUs = 0;
        mContext = context;
        myaudiocheck = 0;
        runmode = 0;
        S_mDesiredMinTimeUs = -1;
        S_mMinIntervalUs = 0;
        if (userNative) {
            if (myAudioMangerHelper == null) {
                myAudioMangerHelper = new AudioRouteManager(context, telePhoneStatus);
                myAudioMangerHelper.logger = testlog;
            }
        } else {
            audioOK = true;
        }
    }

    /**
     * Converts the default display's rotation constant into degrees; anything unrecognised, or a
     * missing display service or display, gives 0.
     */
    public final int getDisplayRotation() {
        int angle = 0;
        DisplayManager dm = (DisplayManager) mContext.getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
        if (dm != null) {
            Display defaultDisplay = dm.getDisplay(0);
            if (defaultDisplay != null) {
                int rotation = defaultDisplay.getRotation();
                switch (rotation) {
                    case Surface.ROTATION_90:
                        angle = 90;
                        break;
                    case Surface.ROTATION_180:
                        angle = 180;
                        break;
                    case Surface.ROTATION_270:
                        angle = 270;
                }
            }
        }
        return angle;
    }

    public void appAudio(boolean appaudio) {
        _app_audio = appaudio;
    }

    public void audio_CTL(boolean open_ctl) {
        _audio_CTL = open_ctl;
    }

    /**
     * Sends the saved screen and camera labels again, with the camera label going to both tracks
     * when multiple tracks are used. The camera encoders are asked for a key frame only if one is
     * due.
     */
    public final void resendSeiLabels() {
        if (EnScreenOrg != 0) {
            set_SEI_label(2, EnScreenOrg);
        }
        if (VideoPushOrg != 0) {
            if (_multitracks) {
                set_SEI_label(0, VideoPushOrg);
                set_SEI_label(1, VideoPushOrg);
            } else {
                set_SEI_label(0, VideoPushOrg);
            }
            if (MainEncoder != null) {
                MainEncoder.requestIdrIfDue();
            }
            if (MinEncoder != null) {
                MinEncoder.requestIdrIfDue();
            }
        }
    }

    public int closeSDKTrace() {
        if (mctrl != null) {
            anylive.closeTrace();
        }
        return 0;
    }

    /**
     * Stops the screen encoder. Zeroing sw makes the next ProcessScreenFrame build a new one.
     */
    public void closeScreenEncoder() {
        if (ScreenEncoder != null) {
            ScreenEncoder.stopCodec();
            ScreenEncoder = null;
        }
        ScreenEncoder = null;
        sw = 0;
    }

    /**
     * Stops both camera encoders. Zeroing tempSW makes the next SDKCreateVideoOutput see a size
     * change and set initEncoder_.
     */
    public void doFlush() {
        if (MainEncoder != null) {
            MainEncoder.stopCodec();
            MainEncoder = null;
        }
        if (MinEncoder != null) {
            MinEncoder.stopCodec();
            MinEncoder = null;
        }
        tempSW = 0;
        Log.d("", "need to flush encodec");
    }

    public boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Requests audio status from native code, reads the returned string and forwards it to the
     * audio status listener as 34/5/5.
     */
    public void getAudioStatuinfo() {
        if (mctrl != null) {
            anylive.getopt(5, 0, 0, "");
            String statVal = anylive.getReturnstr();
            if (aevent != null) {
                aevent.OnAudioStatusInfo(34, 5, 5, statVal);
            }
        }
    }

    public void getCurrentMode2(IAudioModeListener mListener) {
        kmodeListener = mListener;
        if (myAudioMangerHelper != null) {
            myAudioMangerHelper.modeListener = mListener;
        }
    }

    public boolean getHasbluetooth2() {
        boolean result = false;
        if (myAudioMangerHelper != null) {
            result = myAudioMangerHelper.profileConnected;
        }
        return result;
    }

    public boolean getHasheadset2() {
        boolean result = false;
        if (myAudioMangerHelper != null) {
            result = myAudioMangerHelper.wiredHeadset;
        }
        return result;
    }

    //获取SDK返回的字符串
    public String getSDKDebugstr() {
        if (mctrl == null) {
            return "";
        }
        return anylive.getDebugstr();
    }

    public String getSDKReturnstr() {
        if (mctrl == null) {
            return "";
        }
        return anylive.getReturnstr();
    }

    public String getSDKVersion() {
        if (mctrl != null) {
            return anylive.getVersion();
        }
        return "";
    }

    /**
     * Lists the AVC encoder names in a string and checks it. Exactly two encoders whose names
     * match both of the listed names count as a low-end encoder.
     */
    public boolean isLowEncoder() {
        if (mContext == null) {
            return false;
        }
        UiModeManager uiManager = (UiModeManager) mContext.getSystemService(Context.UI_MODE_SERVICE);
        StringBuilder bf = new StringBuilder();
        final int numCodecs = MediaCodecList.getCodecCount();
        if (uiManager != null) {
            //TV
            if (uiManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
                bf.append("TV Device support encoder::[ ");

            } else {
                //phone
                bf.append("Device support video/avc encoder:");
            }
        }
        int count = 0;
        for (int i = 0; i < numCodecs; i++) {
            final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {
                continue;
            }
            for (String type : codecInfo.getSupportedTypes()) {
                if (type.equalsIgnoreCase("video/avc")) {
                    count += 1;
                    bf.append("\n" + count + ". " + codecInfo.getName());
                }
            }
        }
        if (count == 2) {
            String needEncoder1 = "OMX.IMG.TOPAZ.VIDEO.Encoder";
            String needEncoder2 = "OMX.google.h264.encoder";
            if (bf.toString().contains(needEncoder1) && bf.toString().contains(needEncoder2)) {
                return true;
            }
        }
        if (count == 1) {
            if (bf.toString().contains("")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts a new thread for every call to turn the frame into a bitmap.
     */
    public void mgenerateWarnPic(byte[] yuv, int w, int h) {
        new Thread(new YuvToBitmapTask(this, yuv, w, h)).start();
    }

    /**
     * Like closeScreenEncoder, but it also zeroes sh.
     */
    public void myInterrupt() {
        if (ScreenEncoder != null) {
            ScreenEncoder.stopCodec();
            ScreenEncoder = null;
        }
        ScreenEncoder = null;
        sw = 0;
        sh = 0;
    }

    /**
     * Translates native events before forwarding them to roomEvent. A connect event with callback
     * 10 and text containing "speech" is also sent to aevent as JSON built from the text after the
     * first colon; for example, "speech:1" gives {"speech":{"status":1}}. Callback 2 maps the
     * quality value to a connection state. Callbacks 6, 8 and 16 have side effects. Events other
     * than connect and message keep their own number.
     */
    @Override
    public void my_event(int arg, int callback, int quality, String reson) {
        if (arg == 1 && callback == 10) {
            if (aevent != null && reson.contains("speech")) {
                String statVal = "{\"speech\":" + "{\"status\":" +
                        reson.split("\\:")[1]
                        + "}}";
                aevent.OnAudioStatusInfo(10, arg, quality, statVal);
            }
        }
        int myCallback = callback;
        int myEvent = VCS_EVENT_TYPE.VCS_CONNECT_EVENT;
        if (arg == 1) {
            arg = VCS_EVENT_TYPE.VCS_CONNECT_EVENT;
        }
        if (arg == 8) {
            myEvent = VCS_EVENT_TYPE.VCS_MESSAGE;
        } else if (arg == VCS_EVENT_TYPE.VCS_CONNECT_EVENT) {
            if (callback == 2) {
                switch (quality) {
                    case 100:
                        myCallback = 100;
                        break;
                    case 101:
                        myCallback = 101;
                        break;
                    case -1:
                        myCallback = VCS_EVENT_TYPE.VCS_DISCONNECT;
                        break;
                    case 0:
                        myCallback = VCS_EVENT_TYPE.VCS_CONNECTING;
                        break;
                    case 1:
                        myCallback = VCS_EVENT_TYPE.VCS_CONNECTED;
                        break;
                    case 2:
                        myCallback = VCS_EVENT_TYPE.VCS_CONNECT_FAIL;
                        break;
                    case 3:
                        myCallback = VCS_EVENT_TYPE.VCS_RE_CONNECTED;
                        break;
                    default:
                        break;
                }
            } else {
                switch (callback) {
                    case 6:
                        if (quality != -100) {
                            // A quality value of -100 is not passed to enHandler, but it is still
                            // reported as the callback.
                            enHandler.sendEmptyMessage(quality);
                        }
                        myCallback = quality;
                        myEvent = 6;
                        break;
                    case 8:
                        if (reson == null || reson.length() < 1 || reson.contains("none")) {
                            protest = 0;
                        }
                        // The reason text decides the event number: text containing "unique=" is
                        // reported as 52 and anything else as 8.
                        myEvent = (reson != null && reson.contains("unique=")) ? 52 : 8;
                        break;
                    case 11:
                        myEvent = 11;
                        break;
                    case 16:
                        myEvent = 16;
                        try {
                            // Resends labels when the parsed link id differs from the callback
                            // value; a non-numeric mlinkId is only printed.
                            int mylinkid = Integer.parseInt(mlinkId);
                            if (mylinkid != callback) {
                                resendSeiLabels();
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 17:
                    case 32:
                    case 33:
                        myEvent = callback;
                        break;
                    default:
                        myEvent = arg;
                        break;
                }
            }
        } else {
            myEvent = arg;
        }

        if (roomEvent != null) {
            roomEvent.VCS_RoomeVent_Callback(myEvent, myCallback, quality, reson);
        }
    }

    public void mybindDisplayView(int id, int cmd, Surface d) {
        if (mctrl != null)
            mctrl.BindDisplayView(id, cmd, d);
    }

    public void no_pick_audio(int trackMask) {
        //设置哪些组合需要挑音频
        if (mctrl != null) {
            anylive.setopt(6, 0, trackMask, "nopickaudio");
        }
    }

    /**
     * Only stores the flag; SDKJoniRoom reads it while sending the audio options, so a change made
     * after joining applies at the next join.
     */
    public void openAEC(boolean open_aec) {
        _open_AEC = open_aec;
    }

    public void openAGC(boolean open_agc) {
        _open_AGC = open_agc;
    }

    public void openASY(boolean open_asy) {
        _open_ASY = open_asy;
    }

    public void openAudio(boolean open_audio) {
        _open_audio = open_audio;
    }

    public void openDEN(boolean open_den) {
        _open_DEN = open_den;
    }

    public void openPHO(boolean open_pho) {
        _open_PHO = open_pho;
    }

    public void openREV(boolean open_rev) {
        _open_REV = open_rev;
    }

    public int openSDKTrace(String path, int coding) {
        Log.d("", "opentrack======" + path + " " + coding);
        if (mctrl != null) {
            return anylive.openTrace(path, coding);
        }
        return 0;
    }

    public void openSFT(boolean open_sft) {
        _open_SFT = open_sft;
    }

    public void openVAD(boolean open_vad) {
        _open_VAD = open_vad;
    }

    public void openVOI(boolean open_voi) {
        _open_VOI = open_voi;
    }

    public void openVideo(boolean open_video) {
        _open_video = open_video;
    }

    /**
     * Receives encoded frames from the encoders and from SDK_push_encode_frame. It discards them
     * while probing or while m_mychange is 1. Otherwise the data goes to native input, and the
     * native return value is passed to localVideoOnFrame. For track 2 it also measures the screen
     * send rate about once a second and reports it; for example, 40 frames in 2500 ms gives 16
     * fps.
     */
    @Override
    public void pushFrame(long pts, int track, byte[] yuv, boolean b) {
        if (yuv == null || yuv.length == 0) {
            return;
        }
        if (protest == 1) {
            return;
        }
        if (enprintfmask % 5000 == 0) {
            DebugLog.appendAndLog(new StringBuilder("[").append(track).append(" ] encoder pushFrame ").append(pts)
                    .append(" length::"), yuv.length, "");
            enprintfmask = 0;
        }
        enprintfmask++;
        if (m_mychange == 1) {
            ik++;
            if (ik > 30) {
                m_mychange = 0;
            }
            return;
        }
        int a = anylive.input(18, pts, track, yuv.length, yuv);
        if (localVideoOnFrame != null) {
            localVideoOnFrame.videoOnFrame(yuv, yuv.length, track, a);
        }
        if (track == 2 && MmyScreenStatus != null) {
            smyframes++;
            long nanoCap = System.currentTimeMillis();
            if (smystartTime == 0) {
                smystartTime = nanoCap;
            }
            long tuTime = nanoCap - smystartTime;
            int fps = -1;
            if (tuTime > 1000) {
                fps = (int) (smyframes / (tuTime / 1000.0f));
                Log.d("", "screenfps send::" + fps);
                smystartTime = nanoCap;
                smyframes = 0;
            }
            if (fps > 0) {
                MmyScreenStatus.onScreenEnStatus(fps, sbitrate, sw, sh);
            }
        }
    }

    //封装rtmp
    public void pushStreamToServer2(int trackid, int formate, int width, int height, int bright, int contrast, int saturate, long nanocap, boolean portraitmode, boolean backcamera, byte[] yuv, int sync) {
        rtmpvideoW = width;
        rtmpvideoH = height;
        if (isRTMP) {
            if (mOrientationListener == null) {
                updateRtmpAngle(0);
                mOrientationListener = new OrientationWatcher(this, mContext);
                if (mOrientationListener.canDetectOrientation()) {
                    mOrientationListener.enable();
                } else {
                    mOrientationListener.disable();
                }
            }
        }
        if (isRTMP) {
            pushRtmpFrame(YuvConstants.FOURCC_YUVNV21, nanocap, width, height, yuv);
        } else {
            synchronized (this) {
                CompressTask cTask = new CompressTask(this, formate, yuv,
                        width, height, bright, contrast, changeMirror, trackid, nanocap, sync);
                fixedThreadPool.execute(cTask);
            }
        }
    }

    public void setAudioStatuinfo(AudioStatusInfo aevent) {
        this.aevent = aevent;
    }

    public void setAudioStreamType(int type) {
        _astreamtype = type;
    }

    public void setCameraId(int id) {
        cameraId = id;
    }

    public void setDefaultLable(int label) {
        DefaultLable = label;
    }

    public void setMYMaxBitrate(int bitrate) {
        anylive.setopt(128, 11, bitrate, "");
    }

    /**
     * A value of 0 resets the encoder's budget to its configured bitrate without adjusting it. A
     * different value becomes the new budget and triggers adjustBitrate(0). Repeating the current
     * budget does nothing.
     */
    public void setMainBitrate(int bitrate) {
        AvcEncoder encoder = MainEncoder;
        if (encoder != null) {
            if (bitrate == 0) {
                encoder.bitrateBudget = encoder.bitrate;
            } else if (encoder.bitrateBudget != bitrate) {
                encoder.bitrateBudget = bitrate;
                encoder.adjustBitrate(0);
            }
        }
    }

    /**
     * For example, 12 fps gives 1000000 / 12 = 83333 us. A value of zero or less is logged and
     * leaves the previous interval in place.
     */
    public boolean setMaxFrameRate(float rate) {
        if (rate <= 0) {
            Log.d("", "framerate should be positive but got " + rate);
            return false;
        }
        mMinIntervalUs = (long) (1E6F / rate);
        return true;
    }

    public void setMmyScreenStatus(MyScreenStatus t) {
        MmyScreenStatus = t;
    }

    public void setMydebugFile(String file) {
        debugfile = file;
    }

    /**
     * Dispatches settings by type id. Most cases either store a field read later (at join or
     * during encoder setup) or send a single native option. Unknown ids go straight to native misc
     * when a controller exists. VCS_SET_PLAYTESTFILE sends the misc call only with a controller,
     * but always sends the option.
     */
    public void setParams(int typeid, int faceorfuse, int fuseenable, String fusepath) {
        switch (typeid) {
            case VCS_EVENT_TYPE.VCS_SET_ADAPT_BITRATE:
                adapteBitrate = faceorfuse;
                break;
            case VCS_EVENT_TYPE.VCS_SET_ENQUALITY:
                AVCProfile = faceorfuse;
                break;
            case VCS_EVENT_TYPE.VCS_SET_SAVEPLAYPCM:
                anylive.setopt(34, 8, 1, "");
                break;
            case VCS_EVENT_TYPE.VCS_SET_PLAYTESTFILE:
                if (mctrl != null) {
                    Log.d("", "+++++ playfile:::" + fusepath);
                    anylive.misc(4098, faceorfuse, fuseenable, fusepath);
                }
                anylive.setopt(128, 12, faceorfuse, "");
                break;
            case VCS_EVENT_TYPE.VCS_SET_DEF_NOSEND:
                anylive.setopt(128, 12, faceorfuse, "");
                break;
            case VCS_EVENT_TYPE.VCS_SET_DEEPCONF:
                anylive.setopt(48, 16, 0, fusepath);
                break;
            case VCS_EVENT_TYPE.VCS_JOIN_AUTO_OPEN_MIC:
                autoOpenAudio = faceorfuse > 0;
                break;
            case VCS_EVENT_TYPE.VCS_SET_DENMODE:
                RNNO = faceorfuse > 0 ? 1 : 0;
                break;
            case VCS_EVENT_TYPE.VCS_SET_DISTORTIONONITOR:
                distortionMonitor = faceorfuse > 0;
                break;
            case VCS_EVENT_TYPE.VCS_SET_USESOFTAUDIOPROC:
                softAEC = faceorfuse > 0;
                break;
            case VCS_EVENT_TYPE.VCS_SET_SAVEPATH:
                anylive.misc(2, 0, 0, fusepath);
                break;
            case VCS_EVENT_TYPE.VCS_SET_SAVERPCM:
            case VCS_EVENT_TYPE.VCS_SET_SAVEAECPCM:
            case VCS_EVENT_TYPE.VCS_SET_SAVEDENPCM:
            case VCS_EVENT_TYPE.VCS_SET_SAVEPROPCM:
                anylive.setopt(34, 8, 1, "");
                break;
            case VCS_EVENT_TYPE.VCS_SET_SAVERECVAUDIO:
                anylive.setopt(34, 8, 0, "");
                break;
            case VCS_EVENT_TYPE.VCS_SET_SAVEDECPCM:
                anylive.setopt(34, 8, 0, "SAV.DEC.PCM");
                break;
            case VCS_EVENT_TYPE.VCS_SET_SAVEMIXPCM:
                anylive.setopt(34, 8, 0, "");
                break;
            case VCS_EVENT_TYPE.VCS_SET_DENLEVEL:
                denLevel = faceorfuse;
                if (mctrl != null) {
                    anylive.setopt(34, 8, faceorfuse, "");
                }
                break;
            case VCS_EVENT_TYPE.PLAY_RECORD_SAMPLE:
                playSpl = faceorfuse;
                break;
            case VCS_EVENT_TYPE.DISABLE_RECORD:
                openCapture = faceorfuse <= 0;
                break;
            case VCS_EVENT_TYPE.SUPPRESSIONLEVEL:
                if (mctrl != null) {
                    anylive.misc(4098, faceorfuse, fuseenable, fusepath);
                }
                break;
            case VCS_EVENT_TYPE.ENCRYPT_TRANS:
                anylive.setopt(128, 13, 0, fusepath);
                break;
            case VCS_EVENT_TYPE.VCS_HTTP_UPLOAD:
                anylive.setopt(128, 14, 2, "");
                break;
            case VCS_EVENT_TYPE.VCS_NORECVDATA:
                anylive.setopt(128, 15, 1, "");
                break;
            case VCS_EVENT_TYPE.VCS_REQ_IDR:
                if (ScreenEncoder != null) {
                    ScreenEncoder.requestIdr();
                }
                break;
            case VCS_EVENT_TYPE.VCS_RUN_MODE://modeSwitch
                runmode = faceorfuse;
                break;
            default:
                if (mctrl != null) {
                    anylive.misc(typeid, faceorfuse, fuseenable, fusepath);
                }
                break;
        }
    }

    /**
     * Same as setMaxFrameRate, but sets the interval for screen frames used by S_shouldDrop.
     */
    public boolean setScreenMaxFrameRate(float rate) {
        if (rate <= 0) {
            Log.d("", "framerate should be positive but got " + rate);
            return false;
        }
        S_mMinIntervalUs = (long) (1E6F / rate);
        return true;
    }

    //设置扬声器播放
    public void setSpeakerOn(boolean on) {
        speakerOn = on;
        if (mctrl != null) {
            anylive.setopt(6, 0, on ? 0 : 1, "silence");
        }
    }

    public void setVideoOrientationInfo(VideoOrientationInfo info) {
        videoOrientationInfo = info;
    }

    public void setXbitrateListen(RecorderHook xm) {
        Xm = xm;
    }

    /**
     * Sends a label on a track and tells the orientation listener first. In external-frame mode it
     * does nothing; labels then go through SDK_set_SEI_lable_for_track.
     */
    public void set_SEI_label(int track, int label) {
        if (externalFrame) {
            return;
        }
        if (mctrl != null) {
            if (videoOrientationInfo != null) {
                videoOrientationInfo.OnVideoOrientationInfo(track, label);
            }
            anylive.setopt(6, track, label, "");
        }
    }

    /**
     * For screen labels, the angle itself is sent on track 2. For track 0 it is mapped to a camera
     * label, and for any other track to a screen label, with unknown angles falling back to
     * DefaultLable. The camera label is saved for resendSeiLabels and both camera encoders are
     * asked for a key frame right away. Resetting SEI makes SDKGetUploadStatus send the labels
     * again on its second poll.
     */
    public void set_SEI_label_for_track(int angle, int track, boolean screen) {
        SEI = 0;
        if (screen) {
            set_SEI_label(2, angle);
            EnScreenOrg = angle;
        } else {
            int label = DefaultLable;
            if (track == 0) {
                switch (angle) {
                    case 0:
                        label = VCS_EVENT_TYPE.VIDEO_CAMERA_0;
                        break;
                    case 90:
                        label = VCS_EVENT_TYPE.VIDEO_CAMERA_90;
                        break;
                    case 180:
                        label = VCS_EVENT_TYPE.VIDEO_CAMERA_180;
                        break;
                    case 270:
                        label = VCS_EVENT_TYPE.VIDEO_CAMERA_270;
                        break;
                    default:
                        break;
                }
            } else {
                switch (angle) {
                    case 0:
                        label = VCS_EVENT_TYPE.VIDEO_SCREEN_0;
                        break;
                    case 90:
                        label = VCS_EVENT_TYPE.VIDEO_SCREEN_90;
                        break;
                    case 180:
                        label = VCS_EVENT_TYPE.VIDEO_SCREEN_180;
                        break;
                    case 270:
                        label = VCS_EVENT_TYPE.VIDEO_SCREEN_270;
                        break;
                    default:
                        break;
                }
            }
            VideoPushOrg = label;
            if (_multitracks) {
                set_SEI_label(0, label);
                set_SEI_label(1, label);
            } else {
                set_SEI_label(0, label);
            }
            //调用IDR
            if (MainEncoder != null) {
                MainEncoder.requestIdr();
            }
            if (MinEncoder != null) {
                MinEncoder.requestIdr();
            }
        }
    }

    public void set_ScreenBitrate(int screenbitrate) {
        sbitrate = screenbitrate;
    }

    public void set_screenfps(int slow) {
        sfps = slow;
    }

    /**
     * Camera version of S_shouldDrop, using the interval from setMaxFrameRate and the same 2000 us
     * allowance.
     */
    public boolean shouldDrop(long nanoCap) {
        //设置帧率,不设置不会有下一步，丢帧逻辑失效
        if (mMinIntervalUs <= 0) {
            return false;
        }
        if (mDesiredMinTimeUs < 0) {
            mDesiredMinTimeUs = nanoCap + mMinIntervalUs;
            return false;
        } else if (nanoCap < mDesiredMinTimeUs - kMaxJitterUs) {
            return true;
        }
        mDesiredMinTimeUs += (((nanoCap - mDesiredMinTimeUs + kMaxJitterUs) / mMinIntervalUs) + 1)
                * mMinIntervalUs;
        return false;
    }

    /**
     * Sends the upload options from SDKJoniRoom again with a new link type, so upload can resume
     * after stopUpload without joining again.
     */
    public void startUpload(int type) {
        anylive.setopt(128, 5, type, "");
        anylive.setopt(3, 1, 3, "");
        anylive.setopt(6, 1, xSecond, "xbitrate");
        anylive.setopt(6, 1, _xdelay ? 1 : 0, "xdelay");
        anylive.setopt(6, 1, 1, "thdtimer");
        if (_multitracks) {
            MCUDefaultTrack(2);
        } else {
            MCUDefaultTrack(1);
        }
        anylive.setopt(5, 1, 0, "");

    }

    public void stopUpload(int trackid) {
        anylive.setopt(128, 4097, 0, "");
    }

    /**
     * Stops the upload and then sets up the new room.
     */
    public void switchRoom(String url, String roomid, String message) {
        stopUpload(0);
        SDKCreateRoom(url, roomid, message);
    }

    /**
     * Throttles raw frames using milliseconds multiplied by 90. With 12 fps (a step of 750), the
     * first frame starts the window and is sent. A frame 5 ms later (450 < 750) is dropped, and
     * one 9 ms later (810) is sent as frame two. The window restarts after 360 frames. Accepted
     * frames go to native input on track 0.
     */
    public int testframe(byte[] yuv) {
        long nanoCap = System.currentTimeMillis();
        if (_framerate > 0) {
            if (_framectrl > 0) {
                if (_stampfilt == 0) {
                    _stampfilt = nanoCap * 90;
                }
                if (nanoCap * 90 - _stampfilt < _frameintv * _framecout) {
                    return -1;//跳帧
                }
                _framecout = _framecout + 1;
                if (_framecout == 30 * _framerate) {
                    _framecout = 0;
                    _stampfilt = 0;
                }
            }
        }
        anylive.input(2, nanoCap, 0, yuv.length, yuv);
        return 0;
    }

    public void trackPrintf(String mes) {
        if (mctrl != null) {
            anylive.printTrace(mes);
        }
    }

    public int useextHwDecoder(boolean v) {
        if (mctrl != null) {
            anylive.setopt(71, v ? 1 : 0, 0, "");
        }
        return 0;
    }

    public void xbirate_test(int xbirate) {//测试自适应
        if (MainEncoder != null) {
            MainEncoder.adjustBitrate(xbirate);
        }
    }

    public int SDKsetLocalAudioOnFrame(LocalAudioOnFrame frame) {
        Log.d("", "SDKsetLocalAudioOnFrame ");
        if (mctrl == null) {
            return -1;
        }
        Log.d("", "SDKsetLocalAudioOnFrame ");
        mctrl.setLocalAudioOnFrame(frame);
        return 0;
    }

    /**
     * Does nothing when the angle is unchanged. At 90 or 270 degrees, width and height are
     * swapped, so 1280x720 becomes 720x1280. When the size changes, the buffers (1382400 bytes
     * each for 720x1280) and the encoder are rebuilt under rtmplock with the main video
     * parameters, and the encoder is started at once.
     */
    public final void resetRtmpCoder(int angle, int width, int height) {
        rtmpMirror = false;
        Log.d("", "ResetRtmpCoder::" + angle + " [ " + width + "" + height + " ] false");
        if (angle != rtmpAngle) {
            rtmpAngle = angle;
            if (angle == 90 || angle == 270) {
                int tmp = height;
                height = width;
                width = tmp;
            }
            if (rtmpW != width || rtmpH != height) {
                synchronized (rtmplock) {
                    rtmpW = width;
                    rtmpH = height;
                    if (RTMPEncoder != null) {
                        RTMPEncoder.stopCodec();
                        RTMPEncoder = null;
                        rtmpYUV = null;
                        rtmpEnYUV = null;
                    }
                    int size = rtmpW * rtmpH * 3;
                    rtmpYUV = new byte[size / 2];
                    rtmpEnYUV = new byte[size / 2];
                    if (RTMPEncoder == null) {
                        Log.d("", "RTMPEncoder create:: " + rtmpW + "" + rtmpH + " " + rtmpAngle + " " + rtmpMirror);
                        RTMPEncoder = new AvcEncoder(mctrl);
                        RTMPEncoder.configure(rtmpW, rtmpH, _framerate, _vbitrate, _keyframes, this, 0);
                        RTMPEncoder.startCodec();
                    }
                }
            }
        }
    }

    public int SDKEnableSendAudio(int EnableOrDisable) {
        if (mctrl == null) {
            return -1;
        }
        return anylive.setopt(6, 1, EnableOrDisable, "Send.NoAudio");
    }

    /**
     * Works only after resetRtmpCoder has allocated rtmpYUV. Non-I420 input is converted into that
     * buffer, while I420 input makes the caller's array the rotation source. The rotation uses the
     * incoming size and mirroring uses the rotated size.
     */
    public final void pushRtmpFrame(int format, long nanocap, int width, int height, byte[] yuv) {
        synchronized (rtmplock) {
            byte[] buffer = rtmpYUV;
            if (buffer != null) {
                if (format != YuvConstants.FOURCC_YUV420) {
                    yuvProcUtil.CovertToI420(format, width, height, yuv, buffer);
                } else {
                    rtmpYUV = yuv;
                }
                yuvProcUtil.rotateI420(rtmpAngle, width, height, rtmpYUV, rtmpEnYUV);
                if (rtmpMirror) {
                    yuvProcUtil.mirrorI420(rtmpW, rtmpH, rtmpEnYUV, rtmpEnYUV);
                }
                if (RTMPEncoder != null) {
                    RTMPEncoder.submitFrame(nanocap, 0, rtmpEnYUV);
                }
            }
        }
    }

    /**
     * Runs only when the watcher reports a new angle and the frame size is known. In landscape
     * (orientation 2), angle 90 maps to 180 and anything else to 0. In portrait (orientation 1), a
     * rotated display gives 0, the front camera (id 1) gives 270, and otherwise the result is 90.
     */
    public final void updateRtmpAngle(int angle) {
        if (angle != myrtmpAngle) {
            myrtmpAngle = angle;
            int orientation = mContext.getResources().getConfiguration().orientation;
            int target = 90;
            if (orientation == 2) {
                if (rtmpvideoH > 0 && rtmpvideoW > 0) {
                    resetRtmpCoder(myrtmpAngle == 90 ? 180 : 0, rtmpvideoW, rtmpvideoH);
                }
            } else if (orientation == 1) {
                DebugLog.appendAndLog(new StringBuilder(""), myrtmpAngle, "");
                boolean isFron = cameraId == 1;
                if (rtmpvideoH > 0 && rtmpvideoW > 0) {
                    int rotation = getDisplayRotation();
                    DebugLog.appendAndLog(new StringBuilder("isFron::").append(isFron).append(" "), myrtmpAngle, "");
                    if (rotation != 0) {
                        target = 0;
                    } else if (isFron) {
                        target = 270;
                    }
                    resetRtmpCoder(target, rtmpvideoW, rtmpvideoH);
                }
            }
        }
    }

    public void printfFPS(boolean todo) {
    }

    public abstract void saveBitmap(Bitmap bmp);
}
