/*
 * Wraps the native bridge in VcsBridgeUtil with camera capture, screen recording and system-audio
 * capture, and routes their frames into the push path. Camera frames come from onFrame or from
 * VCS_InputData, and external streams from VCS_PushVideoStream; all of them pass through
 * hkcompressYUV. hkcompressYUV rejects a frame unless the room is joined, output is open, the
 * frame is not dropped and an output was created, then sends it with pushStreamToServer2. Screen
 * frames come through onScreenFrame and go either to ProcessScreenFrame or to SDKpushScreenFrame.
 * The flags join, createOut, closeOutput, stopCameraSream, InputData and EnableSendS are shared by
 * these paths and decide which source is sent. The expected order is VCS_CreateVideoOutput and
 * VCS_JoniRoom before frames are pushed. Camera settings made with the setters are copied into the
 * camera helper only when VCS_InitCamera runs.
 */
package com.norbeza.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.widget.Toast;

import com.norbeza.android.InterfaceHelper.IAudioModeListener;
import com.norbeza.android.SreenRecorder.IKRecorder;
import com.norbeza.android.SreenRecorder.IKRecorderListener;
import com.norbeza.android.SreenRecorder.ISpkCapture;
import com.norbeza.android.SreenRecorder.MediaCaptureService;
import com.norbeza.android.SreenRecorder.ScreenListener;
import com.norbeza.android.camera2.CameraTouchSensorListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class VcsApi extends VcsBridgeUtil implements IFrameCb, IKRecorderListener, ScreenListener {
    private CameraTouchSensorListener camera2Helper;

    /**
     * realWidth and realHeight are overwritten with the size of each frame that reaches a compress
     * method. outWidth and outHeight follow the input frame size whenever hkcompressYUV sees that
     * size change.
     */
    private int realWidth = 320, realHeight = 240, outWidth = 320, outHeight = 240;//camera real size
    /**
     * While true, every camera and screen-recorder method guarded by !externalframe does nothing,
     * so frames must be supplied by the caller.
     */
    private boolean externalframe = false;//use external frame
    /**
     * routWidth and routHeight hold the size last requested in VCS_CreateVideoOutput.
     * VCS_PushVideoStream hands them to hkcompressYUV as the output size.
     */
    private int routWidth = 320, routHeight = 240;// user set out size
    private boolean isairplay = false;
    /**
     * defaultOutWidth and defaultOutHeight are handed to hkcompressYUV by onFrame and
     * VCS_InputData. hkcompressYUV pushes with outWidth and outHeight instead, so these values do
     * not set the pushed size.
     */
    private int defaultOutWidth = 320, defaultOutHeight = 240;// default set out size for server
    /**
     * Set only by VCS_CreateVideoOutput. Until then, hkcompressYUV returns -2 for every frame that
     * passes the earlier checks.
     */
    private boolean createOut = false; //createOut
    private int mycameraId = -1;//camera ID
    /**
     * screenW and screenH record the screen size last set by setScreenDimensions, or 640x360 under
     * mask640P.
     */
    private int screenW = 720, screenH = 1280;//screnn size
    /**
     * Mirrors VCS_SET_ENABLE_MULTISEND from VCS_setParams. When true, camera and input frames are
     * sent even while stopCameraSream is set.
     */
    private boolean EnableSendS = false;//enable send small stream
    /**
     * 0 until setPreViewSize is called. The values are copied into the camera helper as
     * customWidth and customHeight by VCS_InitCamera.
     */
    private int defPreWidth = 0, defPreHeight = 0;//default set camera size
    /**
     * Cleared by the first onFrame, so the camera and output sizes are logged exactly once per
     * instance.
     */
    private boolean printfmask = true;// print the frame sizes once
    private boolean defaultCak = true;//use back camera
    private boolean isMirror = false;//set mirror
    /**
     * Tracks VCS_EnableSendAudio; VCS_CloseOutput re-enables audio sending only while this is
     * true.
     */
    private boolean outAudio = true;//audio sending enabled
    private int myfps = 25;//out fps
    /**
     * degree, isMirror and blackside are the rotation, mirror and letterbox options for the camera
     * path; screen frames use srotate, smirror and sblackside instead.
     */
    private int degree = 0;//angle
    /**
     * The GOP passed to VCS_CreateVideoOutput; it is reused when hkcompressYUV re-creates the
     * output after a frame-size change.
     */
    private int key_frame = 1;//key frame
    private int mode = 0;
    private int frameCount = 0;
    private boolean isXL = false;
    /**
     * Kept so that a CameraGrap created later by VCS_InitCamera still gets the callback set
     * earlier through VCS_SetCameraCallbak.
     */
    private CameraFrame mCB = null;//camera callback
    /**
     * Set by VCS_JoniRoom and cleared by VCS_ExitRoom. While false, every compress method returns
     * -1.
     */
    private boolean join = false;//join room
    /**
     * Set by VCS_CloseOutput. While true, frames are rejected with -1 but audio may still be sent.
     */
    private boolean closeOutput = false;//disable output
    /**
     * Copied into the camera helper's rotation by VCS_InitCamera; setRotation changes it.
     */
    private int cameraDegree = 90;//camera Degree
    private CameraGrap cameraGrap = null;
    private Context mcontext = null;
    private EventHook iSpkCapture;
    private Handler mhandler;
    private boolean addOSD = false;
    /**
     * Set when screen frames start flowing and cleared when screen capture stops. While set,
     * camera and input frames are skipped unless EnableSendS is true.
     */
    boolean stopCameraSream = false;
    private boolean blackside = false;
    /**
     * True while the screen path is active. VCS_StopPushCameraStream ignores calls while it is
     * set, so screen sharing cannot be overridden from there.
     */
    boolean isScreen = false;
    private boolean sblackside = false;
    private boolean smirror = false;
    private int srotate = 0;
    private int framecount = 0;
    private int camerafps = 20;
    /**
     * Passed as the track argument of set_SEI_label_for_track. It is 1 while screen frames are
     * pushed and 0 after screen capture stops or when the camera stream is stopped.
     */
    int isCameraStream = 0;
    /**
     * Last input frame size seen by hkcompressYUV. Both start at 0, and VCS_CloseCamera resets
     * tempW to 0, so the next frame always re-creates the video output.
     */
    private int tempW = 0, tempH = 0;
    /**
     * Bitrate from VCS_CreateVideoOutput, reused when the output is re-created at a new frame
     * size.
     */
    private int orgBitrate = 1500000;
    private int screenBitrate = 1500000;

    /**
     * Listener for recording notifications, such as completion or error.
     */
    public interface ScreenRecordListener {
        /**
         * Called when recorder has completed recording or encountered an error.
         *
         * @param status the status code
         * @param info   a human-readable description of the event
         */
        void SRecorderInfo(final int status, final String info);
    }

    /**
     * Receives recorder and screen status events. releaseScreenRecord sets it to null.
     */
    ScreenRecordListener mListenr = null;

    public void setScreenRecordListener(ScreenRecordListener listener) {
        mListenr = listener;
    }

    /**
     * null until VCS_InitScreenRecorder and again after releaseScreenRecord. Every recorder setter
     * silently does nothing while it is null.
     */
    private IKRecorder ikRecorder = null;

    private int drawIndex = 0;
    /**
     * Base time in microseconds taken from System.nanoTime() in VCS_CreateVideoOutput.
     * onScreenFrame sends ProcessScreenFrame the microseconds elapsed since then.
     */
    long mPresentTimeUs;
    private long _frameintv = 1000 / 25;
    private long _stampfilt = 0;
    private long _framecout = 0;
    private int _framerate = 12;
    private int _framectrl = 1;

    /**
     * Applied with setMYMaxBitrate on each successful VCS_JoniRoom and immediately by
     * setPushMAXBitrate.
     */
    private int myMaxBitrate = 2500;
    int mPosScreenAngle = 0;
    /**
     * Set once in InitAPI. When true, it forces 640x480 output and preview sizes and a 640x360
     * screen size.
     */
    private boolean mask640P = false;

    /**
     * Holds the last flip flag from VCS_InputData. While true, onFrame ignores camera frames so
     * that only externally supplied data is pushed.
     */
    private boolean InputData = false;
    /**
     * Registered with MediaCaptureService in VCS_startSpkCapture and unregistered in
     * VCS_stopSpkCapture.
     */
    private ISpkCapture myCaptureListner = new SpkCaptureForwarder(this);

    /**
     * Set by startCapture only after a camera has been closed once, and cleared by the next frame
     * in hkcompressYUV.
     */
    private boolean needflush = false;

    /**
     * Becomes true at the first VCS_CloseCamera and stays true; startCapture then sets needflush.
     */
    private boolean isFirstCamera = false;


    /**
     * Create Engine
     *
     * @param context  android Context
     */
    public VcsApi(Context context, boolean isCamera) {
        // isCamera goes both to the superclass constructor and to InitAPI, which repeats the
        // bridge initialisation with the same flag.
        super(context, isCamera);
        InitAPI(context, isCamera);
    }

    public VcsApi(Context context) {
        // The one-argument form behaves like passing isCamera as true.
        super(context, true);
        InitAPI(context, true);
    }

    private void InitAPI(Context context, boolean isCamera) {
        // The application context is kept instead of the given one, so services, broadcasts and
        // toasts started later are tied to the application rather than to a possibly finished
        // Activity.
        mcontext = context.getApplicationContext();
        VcsBridgeUtilInit(context, isCamera);
        openAudio(true);
        openVideo(true);
        openVOI(true);
        isairplay = false;

        // The debug folder is the Download directory under external storage. mkdir creates only
        // that last level and assumes the storage root exists.
        String myfilepath = getSD();
        myfilepath += "/Download";
        File file = new File(myfilepath);
        if (!file.exists()) {//如果文件夹不存在
            file.mkdir();//创建文件夹
        }
        setMydebugFile(myfilepath);

        Log.d("", "myfilepath=====" + myfilepath);
        // Tracing is switched on only when config.db exists in that folder and its global
        // printmask value is longer than 6 characters. That value is passed as the trace path with
        // level 3.
        String mb = myfilepath + "/config.db";
        if (fileIsExists(mb)) {
            Log.d("", "file=====::" + mb);
            String str_value = "";
            IniParser ini_parser = new IniParser(new File(myfilepath + "/config.db"));
            str_value = ini_parser.getGlobalValue("printmask");
            if (str_value.length() > 6) {
                int printieNum = 3;
                openSDKTrace(str_value, printieNum);
            }
        }
        Log.d("", "" + AndroidID() + " " + isLowEncoder());
        // mask640P is turned on only when isLowEncoder() is true and AndroidID() equals the empty
        // string; otherwise sizes are used as requested.
        if (isLowEncoder() && AndroidID().equals("")) {
            mask640P = true;
        }
        needflush = false;
    }

    private int ScreencompressYUV(int muX, byte[] orgframe, int Width, int Height,
                                  int OutWidth, int Outheight, long abslTime) {
        // The screen-mode flags are set before the join and closeOutput checks, so a rejected
        // frame still switches the camera path off.
        stopCameraSream = true;
        isCameraStream = 1;
        isScreen = true;
        if (!join) {
            return -1;
        }
        if (closeOutput) {
            return -1;
        }

        this.realWidth = Width;
        this.realHeight = Height;

        // The drop check here uses the wall clock in milliseconds times 1000, not the frame's
        // abslTime as the camera path does.
        if (shouldDrop(System.currentTimeMillis() * 1000)) {
            return -1;
        }
        // RGBA frames are pushed with the screen-stream options srotate, smirror and sblackside,
        // and a rotation of -1.
        pushStreamToServer2(muX, VCS_EVENT_TYPE.RGBA_PIC_DATA, Width, Height, OutWidth, Outheight, srotate, abslTime, smirror,
                sblackside, orgframe, -1);
        return 1;
    }

    final void VCS_SpkCapture() {
        // Broadcasts ACTION_START under the action "ALL", the same broadcast that
        // VCS_stopSpkCapture sends with ACTION_STOP.
        Intent intent = new Intent();
        intent.setAction("ALL");
        intent.putExtra("ACTION_NAME", "ACTION_START");
        mcontext.sendBroadcast(intent);
        Log.e("", "+++ VCS_startSpkCapture +++ ");
    }


    private int hkcompressYUV(int muX, byte[] orgframe, int Width, int Height,
                              int OutWidth, int Outheight, long abslTime, int rotation) {
        // Return codes: -1 when not joined, when output is closed, when the frame is null or when
        // shouldDrop rejects it; -2 when no video output was created yet; 1 after the frame is
        // pushed.
        if (!join) {
            return -1;
        }
        if (closeOutput) {
            return -1;
        }
        // The real size is recorded before the null check, so a null frame still updates
        // getRealWidth and getRealHeight while no camera helper exists.
        this.realWidth = Width;
        this.realHeight = Height;
        if (orgframe == null) {
            return -1;
        }
        if (shouldDrop(abslTime)) {
            return -1;
        }
        if (!createOut) {
            return -2;
        }

        //now just copy it
        if (tempW != Width || tempH != Height) {
            // The output is rebuilt at the input size using the stored fps, orgBitrate and
            // key_frame. For example, VCS_CreateVideoOutput(1280, 720, ...) followed by 640x480
            // camera frames: tempW starts at 0, so the first frame calls SDKCreateVideoOutput(640,
            // 480, ...) and outWidth becomes 640.
            tempW = Width;
            tempH = Height;
            outWidth = tempW;
            outHeight = tempH;
            DebugLog.appendAndLog(new StringBuilder("out size == ").append(outWidth).append(""), outHeight, "");
            SDKCreateVideoOutput(outWidth, outHeight, myfps, orgBitrate, key_frame);
        }

        // The flag is only cleared here; nothing else about the frame changes.
        if (needflush) {
            needflush = false;
        }
        // NV21 frames are pushed at outWidth x outHeight with the camera options. rotation is the
        // camera's value from onFrame or -1 for input frames.
        pushStreamToServer2(muX, VCS_EVENT_TYPE.NV21_PIC_DATA, Width, Height, outWidth, outHeight,
                degree, abslTime, isMirror, blackside, orgframe, rotation);
        return 1;
    }


    private void pushScreenFrame(int cameraId, byte[] orgframe, int realWidth, int realHeight,
                                 long abslTime) {
        // Raising stopCameraSream here keeps camera frames from mixing with the screen's encoded
        // frames. Only the timestamp, flag 2 and the bytes reach the bridge.
        stopCameraSream = true;
        SDKpushScreenFrame(abslTime, 2, orgframe);
    }


    public void VCS_Camera_Capture(String path) {
    }

    public static void saveBytesToFile(String outputFile, byte[] nv21Data, byte[] src,
                                       byte[] dst) {
        // Writes nv21Data to outputFile, replacing any existing file. Failures are printed rather
        // than thrown, and the finally block closes the stream even after a failed write.
        File file = new File(outputFile);
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bos.write(nv21Data);
            bos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void setScreenXbitLeve(int crop) {
        // Forwards the crop level to the recorder's adaptive call only when a recorder exists.
        if (ikRecorder != null) {
            ikRecorder.adaptive(crop);
        }
    }


    private void setXlisten() {
        // Called once per instance from startScreenRecording, guarded by isXL, so the bitrate
        // listener is registered only a single time.
        NullRecorderHook mmhook = new NullRecorderHook();
        setXbitrateListen(mmhook);
    }

    final byte[] short2byte(short[] s) {
        // Packs the shorts little-endian, low byte first. 0x1234 becomes 0x34, 0x12, and -2
        // (0xFFFE) becomes 0xFE, 0xFF because the cast keeps the low 8 bits of the sign-extended
        // shift. The source array is zeroed as it is read.
        int len = s.length;
        byte[] buf = new byte[s.length * 2];
        for (int i = 0; i < len; i++) {
            buf[i * 2] = (byte) (s[i] & 0xff);
            buf[i * 2 + 1] = (byte) (s[i] >> 8);
            s[i] = 0;
        }
        return buf;
    }

    /**
     * Shows a long toast
     *
     * @param tips toast text
     */
    private void showLongToast(final String tips) {
        // Needs mcontext, which VCS_Cleanup sets to null, so this can run only before cleanup.
        Context mt = mcontext.getApplicationContext();
        Toast.makeText(mt, tips, Toast.LENGTH_LONG).show();
    }

    @Override
    public void IKRecorderOnComplete() {
        // Completion is reported to the listener as status 100 with "stop" before the bridge is
        // interrupted.
        if (mListenr != null) {
            mListenr.SRecorderInfo(100, "stop");
        }
        myInterrupt();
    }

    @Override
    public void IKRecorderOnError(int which, String msg) {
        if (mListenr != null) {
            mListenr.SRecorderInfo(which, msg);
        }
        // Every error is forwarded, but only the stop and error codes also interrupt the bridge;
        // other codes leave it running.
        if (which == VCS_EVENT_TYPE.ScreenRecordStop || which == VCS_EVENT_TYPE.ScreenRecordError)
        {
            myInterrupt();
        }
    }

    public boolean OpenCamera() {
        // Returns false until VCS_InitCamera has created the camera helper.
        if (cameraGrap == null) {
            return false;
        }
        return cameraGrap.openCamera();
    }

    public void SwitchRouter(int iswitch) {
        SwitchRouter2(iswitch);
    }

    public void VCS_Audio_CTL(boolean iflash) {
        audio_CTL(iflash);
    }

    public void VCS_Camera_Light(boolean iflash) {
        if (cameraGrap != null) {
            cameraGrap.setTorch(iflash);
        }
    }

    public int VCS_Cleanup() {
        // Steps run in order: stop preview, close and release the camera, then shut down its
        // executor, waiting up to 2000 ms before forcing it. An interrupt while waiting is printed
        // and cleanup continues. The references are then cleared so frames can no longer reach
        // this object.
        if (cameraGrap != null) {
            cameraGrap.stopPreview();
            cameraGrap.closeCamera();
            cameraGrap.releaseCamera();
            try {
                cameraGrap.executor.shutdown();
                if (!cameraGrap.executor.awaitTermination(2000L, TimeUnit.MILLISECONDS)) {
                    cameraGrap.executor.shutdownNow();
                }
            } catch (InterruptedException e) {
                System.out.println("awaitTermination interrupted: " + e);
            }
            cameraGrap.realPreviewSize = null;
            cameraGrap.previewSize = null;
            cameraGrap.frameCallback = null;
            cameraGrap = null;
        }

        int ret = SDKCleanup();

        // Screen recording is stopped after the bridge cleanup but before mcontext is cleared,
        // because VCS_stopSpkCapture may still use mcontext to broadcast and stop the service.
        stopScreenRecording();
        // After this, the methods that use mcontext cannot be called, so a new instance is needed.
        mcontext = null;
        return ret;
    }

    public void VCS_CloseCamera() {
        if (!externalframe) {
            if (cameraGrap != null) {
                // The frame callback is cleared under the same lock that VCS_InitCamera uses to
                // set it, so a running frame callback sees either the old or the null value.
                synchronized (cameraGrap) {
                    cameraGrap.frameCallback = null;
                }
                cameraGrap.cameraFrameCallback = null;

                cameraGrap.closeCamera();
                cameraGrap.releaseCamera();
            }
            doFlush();
            // Resetting tempW makes the next frame re-create the video output even if its size
            // matches the old one.
            tempW = 0;
            if (!isFirstCamera) {
                isFirstCamera = true;
            }
        }
    }

    public void VCS_CloseOutput(int uid, boolean closed) {
        // Closing makes every compress method return -1. When audio sending was enabled, audio is
        // explicitly kept on with SDKEnableSendAudio(1).
        closeOutput = closed;
        if (closed) {
            if (outAudio) {
                SDKEnableSendAudio(1);
            }
        }
    }

    public void VCS_Close_High_Stream(boolean enable) {
        SDKCloseHighStream(enable);
    }

    public int VCS_CreateAudioOutput(int samplerate) {
        return SDKCreateAudioOutput(samplerate);
    }

    public int VCS_CreateRoom(String Rid, int port, String uid, String token) {
        // A non-zero port is appended to the room string; for example "host" with port 1935
        // becomes "host:1935", while port 0 leaves it unchanged.
        String purl = Rid;
        if (port != 0) {
            purl += (":" + port);
        }

        if (purl.startsWith("")) {
            isRtmppush = true;
        }

        return SDKCreateRoom(purl, uid, token);
    }

    @Override
    public void onScreenOrientation(int orientation) {
        // 0 and 180 keep the default label
        int degree = VCS_EVENT_TYPE.VIDEO_ESCREEN_0;
        switch (orientation) {
            case 90:
                degree = VCS_EVENT_TYPE.VIDEO_ESCREEN_90;
                break;

            case 270:
                degree = VCS_EVENT_TYPE.VIDEO_ESCREEN_270;
                break;
        }
        // Any orientation other than 90 or 270 also falls to the default label. The label is
        // applied to the current isCameraStream track with true as the last argument.
        set_SEI_label_for_track(degree, isCameraStream, true);
    }

    public void VCS_CreateToken(String token) {
        CreateSDKToken(token);
    }

    public int VCS_CreateVideoOutput(int width, int height, int fps, int bitrate, int GOP) {
        // Under mask640P the requested size is replaced by 640x480 before anything is stored.
        if (mask640P) {
            width = 640;
            height = 480;
        }
        routWidth = width;
        routHeight = height;
        orgBitrate = bitrate;
        myfps = fps;
        key_frame = GOP;
        // Creating the output is what lets hkcompressYUV pass its -2 check. The first frame then
        // re-creates the output at its own size, because tempW is still 0.
        createOut = true;
        defaultOutWidth = width;
        defaultOutHeight = height;
        // This base time is used by onScreenFrame; if no output was created, the elapsed value
        // counts from nanoTime's origin.
        mPresentTimeUs = System.nanoTime() / 1000L;
        return SDKCreateVideoOutput(width, height, fps, bitrate, GOP);
    }

    public int VCS_EnableRecvAudio(int uid, int komxEncodeType, int qality) {
        return SDKEnableRecvAudio(uid, komxEncodeType, qality);
    }

    public int VCS_EnableRecvVideo(int uit, int track, int enable) {
        return SDKEnableRecvVideo(uit, track, enable);
    }

    public int VCS_EnableSendAudio(int uid, int track, int enable) {
        // Any enable value of 0 or below counts as off; that choice is remembered so
        // VCS_CloseOutput knows whether to keep audio running.
        boolean output_a = true;
        if (enable <= 0) {
            output_a = false;
        }
        outAudio = output_a;
        return SDKEnableSendAudio(uid, track, enable);
    }

    public int VCS_EnableSendVideo(int uit, int track, int enable) {
        return SDKEnableSendVideo(uit, track, enable);
    }

    public int VCS_ExitRoom(int roomID) {
        // join is cleared first, so frames that arrive during exit are rejected. The OSD is
        // released only if VCS_addOSD turned it on, and at most once.
        join = false;

        if (addOSD) {
            SDKreleaseOSD();
            addOSD = false;
        }
        return SDKExitRoom(roomID);
    }

    public void VCS_ExternalFrame(boolean isExternal) {
        // Set this before VCS_InitCamera and VCS_InitScreenRecorder, since both skip their work
        // while it is true.
        externalframe = isExternal;
        SDK_external(isExternal);
    }

    public void VCS_FPSPrintDebug(boolean print) {
        printfFPS(print);
    }

    public void VCS_FrequencyShifter(int userour) {
        SDKuseFIH(userour);
    }

    public void VCS_GetAudioRecvStatus() {
        getAudioStatuinfo();
    }

    public void VCS_GetRecvStatus() {
        SDKGetRecvStatus();
    }

    public void VCS_GetUploadStatus() {

        SDKGetUploadStatus();
    }

    public int VCS_Init() {
        return SDKInit();
    }

    /**
     * Init Camera
     */
    public void VCS_InitCamera(Object context, boolean isCamera) {
        if (!externalframe) {
            // The helper is created once from mcontext and the isCamera flag. Later calls only
            // re-copy the settings below into the existing helper.
            if (cameraGrap == null) {
                cameraGrap = new CameraGrap(mcontext, isCamera);
            }
            cameraGrap.customWidth = defPreWidth;
            cameraGrap.customHeight = defPreHeight;
            DebugLog.appendAndLog(new StringBuilder("setPreViewSize  ").append(cameraGrap.customWidth).append(" "),
                    cameraGrap.customHeight, "");
            cameraGrap.useBackCamera = defaultCak;
            cameraGrap.rotation = cameraDegree;
            cameraGrap.targetFps = camerafps;
            cameraGrap.frameRate = camerafps;
            if (camerafps > 0) {
                // The interval is 90000 divided by the fps; for example, 20 fps gives 4500. A
                // non-positive fps keeps the previous interval and only logs the value.
                cameraGrap.frameInterval = 90000 / camerafps;
            }
            float rate = camerafps;
            if (rate <= 0.0f) {
                Log.d("", ("framerate should be positive but got ") + rate);
            }
            // The frame callback is set under the helper's lock, matching VCS_CloseCamera, which
            // clears it under the same lock.
            synchronized (cameraGrap) {
                cameraGrap.frameCallback = this;
            }
            cameraGrap.cameraFrameCallback = mCB;
            // The real preview size is reported through cameraRealSize.
            cameraGrap.previewSize = cameraRealSize;
        }
    }

    /**
     * 初始化录屏
     **/
    public void VCS_InitScreenRecorder(Context context) {
        if (!externalframe) {
            // Each call builds a new recorder from the application context and replaces any
            // earlier one without stopping it; this object is registered as its listener.
            Context mapp = context.getApplicationContext();
            ikRecorder = new IKRecorder(mapp, this);
            /**
             * Sets a callback for screen record events.
             */
            setIKScreenRecordListener(this);
        }
    }

    public void VCS_InputData(byte[] data, int frameWidth, int frameHeight, long abslTime,
                              boolean flip) {

        // Each call updates InputData, so passing flip as false stops sending input frames and
        // lets camera frames through again.
        InputData = flip;
        if (flip) {
            // Input frames are sent when multi-send is on, or otherwise only while screen capture
            // has not taken over; rotation -1 marks frames with no camera rotation.
            if (EnableSendS) {
                hkcompressYUV(0, data, frameWidth, frameHeight, defaultOutWidth,
                        defaultOutHeight, abslTime, -1);
            } else {
                if (!stopCameraSream) {
                    hkcompressYUV(0, data, frameWidth, frameHeight, defaultOutWidth,
                            defaultOutHeight, abslTime, -1);
                }
            }
        }
    }

    public int VCS_JoniRoom(int ruser, int audioTx) {
        // A second call returns 1 without joining again. The stored maximum bitrate is applied
        // before the first join.
        if (join) {
            return 1;
        }
        setMYMaxBitrate(myMaxBitrate);
        join = true;
        return SDKJoniRoom(ruser, audioTx);
    }

    public void VCS_MCUDefaultTrack(int trackid_invisible) {
        MCUDefaultTrack(trackid_invisible);
    }

    public void VCS_MinEncoderSoft(boolean miniEn) {
        SDKMinEncoderSoft(miniEn);
    }

    public void VCS_No_Pick_Audio(int pick_audio) {
        no_pick_audio(pick_audio);
    }

    public int VCS_Probe(int maxKps, int maxWidth, int maxHeight, int ID) {
        return SDKprobe(maxKps, maxWidth, maxHeight, ID);
    }

    public int VCS_PushVideoStream(int emty, byte[] jpeg, int frameWidth, int frameHeight, int len,
                                   int rotation, long abslTime) {
        // These checks are repeated inside hkcompressYUV, which can also return -2 when no output
        // exists.
        if (!join) {
            return -1;
        }
        if (closeOutput) {
            return -1;
        }
        int ret = hkcompressYUV(emty, jpeg, frameWidth, frameHeight, routWidth, routHeight,
                abslTime, -1);
        return ret;
    }

    public void VCS_Push_Audio(long ntpTsMs, long numSamples, int droppedSamples, byte[] data) {
        SDK_Ext_Push_Audio(ntpTsMs, numSamples, droppedSamples, data);
    }

    public void VCS_Push_Encode_Frame(long abslTime, int flag, byte[] data) {
        SDK_push_encode_frame(abslTime, flag, data);
    }

    public void VCS_RegisterSDK() {
        RegisterSDK();
    }

    public void VCS_RequestIDR4Screen() {
        SDK_RequestIDR4Screen();
    }

    public int VCS_SendMessage(int uid, int len, String msg) {
        return SDKSendMessage(uid, len, msg);
    }

    public int VCS_SendPause(int active) {
        return SDKSendPause(active);
    }

    public void VCS_SendVideoStream(int drawIndex) {
        // Only indexes 0 to 7 are forwarded; any other value is ignored without a result.
        if (drawIndex < 0 || drawIndex > 7) {
            return;
        }
        SendVideoStream(drawIndex);
    }

    public void VCS_SetAudioEventCallback(final AudioStatusInfo observer) {
        setAudioStatuinfo(observer);
    }

    public void VCS_SetAudioPriority(boolean highPriority, int recv) {
        SetAudioPriority(highPriority, recv);
    }

    public void VCS_SetCameraCallbak(CameraFrame callback) {
        // Stored so that a camera helper created later also gets it, and applied at once if the
        // helper already exists.
        mCB = callback;
        if (cameraGrap != null) {
            cameraGrap.cameraFrameCallback = callback;
        }
    }

    public void VCS_SetEncodeEvent(ErrListener listener) {
        SDKEncodeEvent(listener);
    }

    public void VCS_SetOutPutVad(int callback, int muteuid) {
        SDKopenVad(callback, muteuid);
    }

    public int VCS_SetOutputAec(int uid, int track) {
        return SDKSetOutputAec(uid, track);
    }

    public int VCS_SetOutputAgc(int uid, int track) {
        return SDKSetOutputAgc(uid, track);
    }

    public int VCS_SetPicDataEvent(int UID, final IVCSCB MFixdDevice, Context con) {
        return SDKSetPicDataCb(UID, MFixdDevice, con);
    }

    public void VCS_SetProjectionGOP(int myGOP) {
        int GOP = myGOP;
        SDK_SetProjectionGOP(GOP);

    }

    public void VCS_SetRealSizeListen(realPreviewSize mrealSize) {
        if (cameraGrap != null) {
            cameraGrap.realPreviewSize = mrealSize;
        }
    }

    public int VCS_SetRoomEvent(int roomID, IVCSCB mIDevice, Context con) {
        return SDKSetRoomEvent(roomID, mIDevice, con);
    }

    public int VCS_SetRoomOutput(int uid, int callback) {
        // The callback argument is passed before uid when calling the bridge.
        return SDKSetRoomOutput(callback, uid);
    }

    public int VCS_SetRoomPlc(int uid, int amble) {
        return SDKSetRoomPlc(uid, amble);
    }

    public int VCS_SetRoomXBitrate(int uid, int bitrate) {
        return SDKSetRoomXBitrate(uid, bitrate);
    }

    public void VCS_SetRoomXdelay(boolean hasSeiTempolar) {
        SDKxDelay(hasSeiTempolar);
    }

    public void VCS_SetSpkCaptureInfo(int frameWidth, int frameHeight, int fps, int bitrate) {
        // Capture size, fps and bitrate are handed to the capture service statically, so they
        // apply to the next capture started.
        MediaCaptureService.setcaptureInfo(frameWidth, frameHeight, fps, bitrate);
    }

    public void VCS_SetSpkCaptureListener(EventHook listener) {
    }

    public void VCS_Set_RemoteAudioCallback(boolean function, final IRemoteAudio listener) {
        SDK_Set_RemoteAudioCallback(function, listener);
    }

    public void VCS_Set_SEI_label(int ori, int index) {

        set_SEI_label(ori, index);
    }

    public void VCS_Set_Sei_Lable_For_Track(int sflip, int additionalbyte) {
        SDK_set_SEI_lable_for_track(sflip, additionalbyte);
    }

    public int VCS_ShowOutput(int uid, boolean show) {
        return 1;
    }

    public int VCS_SteOutputDen(int uid, int noise) {
        return SDKSteOutputDen(uid, noise);
    }

    public int VCS_SteOutputVAD(int uid, int track) {
        // A track of 0 or less turns VAD off and any positive track turns it on. The track value
        // is returned unchanged.
        boolean output_a = true;
        if (track <= 0) {
            output_a = false;
        }
        openVAD(output_a);
        return track;
    }

    public void VCS_StopPushCameraStream(boolean myprintf) {
        // Has no effect while screen frames are active. Otherwise, true stops camera frames unless
        // multi-send is on and sets the SEI track to 0, and false resumes them with track 1.
        if (!isScreen) {
            stopCameraSream = myprintf;
            isCameraStream = myprintf ? 0 : 1;
        }
    }

    public int VCS_StopSendAudioAndVideo(int AudioAndVideo) {
        return SDKStopSendAudioAndVideo(AudioAndVideo);
    }

    public void VCS_UpdateSEncParams(int transferType, int sysSeiLabel) {
        SDK_UpdateSEncParams(transferType, sysSeiLabel);
    }

    public void VCS_Update_SEI(int muid) {
        // Unlike onScreenOrientation, this call passes false as the last argument.
        set_SEI_label_for_track(muid, isCameraStream, false);
    }

    public int VCS_UseExtHwDecoder(boolean useXHwDec) {
        return useextHwDecoder(useXHwDec);
    }

    public void VCS_Use_Center_Inside(boolean autofixhd) {
        // Applies only to camera frames; screen frames use setScreenStream_autofixside.
        blackside = autofixhd;
    }

    public void VCS_Use_Default_AudioPlayAndRecord(boolean Playonly) {
        SDK_DefaultPlayAndRecord(Playonly);
    }


    public void VCS_Use_MultiStream(boolean multistream) {
        SDKmultitracks(multistream);
    }

    public void VCS_UserSoftEncoder(boolean Use_Soft) {
        SDKUserSoftEncoder(Use_Soft);
    }

    public void VCS_addOSD(boolean addOSD, Handler mhandler) {
        // The handler is only stored; the flag decides whether VCS_ExitRoom releases the OSD.
        this.addOSD = addOSD;
        this.mhandler = mhandler;
    }

    public int VCS_closeTrace() {
        return closeSDKTrace();
    }

    public void VCS_getClientFrame() {
        SDKgetClientFrame();
    }

    public int VCS_getCurrentDecoder() {
        return SDKgetCurrentDecodec();
    }

    public String VCS_getDebugstr() {
        return getSDKDebugstr();
    }

    public int VCS_getEncoderCounts() {
        return SDKselectEnCodec();
    }

    public int VCS_getHWSupport() {
        return SDKgetSupportHw();
    }

    public String VCS_getReturnstr() {
        return getSDKReturnstr();
    }

    public List<String> VCS_getSceneMode() {
        // Returns null, not an empty list, when no camera helper exists.
        List<String> sceneModes = null;
        if (cameraGrap != null) {
            sceneModes = cameraGrap.getSupportedSceneModes();
        }
        return sceneModes;
    }

    public String VCS_getVersion() {
        return getSDKVersion();
    }

    public List<String> VCS_getWhiteBalance() {
        List<String> manuallymodes = null;
        if (cameraGrap != null) {
            manuallymodes = cameraGrap.getSupportedWhiteBalances();
        }
        return manuallymodes;
    }

    public int VCS_getmaxExposureCompensation() {
        // With no camera helper, both exposure limits report 0.
        int maxExposureCompensation = 0;
        if (cameraGrap != null) {
            maxExposureCompensation = cameraGrap.getMaxExposure();
        }
        return maxExposureCompensation;
    }

    public int VCS_getmixExposureCompensation() {
        int minExposureCompensation = 0;
        if (cameraGrap != null) {
            minExposureCompensation = cameraGrap.getMinExposure();
        }
        return minExposureCompensation;
    }

    public boolean VCS_has_back_camera() {
        // FEATURE_CAMERA is the platform flag for a back-facing camera. This needs mcontext, so it
        // cannot be called after VCS_Cleanup.
        PackageManager pm = mcontext.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public boolean VCS_has_front_camera() {
        PackageManager pm = mcontext.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    public void VCS_kickout(int uid) {
        SDKkickout(uid);
    }

    public void VCS_openLocalAudioFrame(boolean local) {
        SDKopenLocalAudioFrame(local);
    }

    public int VCS_openTrace(String path, int level) {
        return openSDKTrace(path, level);
    }

    public void VCS_openVoiceExci(boolean localaudio) {
        SDKopenVoiceExci(localaudio);
    }


    public void VCS_setAudioChannels(int channels) {
        SDKsetAudioChannels(channels);
    }

    public int VCS_setAudioEncodeType(int idl) {
        return SDKsetAudioEncodeType(idl);
    }

    public void VCS_setAudioRecordCallback(AudioRecordOnFrame mcb) {
        SDKSetAudioRecordCallback(mcb);
    }

    public void VCS_setAudioSamplerate(int sampleRate) {
        SDKsetAudioSamplerate(sampleRate);
    }

    public void VCS_setCameraFocus(Point mpoint) {
        if (cameraGrap != null) {
            cameraGrap.triggerFocusAt(mpoint);
        }
    }

    public void VCS_setDebugLog(String lev) {
        SDKsetDebugLog(lev);
    }

    public void VCS_setDefaultLable(int additionalbyte) {
        setDefaultLable(additionalbyte);
    }

    public void VCS_setDefaultTrack(int transferType) {
        SDKsetDefaultTrack(transferType);
    }

    public void VCS_setDuplteUploadConfif(List<UploadUserBean> olist) {

        SDKsetEncoderConfig(olist);
    }


    public void VCS_setExposureCompensation(int exposure_compensation) {
        if (cameraGrap != null) {
            cameraGrap.setExposureCompensation(exposure_compensation);
        }
    }

    public void VCS_setLocalOnFrame(LocalVideoOnFrame callback,
                                    LocalAudioOnFrame mcallback) {
        SDKsetLocalVideoOnFrame(callback);
        SDKsetLocalAudioOnFrame(mcallback);
    }

    public void VCS_setMinStreamInfo(int def, int width, int height) {
        SDKsetMinStreamInfo(def, width, height);
    }

    public void VCS_setParams(int donName, int value, int reason, String data) {
        // Every parameter is forwarded. VCS_SET_ENABLE_MULTISEND is also mirrored locally: a value
        // above 0 turns EnableSendS on, and 0 or below turns it off.
        setParams(donName, value, reason, data);
        if (donName == VCS_EVENT_TYPE.VCS_SET_ENABLE_MULTISEND) {
            if (value > 0) {
                EnableSendS = true;
            } else {
                EnableSendS = false;
            }
        }

    }

    public void VCS_setSaveFrameForTest(int sendReport, String des) {
        // The save path is always set, but saving starts only when sendReport is above 0.
        SDKsetsavePath(des);
        if (sendReport > 0) {
            SDKsaveStreamForTest(1, 1, 1);
        }
    }

    public void VCS_setSceneMode(String format) {
        if (cameraGrap != null) {
            cameraGrap.setSceneMode(format);
        }
    }

    public void VCS_setScreenEnStatusInfo(MyScreenStatus listener) {
        setMmyScreenStatus(listener);
    }

    public void VCS_setSoftEncoderLevel(int Soft_lev) {
        SDKsetSoftEncoderLevel(Soft_lev);
    }

    public void VCS_setSpeakerOn(boolean on) {
        setSpeakerOn(on);
    }


    public int VCS_setUseHwDecoder(boolean usemsdk) {
        return SDKuseHwDecoder(usemsdk);
    }

    public void VCS_setUseThread(boolean useThread) {
    }

    public void VCS_setVideoOrientationInfo(VideoOrientationInfo mobj) {
        setVideoOrientationInfo(mobj);
    }

    public void VCS_setVolumePlayer(int size) {
        SDKsetVolumePlayer(size);
    }

    public void VCS_setWhiteBalance(String WhiteBalance) {
        if (cameraGrap != null) {
            cameraGrap.setWhiteBalance(WhiteBalance);
        }
    }

    public void VCS_setXbitate(int uid, int maxBitrate) {
        SDKsetXbitate(uid, maxBitrate);
    }

    public void VCS_setZoom(int level) {
        if (cameraGrap != null) {
            cameraGrap.setZoom(level);
        }
    }

    public void VCS_set_filter(int type, int value) {
        SDKfilter(type, value);
    }

    public void VCS_set_picker(int type, int value) {
        SDKpicker(type, value);
    }

    public void VCS_set_track(int type, int uid) {
        SDKtrack(type, uid);
    }

    public void VCS_set_track_sync(int type, int uid) {
        SDKSynctrack(type, uid);
    }

    public void VCS_set_track_upload(int type, int uid) {
        SDKtrack_upload(type, uid);
    }

    public void VCS_startSpkCapture(int permission, Intent data) {
        // The listener is registered before the service starts so the first capture callbacks
        // already reach the forwarder.
        MediaCaptureService.setCapRecordListener(myCaptureListner);
        Intent intent = new Intent(mcontext, MediaCaptureService.class);
        intent.setAction("ACTION_START");
        intent.putExtra("EXTRA_RESULT_CODE", permission);
        // The permission result code and the projection data's extras are both copied into the
        // start intent.
        intent.putExtras(data);
        // From Android O, a service that will run in the foreground must be started with
        // startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mcontext.startForegroundService(intent);
        } else {
            mcontext.startService(intent);
        }
        // Marks capture as running; VCS_stopSpkCapture does its teardown only while this is true.
        isairplay = true;
    }

    public void VCS_startUpload(int uid) {
        startUpload(uid);
    }

    public void VCS_stopSpkCapture() {
        // Teardown broadcasts the stop, detaches the listener, stops the service and hands the
        // stream back to the camera with the screen bitrate reset to 0.
        if (isairplay) {
            Intent intent = new Intent();
            intent.setAction("ALL");
            intent.putExtra("ACTION_NAME", "ACTION_STOP");
            mcontext.sendBroadcast(intent);
            MediaCaptureService.setCapRecordListener(null);
            Intent mintent = new Intent(mcontext, MediaCaptureService.class);
            mcontext.stopService(mintent);
            stopCameraSream = false;
            isScreen = false;
            isCameraStream = 0;
            setMainBitrate(0);
            isairplay = false;
            myInterrupt();
        }
        // The screen encoder is closed even when no capture was running.
        closeScreenEncoder();
    }

    public void VCS_stopUpload(int tracklay) {

        stopUpload(tracklay);
    }

    public void VCS_switchCamera(boolean isBack) {
        if (!externalframe) {
            // Focus is requested at (100, 100) after every switch, even when the facing did not
            // change.
            Point point = new Point(100, 100);
            if (cameraGrap != null) {
                // Clearing the forced id lets useBackCamera decide which camera opens. The camera
                // is reopened only when the facing actually changes.
                cameraGrap.forcedCameraId = -1;
                if (cameraGrap.useBackCamera != isBack) {
                    cameraGrap.useBackCamera = isBack;
                    cameraGrap.closeCamera();
                    cameraGrap.openCamera();
                }
            }
            if (cameraGrap != null) {
                cameraGrap.triggerFocusAt(point);
            }
            // The camera id is recorded as 0 for back and 1 for front even when no camera helper
            // exists yet.
            if (!isBack) {
                defaultCak = false;
                setCameraId(1);
            } else {
                defaultCak = true;
                setCameraId(0);
            }
        }
    }

    public void VCS_switchCameraById(int id) {
        if (!externalframe) {
            Point point = new Point(100, 100);
            // The camera is reopened only when a different id is requested. The id is still
            // recorded when no helper exists.
            if (cameraGrap != null && cameraGrap.forcedCameraId != id) {
                cameraGrap.forcedCameraId = id;
                cameraGrap.closeCamera();
                cameraGrap.openCamera();
            }
            if (cameraGrap != null) {
                cameraGrap.triggerFocusAt(point);
            }
            setCameraId(id);
        }
    }

    public void VCS_switchRoom(String newroom, String uid, String token) {
        switchRoom(newroom, uid, token);
    }

    public boolean getHasheadset() {
        return getHasheadset2();
    }

    public boolean getHasbluetooth() {
        return getHasbluetooth2();
    }

    public void bindDisplayView(int uid, int transferType, Surface myC) {
        mybindDisplayView(uid, transferType, myC);
    }

    public void birate_tes(int rate) {

        xbirate_test(rate);
    }

    public boolean isDefaultCak() {
        // Returns the helper's current facing, or false without a helper; it does not read
        // defaultCak.
        boolean isDef = false;
        if (cameraGrap != null) {
            isDef = cameraGrap.useBackCamera;
        }
        return isDef;
    }

    public int getCameraId() {
        // Defaults to 1 when no camera helper exists.
        int cid = 1;
        if (cameraGrap != null) {
            cid = cameraGrap.cameraId;
        }
        return cid;
    }

    public String getSD() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public void mytest() {
        SDK_mytest();
    }

    @Override
    public void onFrame(byte[] data, int frameWidth, int frameHeight, long abslTime, int rotation) {
        // The sizes are logged on the first frame only.
        if (printfmask) {
            printfmask = false;
            DebugLog.appendAndLog(new StringBuilder("onFrame camera real size  ").append(frameWidth).append("")
                    .append(frameHeight).append(" out size ").append(defaultOutWidth).append(" ")
                    .append(defaultOutHeight).append(" ").append(outWidth).append(""), outHeight, "");
        }
        // Camera frames are skipped while input frames are being supplied. Otherwise they follow
        // the same send rules as VCS_InputData but carry the camera's rotation.
        if (!InputData) {
            if (EnableSendS) {
                hkcompressYUV(0, data, frameWidth, frameHeight, defaultOutWidth,
                        defaultOutHeight, abslTime, rotation);
            } else {
                if (!stopCameraSream) {
                    hkcompressYUV(0, data, frameWidth, frameHeight, defaultOutWidth,
                            defaultOutHeight, abslTime, rotation);
                }
            }
        }
    }

    public void onResumeCamera() {
        if (cameraGrap != null) {
            // When a camera object exists and no first open is pending, it is closed and reopened.
            // The state is reset to START, and the orientation is 2 in landscape and 1 otherwise,
            // set under the helper's lock.
            if (cameraGrap.camera != null && cameraGrap.firstOpenPending == 0) {
                cameraGrap.closeCamera();
                synchronized (cameraGrap) {
                    cameraGrap.cameraState = CameraState.START;
                    if (cameraGrap.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        cameraGrap.orientation = 2;
                    } else {
                        cameraGrap.orientation = 1;
                    }
                }
                cameraGrap.openCamera();
            }
            // Covers a helper that reports being opened while holding no camera object: it is
            // closed, its orientation refreshed, and opened again.
            if (cameraGrap.camera == null && cameraGrap.cameraOpened) {
                cameraGrap.closeCamera();
                cameraGrap.refreshOrientation();
                cameraGrap.openCamera();
            }
        }
    }

    @Override
    public void onScreenFrame(byte[] data, int width, int height, int frameType, long abslTime,
                              int screenAngle, int srcW, int srcH, int crop) {
        // Any screen frame switches the camera path off until screen capture stops.
        stopCameraSream = true;
        if (screenAngle != mPosScreenAngle) {
            mPosScreenAngle = screenAngle;
        }
        // In no-encoder mode the raw frame goes to ProcessScreenFrame with the source size, crop
        // and elapsed microseconds since output creation; otherwise the frame is already encoded
        // and is pushed directly.
        if (frameType == VCS_EVENT_TYPE.NoEncoderMode) {
            ProcessScreenFrame(data, width, height, abslTime, srcW, srcH, crop,
                    System.nanoTime() / 1000L - mPresentTimeUs);
        } else {
            pushScreenFrame(0, data, width, height, abslTime);
        }
    }

    @Override
    public void onStatusinfo(int status, String info) {
        // A stop status hands the stream back to the camera, resets the screen bitrate to 0 and
        // stops the recorder. Every status, including stop, is then passed to the listener.
        if (status == VCS_EVENT_TYPE.ScreenRecordStop) {
            stopCameraSream = false;
            isScreen = false;
            isCameraStream = 0;
            setMainBitrate(0);
            if (ikRecorder != null) {
                ikRecorder.stopScreenRecording();
            }
        }
        if (mListenr != null) {
            mListenr.SRecorderInfo(status, info);
        }
    }

    @Override
    public void saveBitmap(Bitmap bitmap) {
        // Each bitmap is written as a JPEG at quality 100 into a photo folder under external
        // storage, named by the current time in milliseconds. mkdirs also creates missing parents.
        String dir = getSD() + "/OpenGLDemo/photo/";
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String path = dir + System.currentTimeMillis() + ".jpg";
        try {
            FileOutputStream fos = new FileOutputStream(path);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setAudioCurrentModeCallback(IAudioModeListener listener) {
        getCurrentMode2(listener);
    }

    public void startCameraPreview() {
        if (cameraGrap != null) {
            // Only marks the preview as wanted and sets the state and orientation; it does not
            // open the camera itself.
            cameraGrap.pendingAction = 1;
            synchronized (cameraGrap) {
                cameraGrap.cameraState = CameraState.START;
                if (cameraGrap.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    cameraGrap.orientation = 2;//ORIENTATION_LANDSCAPE;
                } else {
                    cameraGrap.orientation = 1;// ORIENTATION_PORTRAIT;
                }
            }
        }
    }

    private boolean isRtmppush = false;//CreateRoom
    private boolean multistream = false;

    /**
     * Handed to the camera helper as its previewSize in VCS_InitCamera.
     */
    public realPreviewSize cameraRealSize = new PreviewSizeForwarder(this);


    public void stopCameraPreview() {
        if (cameraGrap != null) {
            cameraGrap.pendingAction = 0;
        }
    }

    public void startCapture() {
        if (cameraGrap != null) {
            // needflush is requested only after some camera has been closed once. drawIndex is
            // reset even without a camera helper.
            cameraGrap.lastFlags = 1;
            if (isFirstCamera) {
                needflush = true;
            }
        }
        drawIndex = 0;
    }

    public void stopCapture() {
        if (cameraGrap != null) {
            cameraGrap.lastFlags = 0;
        }
    }

    /**
     * Start screen recording
     */
    public void startScreenRecording(Intent data, int destPortrait, Activity rotateActivity) {
        // Needs VCS_InitScreenRecorder first. This object is registered again as the listener,
        // mask640P forces 640x360, and without a recorder a toast is shown and the bridge
        // interrupted.
        if (!externalframe) {
            if (ikRecorder != null) {
                setOnScreenFrameCb();
                if (mask640P) {
                    screenW = 640;
                    screenH = 360;
                    ikRecorder.setScreenDimensions(640, 360, mcontext);
                }
                if (!isXL) {
                    isXL = true;
                    setXlisten();
                }
                ikRecorder.startScreenRecording(data, destPortrait, rotateActivity);
            } else {
                showLongToast("");
                myInterrupt();
            }
        }
    }

    public void stopScreenRecording() {
        // After stopping the recorder, camera frames are allowed again and the screen bitrate is
        // reset to 0.
        if (!externalframe) {
            if (ikRecorder != null) {
                ikRecorder.stopScreenRecording();
            }
            myInterrupt();
            stopCameraSream = false;
            setMainBitrate(0);
        }
        // System-audio capture is stopped even in external-frame mode.
        VCS_stopSpkCapture();
    }

    /**
     * Overrides the screen bitrate.
     */
    public void resetScreenBitrate(int bitrate) {
        // The value is stored and applied at once, unlike setVideoBitrate, which needs a recorder.
        screenBitrate = bitrate;
        setMainBitrate(bitrate);
    }

    public void releaseScreenRecord() {
        // After release the recorder and listener are gone, so VCS_InitScreenRecorder must run
        // again before the next recording.
        if (!externalframe) {
            if (ikRecorder != null) {
                ikRecorder.stopScreenRecording();
                ikRecorder.release();
            }
            myInterrupt();
            ikRecorder = null;
            mListenr = null;
        }
        VCS_stopSpkCapture();
    }

    public void setOnScreenFrameCb() {
        // Re-registers this object so screen frames and status reach onScreenFrame and
        // onStatusinfo.
        if (!externalframe) {
            setIKScreenRecordListener(this);
        }
    }

    /**
     * Sets a callback for screen record events.
     */
    public void setIKScreenRecordListener(ScreenListener listener) {
        if (ikRecorder != null) {
            ikRecorder.setIKRecorderListener(listener);
        }
    }

    /**
     * Sets the audio source for recording.
     */
    public void setAudioSource(String source) {
        if (ikRecorder != null) {
            ikRecorder.setAudioSource(source);
        }
    }

    /**
     * Sets the video encoder to be used for recording.
     */
    public void setVideoEncoder(String encoder) {
        if (ikRecorder != null) {
            ikRecorder.setVideoEncoder(encoder);
        }
    }

    /**
     * Sets the audio sampling rate for recording.
     */
    public void setAudioSamplingRate(int samplingRate) {
        if (ikRecorder != null) {
            ikRecorder.setAudioSamplingRate(samplingRate);
        }
    }

    /**
     * Specifies the audio encoding bit rate for recording.
     */
    public void setAudioBitrate(int bitrate) {
        if (ikRecorder != null) {
            ikRecorder.setAudioBitrate(bitrate);
        }
    }

    /**
     * Sets the format of the output file produced during recording.
     */
    public void setOutputFormat(String outputFileFormat) {
        if (ikRecorder != null) {
            ikRecorder.setOutputFormat(outputFileFormat);
        }
    }

    /**
     * Specifies the video encoding bit rate for recording and for the screen stream.
     */
    public void setVideoBitrate(int bitrate) {
        // The screen stream bitrate is updated only when a recorder exists.
        if (ikRecorder != null) {
            ikRecorder.setVideoBitrate(bitrate);
            set_ScreenBitrate(bitrate);
        }
    }

    /**
     * Specifies the video encoding frame rate for recording and for the screen stream.
     */
    public void setVideoFrameRate(int fps) {
        // The screen stream fps, like the recorder's, is updated only when a recorder exists.
        if (ikRecorder != null) {
            ikRecorder.setVideoFrameRate(fps);
            set_screenfps(fps);
        }
    }

    /**
     * Specifies the video dimension to use for recording.
     *
     * @param width,  in pixels
     * @param height, in pixels
     */
    public void setScreenDimensions(int width, int height) {
        // screenW and screenH change only when a recorder exists to receive the new size.
        if (ikRecorder != null) {
            screenW = width;
            screenH = height;
            ikRecorder.setScreenDimensions(width, height, mcontext);
        }
    }

    /**
     * Where the recording video will be saved
     *
     * @param file enter a valid path.
     */
    public void setOutputPath(String file) {
        if (ikRecorder != null) {
            ikRecorder.setOutputPath(file);
        }
    }

    /**
     * Sets the media file name for recording.
     *
     * @param file filepath
     */
    public void setFileName(String file) {
        if (ikRecorder != null) {
            ikRecorder.setFileName(file);
        }
    }


    /**
     * Sets the intent's Small icon for notification.
     */
    public void setNotificationSmallIcon(int drawable) {
        if (ikRecorder != null) {
            ikRecorder.setNotificationSmallIcon(drawable);
        }
    }

    /**
     * Sets the intent's Title for notification.
     */
    public void setNotificationTitle(String title) {
        if (ikRecorder != null) {
            ikRecorder.setNotificationTitle(title);
        }
    }

    /**
     * Sets the intent's Description for notification.
     */
    public void setNotificationDescription(String description) {
        if (ikRecorder != null) {
            ikRecorder.setNotificationDescription(description);
        }
    }

    /**
     * Sets the intent's button text for notification.
     */
    public void setNotificationButtonText(String text) {
        if (ikRecorder != null) {
            ikRecorder.setNotificationButtonText(text);
        }
    }

    public void setScreenRecoderMode(int mode) {
        if (ikRecorder != null) {
            ikRecorder.setScreenRecoderMode(mode);
        }
    }

    public void shouldShowNotification(boolean shouldShowNotification) {
        if (ikRecorder != null) {
            ikRecorder.shouldShowNotification(shouldShowNotification);
        }
    }

    public void setSizealterable(boolean alterable) {
        if (ikRecorder != null) {
            ikRecorder.setalterable(alterable);
        }
    }

    public void setScreenXbit(boolean xbit) {
        if (ikRecorder != null) {
            ikRecorder.setXbit(xbit);
        }
    }

    public boolean isBusyRecording() {
        // Reports false when no recorder exists.
        if (ikRecorder != null) {
            return ikRecorder.isBusyRecording();
        }
        return false;
    }

    public void isAudioEnabled(boolean isAudioEnabled) {
        if (ikRecorder != null) {
            ikRecorder.isAudioEnabled(isAudioEnabled);
        }
    }


    public void printfrack(String ptack) {
        trackPrintf(ptack);
    }

    /**
     * Always returns 0 after registering the callback.
     */
    public int setLocalVideoOnFrame(LocalVideoOnFrame callback) {
        SDKsetLocalVideoOnFrame(callback);
        return 0;
    }

    public int setLocalAudioOnFrame(LocalAudioOnFrame callback) {
        SDKsetLocalAudioOnFrame(callback);
        return 0;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void openLocalAudioFrame(boolean caci) {
        SDKopenLocalAudioFrame(caci);
    }

    public int getRealWidth() {
        // Prefers the camera's preview width; without a helper, it returns the width of the last
        // frame pushed, initially 320.
        if (cameraGrap != null) {
            realWidth = cameraGrap.previewWidth;
        }
        return realWidth;
    }

    public int getRealHeight() {
        if (cameraGrap != null) {
            realHeight = cameraGrap.previewHeight;
        }
        return realHeight;
    }

    public int getRealOutWidth() {
        // Reflects the size of the last input frame that caused hkcompressYUV to rebuild the
        // output.
        return outWidth;
    }

    public int getRealOutHeight() {
        return outHeight;
    }

    /**
     * Sets the camera rotation.
     *
     * @param rotate Set to Rotate Degree
     */
    public void setRotation(int rotate) {
        // Takes effect only at the next VCS_InitCamera.
        cameraDegree = rotate;
    }

    public void setPreViewSize(int width, int height) {
        // Read at VCS_InitCamera; under mask640P the request is replaced by 640x480.
        defPreWidth = width;
        defPreHeight = height;
        if (mask640P) {
            defPreWidth = 640;
            defPreHeight = 480;
        }

    }

    public void setDefaultBackCamera(boolean isBack) {
        // Back maps to camera id 0 and front to 1. The facing is used when VCS_InitCamera next
        // runs.
        defaultCak = isBack;
        if (defaultCak) {

            setCameraId(0);
        } else {

            setCameraId(1);
        }
    }

    public void setMirror(boolean ismirror) {
        isMirror = ismirror;
    }

    public void setDegree(int mdegree) {
        degree = mdegree;
    }


    public void setPushMAXBitrate(int maxBitrate) {
        // Applied at once and applied again on each VCS_JoniRoom.
        myMaxBitrate = maxBitrate;
        setMYMaxBitrate(myMaxBitrate);
    }

    public void setScreenStream_Rotate(int rotate) {
        // srotate, sblackside and smirror are used only by ScreencompressYUV for RGBA screen
        // frames.
        srotate = rotate;
    }

    public void setScreenStream_autofixside(boolean blackside) {
        sblackside = blackside;
    }

    public void setScreenStream_mirror(boolean smirror) {
        this.smirror = smirror;
    }

    public void setCameraFPS(int fps) {
        // An existing camera helper gets the new rate at once; for example, 25 fps gives an
        // interval of 90000 / 25 = 3600. camerafps is stored in every case so a later
        // VCS_InitCamera uses it.
        if (cameraGrap != null) {
            cameraGrap.targetFps = fps;
            cameraGrap.frameRate = fps;
            if (fps > 0) {
                cameraGrap.frameInterval = 90000 / fps;
            }
            float rate = fps;
            if (rate <= 0.0f) {
                Log.d("", ("framerate should be positive but got ") + rate);
            }
        }
        camerafps = fps;
    }

    public void generateWarnPic(byte[] src, int w, int h) {
    }

}
