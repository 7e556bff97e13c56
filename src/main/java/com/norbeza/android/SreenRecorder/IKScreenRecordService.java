/*
 * Captures the device screen through a MediaProjection as a foreground service and hands frames to
 * one static ScreenListener. onStartCommand reads the requested size, bitrates and projection
 * token from the intent, derives the capture size SrcW x SrcH and posts the notification. It then
 * builds the frame sink, the projection and a VirtualDisplay, in that order. Since it sets Mode to
 * NoEncoderMode and modetype to 0, the display renders into an RGBA ImageReader whose callback
 * fills the bounded static YUVQueue, which a worker thread drains, paces with shouldDrop and
 * forwards through onScreenFrame. Rotation changes resize the display; onDestroy tears everything
 * down through resetAll.
 */
package com.norbeza.android.SreenRecorder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Icon;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import com.norbeza.android.DebugLog;
import com.norbeza.android.VCS_EVENT_TYPE;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Started with an intent that carries the projection result and the capture settings; other code
 * reaches it either through static setters such as setRecordListener and setXbit or through the
 * Binder returned by onBind.
 */
public class IKScreenRecordService extends Service {
    private static final String TAG = "IKScreenRecordService";

    /**
     * Created in onStartCommand, then disabled and dropped in resetAll; its callback forwards to
     * OrientationChanged.
     */
    OrientationEventListener mOrientationEventListener = null;
    private boolean isLandscape = false;
    protected boolean isRun = false;

    private MediaProjection mMediaProjection = null;
    private VirtualDisplay mVirtualDisplay = null;

    private int count = 0;

    /**
     * Chooses between feeding a VideoMediaCodec input surface (EncoderMode) and reading RGBA
     * frames from an ImageReader; onStartCommand sets NoEncoderMode, so the initial value only
     * matters before the first start.
     */
    private int Mode = VCS_EVENT_TYPE.EncoderMode;

    private boolean landscape = false;

    private boolean iSrecording = false;

    private byte[] data = null;

    private boolean changSize = false;

    private int currentDgree = -1;

    private Intent mIntent = null;

    private static String filePath;
    private static String fileName;

    private String path;

    /**
     * Static so that setXbit can reach the codec without an instance; initRecorder replaces it,
     * and resetAll or resetDisplay releases it and sets it to null.
     */
    private static VideoMediaCodec mVideoMediaCodec;

    /**
     * Set from the "xbit" extra; while false, setXbit ignores bitrate changes.
     */
    private static boolean usexbit;

    private static MyMediaEncoder myMediaEncoder;

    private int audioSourceAsInt;

    private int videoEncoderAsInt;

    private int outputFormatAsInt;

    /**
     * Written by onStartCommand, stopRecording, StopThread and MyStop and read on every pass of
     * the worker loop on another thread, hence volatile; clearing it ends the worker after its
     * current sleep.
     */
    private static volatile boolean encoderRun;

    /**
     * Bumped each time StartEncoderMyThread builds a worker; a worker keeps looping only while its
     * own number is still the latest, so a newly started worker retires any older one.
     */
    private static volatile int encoderThreadNo;

    public static void MyStop() {
        encoderRun = false;
    }

    /**
     * Static and shared by every instance; set through setRecordListener and cleared in onDestroy,
     * and every use checks it for null first.
     */
    private static ScreenListener mlistener;

    private static int yuvqueuesize = 15;

    /**
     * Holds at most 15 frames between the ImageReader callback, which drops the oldest frame when
     * the queue is full, and the worker thread, which polls it. Cleared on reset, resize and
     * destroy so that frames of an old size are not forwarded after a change.
     */
    private static ArrayBlockingQueue<MyDataBean> YUVQueue = new ArrayBlockingQueue<MyDataBean>(yuvqueuesize);

    private static int imageLogCount = 0;

    /**
     * Last display rotation seen by onConfigurationChanged, as a Surface rotation value 0 to 3; -1
     * means none seen yet, so the first configuration change always counts as a rotation. Reset to
     * -1 on every start.
     */
    private int CurrentAngle = -1;

    /**
     * Angle stamped onto each captured frame in onImageAvailable.
     */
    private int postAngle = 0;

    /**
     * 0 selects the path where the projection renders into a local sink; 1 selects MyMediaEncoder
     * through startRecording and stopRecording.
     */
    private int modetype = 0;

    /**
     * Capture size in pixels, derived from the requested size and the real screen's aspect ratio;
     * it sizes the sink and the VirtualDisplay and is reported with every frame.
     */
    private int SrcW;
    private int SrcH;

    private int tempWidth;
    private int tempHeight;
    private int previewWidth;
    private int previewHeight;

    private int myframes = 0;
    private long mystartTime = 0;
    private float mykfps = 0;
    private int myW = 0, myH = 0;

    private byte[] tempData = null;

    private boolean isCustomSettingsEnabled;

    private int videoBitrate;
    private int videoFrameRate;
    private boolean isVideoHD;

    private boolean isAudioEnabled;
    private int audioBitrate;
    private int audioSamplingRate;

    /**
     * Input surface of the VideoMediaCodec that the EncoderMode display renders into.
     */
    private Surface msurface;

    public static final int COLOR_FormatI420 = 1;
    public static final int COLOR_FormatNV21 = 2;

    /**
     * Tolerance in microseconds: shouldDrop lets a frame through when it comes at most this much
     * before its slot.
     */
    private int kMaxJitterUs = 2000; // 2ms
    private volatile boolean running = false;

    private Timer timer = null;

    /**
     * Gates diffFrame; while true, the timer path resends the held frame.
     */
    private boolean nodata = true;

    private long difftime = 0;
    private long currtT = 0;

    private String name;

    /**
     * Runs on the timer and, once at least one second in microseconds has passed since currtT,
     * resends the held frame through diffFrame. Wall-clock milliseconds are multiplied by 1000 to
     * get microseconds.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            difftime = System.currentTimeMillis() * 1000;
            if ((difftime - currtT) >= 1000000) {
                diffFrame(difftime);
            }
        }
    };

    /**
     * Recomputes the capture size the way onStartCommand does, but subtracts one and rounds the
     * height down to even before rounding both sides up to multiples of 16. It then swaps in a
     * fresh ImageReader of that size and points the existing VirtualDisplay at it, so
     * mVirtualDisplay and mMediaProjection must already exist.
     */
    private void Resize() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.getDefaultDisplay().getRealMetrics(outMetrics);
        int screenwidth = outMetrics.widthPixels;
        int screenheight = outMetrics.heightPixels;
        // index is the real screen's width over height, e.g. 1080x2400 gives 0.45; the capture
        // height is the chosen width divided by it, so the capture keeps the screen's shape.
        float index = (float) screenwidth / screenheight;
        // The requested long side becomes SrcW when the request and the screen agree in
        // orientation; otherwise the requested short side is used. Example: a 1280x720 request on
        // a 1080x2400 portrait screen takes the inner else branch, so SrcW = 720, and SrcH =
        // (int)(720 / 0.45) - 1, which the even step turns into 1598.
        if (mScreenWidth > mScreenHeight) {
            //横屏
            if (screenwidth >= screenheight) {
                SrcW = mScreenWidth;
                SrcH = (int) ((float)mScreenWidth / index) - 1;
                SrcH = SrcH / 2 * 2;
            } else {
                SrcW = mScreenHeight;
                SrcH = (int) ((float) mScreenHeight / index) - 1;
                SrcH = SrcH / 2 * 2;
            }
        } else {
            //竖屏
            if (screenwidth < screenheight) {
                SrcW = mScreenWidth;
                SrcH = (int) ((float)mScreenWidth / index) - 1;
                SrcH = SrcH / 2 * 2;
            } else {
                SrcW = mScreenHeight;
                SrcH = (int) ((float) mScreenHeight / index) - 1;
                SrcH = SrcH / 2 * 2;
            }
        }

        // Rounds up to the next multiple of 16: (1598 + 15) / 16 * 16 = 1600, while 720 stays 720.
        SrcW = (SrcW + 15) / 16 * 16;
        SrcH = (SrcH + 15) / 16 * 16;

        if (null != mImageReader) {
            mImageReader.close();
            mMediaProjection.stop();
            mImageReader = null;
        }
        // Two RGBA_8888 buffers; with no handler given, the listener runs on the looper of the
        // calling thread.
        mImageReader = ImageReader.newInstance(SrcW, SrcH, PixelFormat.RGBA_8888, 2);
        mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, null);
        // The display is pointed at the new reader before the resize, so it renders into a surface
        // of the new size.
        mVirtualDisplay.setSurface(mImageReader.getSurface());
        mVirtualDisplay.resize(SrcW, SrcH, mScreenDensity);
    }

    /**
     * Turns the result code and data intent from the projection consent into a MediaProjection. On
     * failure the exception is logged and mMediaProjection is not assigned, so callers test it for
     * null afterwards. Must run before initVirtualDisplay.
     */
    private void initMediaProjection() {
        try {
            mMediaProjection =
                    ((MediaProjectionManager) Objects.requireNonNull(getSystemService(Context.MEDIA_PROJECTION_SERVICE))).getMediaProjection(mResultCode, mResultData);
            mMediaProjection.registerCallback(mecab, null);

        } catch (Exception e) {
            Log.e("", "getMediaProjection error::" + e.toString());
        }

    }

    /**
     * Whenever the projection stops, whether the system stops it or a stop call in this class
     * does, the callback unregisters itself.
     */
    MediaProjection.Callback mecab = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            if (mMediaProjection != null) {
                mMediaProjection.unregisterCallback(mecab);
            }
            Log.e("PPP", "-------MediaProjection stop--------");
            super.onStop();
        }
    };

    /**
     * Builds the sink the display renders into: a prepared VideoMediaCodec in EncoderMode, or
     * otherwise a new two-buffer RGBA ImageReader, both sized SrcW x SrcH. Acts only when modetype
     * is 0, and must run before initVirtualDisplay, which takes the sink's surface.
     */
    private void initRecorder() {
        if (modetype == 0) {
            if (Mode == VCS_EVENT_TYPE.EncoderMode) {
                mVideoMediaCodec = new VideoMediaCodec();
                mVideoMediaCodec.setEncoderListener(EncodepushFrame);
                mVideoMediaCodec.setEncoderSize(SrcW,SrcH);
                mVideoMediaCodec.setEncodeInfo(videoBitrate, videoFrameRate, 1);
                mVideoMediaCodec.setPrepare();
            } else {
                // Closes any earlier reader so that its buffers are freed before the replacement
                // is made.
                if (null != mImageReader) {
                    mImageReader.close();
                }
                mImageReader = ImageReader.newInstance(SrcW, SrcH, PixelFormat.RGBA_8888, 2);
                mImageReader.setOnImageAvailableListener(mOnImageAvailableListener,null);
            }
        }
    }

    /**
     * Creates the VirtualDisplay that mirrors the screen into the sink from initRecorder, at SrcW
     * x SrcH and the intent's density. In EncoderMode it then starts the codec and reports an
     * orientation. On the reader path a failure is logged and mVirtualDisplay is not assigned,
     * which resetDisplay checks for. With modetype 1 it only reports the orientation.
     */
    private void initVirtualDisplay() {
        if (modetype == 0) {
            if (Mode == VCS_EVENT_TYPE.EncoderMode) {
                msurface = mVideoMediaCodec.getmSurface();
                // AUTO_MIRROR makes the virtual display show the content of the default display.
                mVirtualDisplay =
                        mMediaProjection.createVirtualDisplay("IKScreenRecordService-display",
                                SrcW,SrcH
                                ,mScreenDensity,
                                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                                msurface, new VirtualDisplay.Callback() {
                                    @Override
                                    public void onPaused() {
                                        super.onPaused();
                                    }

                                    @Override
                                    public void onResumed() {
                                        super.onResumed();
                                    }

                                    @Override
                                    public void onStopped() {
                                        super.onStopped();
                                    }
                                }, null);
                // The codec is started only after the display is attached to its input surface.
                mVideoMediaCodec.isRun(true);
                mVideoMediaCodec.getBuffer();

                if (mlistener != null) {
                    int ro = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                    int record_rotate = 0;
                    // Rotations 1 and 3 (90 and 270 degrees) are reported as 180 and the others as
                    // 0; the same value goes into postAngle.
                    if (CurrentAngle == 1 || CurrentAngle == 3) {
                        record_rotate = 180;
                    } else {
                        record_rotate = 0;
                    }
                    postAngle = record_rotate;
                    mlistener.onScreenOrientation(record_rotate);
                }
            } else {
                try
                {
                    Log.d("", "" + SrcW + " " + SrcH);
                    mVirtualDisplay =
                            mMediaProjection.createVirtualDisplay("IKScreenRecordService",
                                    SrcW, SrcH,
                                    mScreenDensity,
                                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                                    mImageReader.getSurface(), new VirtualDisplay.Callback() {
                                        @Override
                                        public void onPaused() {
                                            super.onPaused();
                                        }

                                        @Override
                                        public void onResumed() {
                                            super.onResumed();
                                        }

                                        @Override
                                        public void onStopped() {
                                            super.onStopped();
                                        }
                                    }, null);

                    Log.d("", "mVirtualDisplay:: " + mVirtualDisplay);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Log.e("", "createVirtualDisplay error:" + e.toString());
                }
            }

        } else {
            if (mlistener != null) {
                int ro = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                int record_rotate = 0;
                if (CurrentAngle == 1 || CurrentAngle == 3) {
                    record_rotate = 180;
                } else {
                    record_rotate = 0;
                }
                postAngle = record_rotate;
                mlistener.onScreenOrientation(record_rotate);
            }
        }
    }

    /**
     * Runs for each frame the display produces. acquireLatestImage skips older queued images, so
     * only the newest one is copied. The whole first-plane buffer, row padding included, is copied
     * into a new array, and the padding is folded into the width. Example: at width 720,
     * pixelStride 4 and rowStride 3072, rowPadding is 192 bytes, so the bean gets width 768 and
     * crop 48.
     */
    private final ImageReader.OnImageAvailableListener mOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(final ImageReader imageReader) {
            final Image image = imageReader.acquireLatestImage();
            // Logs only the first few callbacks; imageLogCount counts non-null images only.
            if (imageLogCount < 4) {
                Log.e("", "mOnImageAvailableListener  " + SrcW + " " + SrcH + "YUVQueue:" + YUVQueue.size() + "image:" + image);
            }
            if (image == null) {
                return;
            }
            imageLogCount++;
            final Image.Plane[] planes = image.getPlanes();
            if (planes[0].getBuffer() == null) {
                return;
            }
            int width = image.getWidth();
            int height = image.getHeight();
            ByteBuffer buffer = planes[0].getBuffer();
            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();
            int rowPadding = rowStride - pixelStride * width;
            byte[] newData = new byte[buffer.remaining()];
            buffer.get(newData);
            // Rewinds the plane buffer after the bulk copy.
            buffer.position(0);
            count++;
            MyDataBean bean = new MyDataBean();
            bean.setAngel(postAngle);
            // Width in whole pixels per padded row, so that a consumer can step through the data
            // by rows and trim crop pixels from each one.
            bean.setWidth(width + ( rowPadding == 0 ? 0 :(rowPadding / pixelStride)));
            bean.setHeight(height);
            bean.setData(newData);
            bean.setCrop(rowPadding == 0 ? 0 :(rowPadding / pixelStride));
            // ArrayBlockingQueue.add throws when the queue is full, so the oldest frame is dropped
            // first; this also caps the backlog at 15 frames.
            if (YUVQueue.size() >= 15) {
                YUVQueue.poll();
            }
            YUVQueue.add(bean);

            // Closing returns the image to the reader, which holds only two, so later acquires
            // depend on it.
            image.close();
        }
    };

    /**
     * Passes each encoded frame from VideoMediaCodec to the listener, along with the capture size
     * and a crop of 0.
     */
    public VideoMediaCodec.kmEncoderListener EncodepushFrame = new VideoMediaCodec.kmEncoderListener() {
        @Override
        public void onEncodeFrame(byte[] data, int w, int h, long time) {
            if (mlistener != null) {
                mlistener.onScreenFrame(data, w, h, Mode, time, currentDgree, SrcW, SrcH,0);
            }
        }
    };


    /**
     * Full teardown used by onDestroy. It clears the queue, stops orientation tracking, tells the
     * listener that recording stopped and leaves the foreground. It then releases the display,
     * then the sink, and last stops and drops the projection. Exceptions inside the try are
     * printed, and mIntent is cleared either way.
     */
    private void resetAll() {
        YUVQueue.clear();
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
            mOrientationEventListener = null;
        }
        if (mlistener != null) {
            mlistener.onStatusinfo(VCS_EVENT_TYPE.ScreenRecordStop, "stop screen recorder");
        }

        try {
            // true also removes the foreground notification.
            stopForeground(true);

            // The display is released before the codec or reader it renders into.
            if (mVirtualDisplay != null) {
                mVirtualDisplay.release();
                mVirtualDisplay = null;
            }

            if (modetype == 0) {
                if (Mode == VCS_EVENT_TYPE.EncoderMode) {
                    if (mVideoMediaCodec != null) {
                        if (null != mMediaProjection) {
                            mMediaProjection.unregisterCallback(mecab);
                            mMediaProjection.stop();
                        }
                        mVideoMediaCodec.release();
                        mVideoMediaCodec = null;
                    }
                } else {
                    if (null != mImageReader) {
                        // Removing the listener keeps late frames from reaching the queue after
                        // teardown.
                        mImageReader.setOnImageAvailableListener(null, null);
                        if (null != mMediaProjection) mMediaProjection.stop();
                    }
                }
            }

            if (modetype == 1) {
                stopRecording();
            }

            // Runs for every mode, so a projection left by the branches above is still
            // unregistered, stopped and dropped.
            if (null != mMediaProjection) {
                mMediaProjection.unregisterCallback(mecab);
                mMediaProjection.stop();
                mMediaProjection = null;
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
        mIntent = null;
    }

    /**
     * Requested capture size from the intent; 1280x720 when either extra is missing or 0.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Projection consent result from the "code" and "data" extras; initMediaProjection passes both
     * to getMediaProjection.
     */
    private int mResultCode;
    private Intent mResultData;
    private int mScreenDensity;

    private ImageReader mImageReader;


    /**
     * Rebuilds capture from scratch. It tears down the display, the sink and the projection, and
     * recomputes SrcW x SrcH with the -1 and even step but without 16-alignment. It then reruns
     * initRecorder, initMediaProjection and initVirtualDisplay in that order. Errors go to the
     * ResultReceiver in mIntent, which only onStartCommand sets. With modetype 1 it ends by
     * starting MyMediaEncoder.
     */
    private void resetDisplay() {
        YUVQueue.clear();
        if (modetype == 0) {
            if (mVirtualDisplay != null) {
                mVirtualDisplay.release();
                mVirtualDisplay = null;
            }

            if (Mode == VCS_EVENT_TYPE.EncoderMode) {
                if (mVideoMediaCodec != null) {
                    mMediaProjection.stop();
                    mVideoMediaCodec.release();
                    mVideoMediaCodec = null;
                }
            } else {
                if (null != mImageReader) {
                    mMediaProjection.stop();
                }
            }
        } else {
            stopRecording();
        }

        if (null != mMediaProjection) {
            mMediaProjection.unregisterCallback(mecab);
            mMediaProjection.stop();
            mMediaProjection = null;
        }

        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.getDefaultDisplay().getRealMetrics(outMetrics);
        int screenwidth = outMetrics.widthPixels;
        int screenheight = outMetrics.heightPixels;
        float index = (float) screenwidth / screenheight;
        if (mScreenWidth > mScreenHeight) {
            //横屏
            if (screenwidth >= screenheight) {
                SrcW = mScreenWidth;
                SrcH = (int) ((float)mScreenWidth / index) - 1;
                SrcH = SrcH / 2 * 2;
            } else {
                SrcW = mScreenHeight;
                SrcH = (int) ((float) mScreenHeight / index) - 1;
                SrcH = SrcH / 2 * 2;
            }
        } else {
            //竖屏
            if (screenwidth < screenheight) {
                SrcW = mScreenWidth;
                SrcH = (int) ((float)mScreenWidth / index) - 1;
                SrcH = SrcH / 2 * 2;
            } else {
                SrcW = mScreenHeight;
                SrcH = (int) ((float) mScreenHeight / index) - 1;
                SrcH = SrcH / 2 * 2;
            }
        }

        try {
            initRecorder();
        } catch (Exception e) {
            // The ResultReceiver stored under BUNDLED_LISTENER gets result code -1, with the stack
            // trace under "errorReason".
            ResultReceiver resultReceiver = mIntent.getParcelableExtra(BUNDLED_LISTENER);
            Bundle resultData = new Bundle();
            resultData.putString("errorReason", Log.getStackTraceString(e));
            resultReceiver.send(-1, resultData);

            if (mlistener != null) mlistener.onStatusinfo(VCS_EVENT_TYPE.ScreenRecordError, "initRecorder Error");
        }

        try {
            initMediaProjection();
        } catch (Exception e) {
            ResultReceiver resultReceiver = mIntent.getParcelableExtra(BUNDLED_LISTENER);
            Bundle resultData = new Bundle();
            resultData.putString("errorReason", Log.getStackTraceString(e));
            resultReceiver.send(-1, resultData);

            if (mlistener != null) mlistener.onStatusinfo(VCS_EVENT_TYPE.ScreenRecordError, "MediaProjection Error");
        }

        // With no projection no display can be made, so the rebuild stops here.
        if (mMediaProjection == null) {
            if (mlistener != null) mlistener.onStatusinfo(VCS_EVENT_TYPE.ScreenRecordError, "mMediaProjection isNull");
            stopRecording();
            return;
        }

        initVirtualDisplay();
        if (mVirtualDisplay == null) {
            ResultReceiver resultReceiver = mIntent.getParcelableExtra(BUNDLED_LISTENER);
            Bundle resultData = new Bundle();
            resultData.putString("errorReason", "mVirtualDisplay isNull");
            resultReceiver.send(-1, resultData);

            Log.d("", "Init DISPLAY::mVirtualDisplay isNull");
            if (mlistener != null) mlistener.onStatusinfo(VCS_EVENT_TYPE.ScreenRecordError, "Init DISPLAY Error");
            stopRecording();
            return;
        } else {
            if (mlistener != null) mlistener.onStatusinfo(VCS_EVENT_TYPE.ScreenRecordStart, "ScreenRecord start OK");
        }

        Log.d("", "" + SrcW + " " + SrcH +" screen "+screenwidth+" "+screenheight);
        DebugLog.appendAndLog(new StringBuilder("screen record best size::").append(SrcW).append("").append(SrcH)
                .append(" bitrate::").append(videoBitrate).append(" frames::"), videoFrameRate, "");

        if (modetype == 1) {
            startRecording();
        }
    }

    /**
     * Adapts the running display to a rotation. It detaches the display's surface, clears queued
     * frames of the old size, recomputes SrcW x SrcH, resizes the display, rebuilds the reader
     * through initRecorder and reattaches it. Returns at once when there is no display.
     */
    private void resizeVirtualDisplay() {
        if (mVirtualDisplay == null) {
            return;
        }
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.getDefaultDisplay().getRealMetrics(outMetrics);
        int screenwidth = outMetrics.widthPixels;
        int screenheight = outMetrics.heightPixels;
        float index = (float) screenwidth / screenheight;
        // The surface is detached first so that the display does not render into the reader that
        // initRecorder is about to close.
        mVirtualDisplay.setSurface(null);
        YUVQueue.clear();
        if (mScreenWidth > mScreenHeight) {
            //横屏
            if (screenwidth >= screenheight) {
                SrcW = mScreenWidth;
                SrcH = (int) ((float)mScreenWidth / index) - 1;
                SrcH = SrcH / 2 * 2;
            } else {
                SrcW = mScreenHeight;
                SrcH = (int) ((float) mScreenHeight / index) - 1;
                SrcH = SrcH / 2 * 2;
            }
        } else {
            //竖屏
            if (screenwidth < screenheight) {
                SrcW = mScreenWidth;
                SrcH = (int) ((float)mScreenWidth / index) - 1;
                SrcH = SrcH / 2 * 2;
            } else {
                SrcW = mScreenHeight;
                SrcH = (int) ((float) mScreenHeight / index) - 1;
                SrcH = SrcH / 2 * 2;
            }
        }
        if (YUVQueue != null) {
            YUVQueue.clear();
        }

        if (mVirtualDisplay != null) {
            mVirtualDisplay.resize(SrcW, SrcH, mScreenDensity);
        }
        try {
            initRecorder();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Takes the surface from mImageReader, so this step expects the path where initRecorder
        // created a reader.
        mVirtualDisplay.setSurface(mImageReader.getSurface());
    }

    /**
     * MyMediaEncoder path for modetype 1: builds an encoder on the current projection at SrcW x
     * SrcH with the configured bitrate and frame rate, registers screenCallBack and starts it.
     * screenCallBack forwards frames only while iSrecording is true.
     */
    private void startRecording() {
        if (mMediaProjection != null) {
            myMediaEncoder = new MyMediaEncoder(mMediaProjection, SrcW, SrcH, mScreenDensity)
                    .setVideoBit(videoBitrate)
                    .setVideoFPS(videoFrameRate);
        }

        if (myMediaEncoder != null) {
            myMediaEncoder.setOnScreenCallBack(screenCallBack);
            myMediaEncoder.start();
            iSrecording = true;
        } else {
            if (mlistener != null) mlistener.onStatusinfo(VCS_EVENT_TYPE.ScreenRecordError, "Init DISPLAY Error");
        }
    }

    /**
     * Starts the worker that drains YUVQueue and hands frames to the listener. Each pass polls at
     * most one frame, asks shouldDrop about the wall clock in microseconds, forwards the frame if
     * it is kept, then sleeps 50 ms. That allows about 20 passes per second, which shouldDrop
     * trims to the configured frame rate.
     */
    private void StartEncoderMyThread() {
        new Thread(new Runnable() {
            int tempW = 0, tempH = 0, tempAngle = 0, tempcrop = 0;
            byte[] tempData = null;
            // Start time in microseconds; each forwarded frame carries its age since this point as
            // its timestamp.
            long mPresentTimeUs = System.nanoTime() / 1000;
            // only the thread started last runs; a new start ends the older one
            int threadNo = ++encoderThreadNo;

            @Override
            public void run() {
                byte[] newData = null;
                int temp_widht = 0, temp_height = 0, temp_angle = 0, temp_crop = 0;
                // Exits when encoderRun is cleared or when a newer worker has taken a higher
                // number.
                while (encoderRun && threadNo == encoderThreadNo) {
                    // queue size before polling; the newest frame is kept as fallback
                    int size = YUVQueue.size();
                    if (size > 0) {
                        MyDataBean temp;
                        temp = YUVQueue.poll();
                        if (null != temp) {
                            newData = temp.getData();
                            temp_widht = temp.getWidth();
                            temp_height = temp.getHeight();
                            temp_angle = temp.getAngel();
                            temp_crop = temp.getCrop();
                            // When this poll emptied the queue, the frame is also kept in the temp
                            // fields for reuse.
                            if (size <= 1) {
                                tempData = newData;
                                tempW = temp_widht;
                                tempH = temp_height;
                                tempAngle = temp_angle;
                                tempcrop = temp_crop;
                            }
                        }
                    }
                    // newData keeps its value across passes, so once a frame has arrived, an empty
                    // queue makes the loop forward the previous frame again, still subject to
                    // shouldDrop.
                    if (newData != null) {
                        long currTime = System.currentTimeMillis() * 1000;
                        if (shouldDrop(currTime)) {
                        } else {
                            if (mlistener != null) {
                                long timestamp = (System.nanoTime() / 1000 - mPresentTimeUs);
                                mlistener.onScreenFrame(newData, temp_widht, temp_height, Mode, timestamp, temp_angle, SrcW, SrcH, temp_crop);
                            }
                        }

                    } else {
                        // Reached only while no frame has been received yet; the pass then waits
                        // an extra 100 ms on top of the usual 50 ms.
                        long currTime = System.currentTimeMillis() * 1000;
                        Log.d("", "mlistener:" + mlistener);
                        if (shouldDrop(currTime)) {
                        } else {
                            if (mlistener != null) {
                                if (tempData != null) {
                                    long timestamp = (System.nanoTime() / 1000 - 0);
                                    mlistener.onScreenFrame(tempData, tempW, tempH, Mode, currTime, tempAngle, SrcW, SrcH, tempcrop);
                                }
                            }

                        }
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }


                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Called from the timer task: while nodata is true, resends tempData as myW x myH under the
     * instance lock, with the given time as timestamp.
     */
    private void diffFrame(long sleeptime) {
        if (nodata) {
            synchronized (this) {
                if (mlistener != null) {
                    mlistener.onScreenFrame(tempData, myW, myH, Mode, sleeptime, CurrentAngle, SrcW, SrcH,0);
                }
            }
        }
    }

    /**
     * Local binder that lets a client in the same process call the service's public methods
     * directly.
     */
    public class Binder extends android.os.Binder {
        public IKScreenRecordService getService() {
            return IKScreenRecordService.this;
        }
    }

    /**
     * Builds an ARGB_8888 bitmap from a raw pixel buffer on a new thread and saves it as a JPEG
     * through saveBitmap. The buffer must hold at least width * height * 4 bytes from its
     * position; a failure is caught and its message is logged.
     */
    public void generateWarnPic(final ByteBuffer buffers, final int width, final int height) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = null;
                try {
                    bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bmp.copyPixelsFromBuffer(buffers);
                    Bitmap saveBmp = Bitmap.createBitmap(bmp, 0, 0, width,height);
                    saveBitmap(saveBmp);
                }catch (Exception e){
                    Log.i("yy",e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Ends both capture paths: clears the flags that gate screenCallBack and the worker loop, then
     * stops MyMediaEncoder if one exists.
     */
    public void stopRecording() {
        iSrecording = false;
        encoderRun = false;
        if (myMediaEncoder != null) {
            myMediaEncoder.stopScreen();
            myMediaEncoder = null;
        }
        StopThread();
    }

    /**
     * Only clears the loop flags; the worker sees them within one sleep.
     */
    public void StopThread() {
        running = false;
        encoderRun = false;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG named after the current time in milliseconds, under
     * OpenGLDemo/photo/ in external storage. That folder must already exist for the stream to
     * open; IOExceptions are printed.
     */
    public void saveBitmap(Bitmap bitmap) {
        String photoPath = null;
        String path = getSD() + "/OpenGLDemo/photo/";
        File dir=new File(path);
        photoPath = path + System.currentTimeMillis() + ".jpg";
        try {
            FileOutputStream fos = new FileOutputStream(photoPath);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos); //向缓冲区压缩图片
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for each start request. Reads the capture settings from the extras, computes
     * SrcW x SrcH aligned to 16, and enters the foreground with a notification. Then builds the
     * sink, the projection and the display, reporting failures to the intent's ResultReceiver and
     * to the listener. Past the projection check it stores the intent, enables orientation
     * tracking and starts the worker thread.
     */
    @Override
    public int onStartCommand(Intent baseIntent, int flags, int startId) {
        CurrentAngle = -1;
        // Stops the previous worker's loop; an old worker also retires once StartEncoderMyThread
        // hands out a newer number.
        encoderRun = false;
        // A null intent carries no consent data, so nothing is set up.
        if (baseIntent == null) {
            return super.onStartCommand(baseIntent, START_REDELIVER_INTENT, startId);
        }
        String title = baseIntent.getStringExtra("notificationTitle");
        String contentText = baseIntent.getStringExtra("notificationDescription");
        String buttonText = baseIntent.getStringExtra("notificationButtonText");
        mResultCode = baseIntent.getIntExtra("code", -1);
        mResultData = baseIntent.getParcelableExtra("data");
        mScreenWidth = baseIntent.getIntExtra("width", 0);
        mScreenHeight = baseIntent.getIntExtra("height", 0);
        Mode = baseIntent.getIntExtra("Mode", VCS_EVENT_TYPE.EncoderMode);
        // Mode ends as NoEncoderMode whatever the extra held.
        Mode = VCS_EVENT_TYPE.NoEncoderMode;
        usexbit = baseIntent.getBooleanExtra("xbit", false);
        changSize = baseIntent.getBooleanExtra("alterable", false);
        modetype = baseIntent.getIntExtra("modetype", 1);
        // modetype ends as 0, so the worker thread is started below and startRecording is not
        // reached from here.
        modetype = 0;
        if (mScreenHeight == 0 || mScreenWidth == 0) {
            mScreenHeight = 720;
            mScreenWidth = 1280;
        }
        Log.d("", "request screen record siez ==" + mScreenWidth + "" + mScreenHeight);
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.getDefaultDisplay().getRealMetrics(outMetrics);
        int screenwidth = outMetrics.widthPixels;
        int screenheight = outMetrics.heightPixels;
        float index = (float) screenwidth / screenheight;
        // Same orientation matching as Resize, without the -1 and even step: a 1280x720 request on
        // a 1080x2400 portrait screen gives SrcW 720 and SrcH about 1600, and 16-alignment yields
        // 720x1600.
        if (mScreenWidth > mScreenHeight) {
            //横屏
            if (screenwidth >= screenheight) {
                SrcW = mScreenWidth;
                SrcH = (int) ((float)mScreenWidth / index);
            } else {
                SrcW = mScreenHeight;
                SrcH = (int) ((float) mScreenHeight / index);
            }
        } else {
            //竖屏
            if (screenwidth < screenheight) {
                SrcW = mScreenWidth;
                SrcH = (int) ((float)mScreenWidth / index);
            } else {
                SrcW = mScreenHeight;
                SrcH = (int) ((float) mScreenHeight / index);
            }
        }

        SrcW = (SrcW + 15) / 16 * 16;
        SrcH = (SrcH + 15) / 16 * 16;

        DebugLog.appendAndLog(new StringBuilder("").append(SrcW).append(" ").append(SrcH).append(" screen ")
                .append(screenwidth).append(" "), screenheight, "");

        // Density from the intent, 1 when the extra is absent; passed to the VirtualDisplay.
        mScreenDensity = baseIntent.getIntExtra("density", 1);
        isVideoHD = baseIntent.getBooleanExtra("quality", true);
        isAudioEnabled = baseIntent.getBooleanExtra("audio", false);


        String audioSource = baseIntent.getStringExtra("audioSource");
        String videoEncoder = baseIntent.getStringExtra("videoEncoder");
        // The frame rate defaults to 15 and the bitrate to 1,536,000 bit/s; setMaxFrameRate below
        // turns the frame rate into the shouldDrop interval.
        videoFrameRate = baseIntent.getIntExtra("videoFrameRate", 15);
        videoBitrate = baseIntent.getIntExtra("videoBitrate", 1536 * 1000);
        // These conversions switch on string extras, which must be present: a String switch on
        // null throws NullPointerException.
        setAudioSourceAsInt(audioSource);
        setvideoEncoderAsInt(videoEncoder);
        audioBitrate = baseIntent.getIntExtra("audioBitrate", 128000);
        audioSamplingRate = baseIntent.getIntExtra("audioSamplingRate", 44100);
        String outputFormat = baseIntent.getStringExtra("outputFormat");
        setOutputformatAsInt(outputFormat);
        setMaxFrameRate(videoFrameRate);
        isCustomSettingsEnabled = baseIntent.getBooleanExtra("enableCustomSettings", false);

        if (null == buttonText) {
            buttonText = "";
        }
        // A zero from the extras is treated like a missing value.
        if (audioBitrate == 0) {
            audioBitrate = 128000;
        }
        if (audioSamplingRate == 0) {
            audioSamplingRate = 44100;
        }
        // From API level O a channel is needed. It uses IMPORTANCE_NONE, and the notification
        // carries one action whose PendingIntent broadcasts to IKNotificationReceiver; both
        // branches use foreground id 101.
        String NOTIFICATION_CHANNEL_ID ="001";
        //需要一个前台的Service,在Service的通知列表中一条通知.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (null == title || title.equals("")) title = "";
            if (null == contentText || contentText.equals("")) contentText = "";
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "RecordChannel", NotificationManager.IMPORTANCE_NONE);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager service = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (null != service) {
                service.createNotificationChannel(channel);
                Intent buttonIntent = new Intent(this, IKNotificationReceiver.class);
                PendingIntent buttonPendingIntent = PendingIntent.getBroadcast(this, 0, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
                Notification.Action action = new Notification.Action.Builder(Icon.createWithResource(this, android.R.drawable.presence_video_online), buttonText, buttonPendingIntent).build();
                Notification notification = new Notification.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID).setOngoing(true).setSmallIcon(0).setContentTitle(title).setContentText(contentText).addAction(action).build();
                startForeground(101, notification);
            }
        } else {
            startForeground(101, new Notification());
        }

        // The sink is built before the projection and the display, because initVirtualDisplay
        // needs the sink's surface.
        try {
            initRecorder();
        } catch (Exception e) {
            ResultReceiver resultReceiver = baseIntent.getParcelableExtra(BUNDLED_LISTENER);
            Bundle resultData = new Bundle();
            resultData.putString("errorReason", Log.getStackTraceString(e));
            resultReceiver.send(-1, resultData);

            if (mlistener != null) mlistener.onStatusinfo(VCS_EVENT_TYPE.ScreenRecordError, "initRecorder ERROR");
        }

        try {
            initMediaProjection();
        } catch (Exception e) {
            ResultReceiver resultReceiver = baseIntent.getParcelableExtra(BUNDLED_LISTENER);
            Bundle resultData = new Bundle();
            resultData.putString("errorReason", Log.getStackTraceString(e));
            resultReceiver.send(-1, resultData);

            if (mlistener != null) mlistener.onStatusinfo(VCS_EVENT_TYPE.ScreenRecordError, "initMediaProjection");
        }

        // With no projection there is nothing to mirror, so the start ends here after
        // stopRecording.
        if (mMediaProjection == null) {
            if (mlistener != null) mlistener.onStatusinfo(VCS_EVENT_TYPE.ScreenRecordError, "mMediaProjection isNull");
            stopRecording();
            return super.onStartCommand(baseIntent, START_REDELIVER_INTENT, startId);
        }

        try {
            if (mMediaProjection == null) {
                if (mlistener != null) mlistener.onStatusinfo(VCS_EVENT_TYPE.ScreenRecordError, "mMediaProjection isNull");
            } else {
                initVirtualDisplay();
            }
        } catch (Exception e) {
            ResultReceiver resultReceiver = baseIntent.getParcelableExtra(BUNDLED_LISTENER);
            Bundle resultData = new Bundle();
            resultData.putString("errorReason", Log.getStackTraceString(e));
            Log.e("", "initVirtualDisplay error::" + Log.getStackTraceString(e));
            resultReceiver.send(-1, resultData);

            if (mlistener != null) mlistener.onStatusinfo(VCS_EVENT_TYPE.ScreenRecordError, "InitDIDPLAY ERROR");

        }

        // Kept for resetDisplay, which reports its own errors through this intent's
        // ResultReceiver.
        mIntent = baseIntent;

        if (mlistener != null) mlistener.onStatusinfo(VCS_EVENT_TYPE.ScreenRecordStart, "Screen Start OK");

        // Sensor orientation events go to OrientationChanged; rotating the capture itself is
        // handled in onConfigurationChanged.
        mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int i) {
                OrientationChanged(i);
            }
        };
        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        } else {
            mOrientationEventListener.disable();
        }

        if (modetype == 1) {
            startRecording();
        }

        // Both flags must be true before the worker starts, or its loop exits at once.
        if (modetype == 0) {
            running = true;
            encoderRun = true;
            StartEncoderMyThread();
        }

        DebugLog.appendAndLog(new StringBuilder("screen record best size::").append(SrcW).append("").append(SrcH)
                .append(" bitrate::").append(videoBitrate).append(" frames::"), videoFrameRate, "");

        return super.onStartCommand(baseIntent, START_REDELIVER_INTENT, startId);
    }

    private void OrientationChanged(int orientation) {
    }

    /**
     * Acts only when the display rotation differs from CurrentAngle. It resizes the capture, then
     * reports 180 for rotations 1 and 3 and 0 otherwise. Finally it asks any active encoder for an
     * IDR frame, so receivers get a fresh key frame at the new size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int ro = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        if (ro != CurrentAngle) {
            CurrentAngle = ro;
            resizeVirtualDisplay();
            if (mlistener != null) {
                int record_rotate = 0;
                if (CurrentAngle == 1 || CurrentAngle == 3) {
                    record_rotate = 180;
                } else {
                    record_rotate = 0;
                }
                // Frames captured from here on carry the raw rotation value 0 to 3, while the
                // listener receives the mapped 0 or 180.
                postAngle = ro;
                int temp = record_rotate;
                mlistener.onScreenOrientation(temp);
            }
            if (mVideoMediaCodec != null) {
                mVideoMediaCodec.setIDR();
            }
            if (myMediaEncoder != null) {
                myMediaEncoder.setIDR();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Cancels the timer, stops the worker, runs the full teardown and drops the static listener,
     * so no callback outlives the service.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        iSrecording = false;
        StopThread();
        resetAll();
        YUVQueue.clear();
        mlistener = null;
    }


    /**
     * Forwards frames from MyMediaEncoder only while iSrecording is true, so frames arriving after
     * stopRecording are dropped.
     */
    private MyMediaEncoder.OnScreenCallBack screenCallBack = new MyMediaEncoder.OnScreenCallBack() {
        @Override
        public void onScreenInfo(byte[] data, int width, int height, long timestamp) {
            if (mlistener != null && iSrecording) {
                mlistener.onScreenFrame(data, width, height, Mode, timestamp, currentDgree, SrcW, SrcH,0);
            }
        }
    };

    /**
     * Maps a MediaRecorder.VideoEncoder name to its constant; an unknown name leaves
     * videoEncoderAsInt unchanged.
     */
    private void setvideoEncoderAsInt(String videoEncoder) {
        switch (videoEncoder) {
            case "H263":
                videoEncoderAsInt = MediaRecorder.VideoEncoder.H263;
                break;
            case "H264":
                videoEncoderAsInt = MediaRecorder.VideoEncoder.H264;
                break;
            case "HEVC":
                videoEncoderAsInt = MediaRecorder.VideoEncoder.HEVC;
                break;
            case "MPEG_4_SP":
                videoEncoderAsInt = MediaRecorder.VideoEncoder.MPEG_4_SP;
                break;
            case "VP8":
                videoEncoderAsInt = MediaRecorder.VideoEncoder.VP8;
                break;
            case "DEFAULT":
                videoEncoderAsInt = MediaRecorder.VideoEncoder.DEFAULT;
                break;
            default:
                break;
        }
    }

    /**
     * Maps a MediaRecorder.OutputFormat name to its constant; unknown names fall back to MPEG_4.
     */
    private void setOutputformatAsInt(String mOutputFormat) {
        switch (mOutputFormat) {
            case "MPEG_4":
                outputFormatAsInt = MediaRecorder.OutputFormat.MPEG_4;
                break;
            case "THREE_GPP":
                outputFormatAsInt = MediaRecorder.OutputFormat.THREE_GPP;
                break;
            case "WEBM":
                outputFormatAsInt = MediaRecorder.OutputFormat.WEBM;
                break;
            case "OGG":
                outputFormatAsInt = MediaRecorder.OutputFormat.OGG;
                break;
            case "AAC_ADTS":
                outputFormatAsInt = MediaRecorder.OutputFormat.AAC_ADTS;
                break;
            case "AMR_NB":
                outputFormatAsInt = MediaRecorder.OutputFormat.AMR_NB;
                break;
            case "MPEG_2_TS":
                outputFormatAsInt = MediaRecorder.OutputFormat.MPEG_2_TS;
                break;
            case "AMR_WB":
                outputFormatAsInt = MediaRecorder.OutputFormat.AMR_WB;
                break;
            case "DEFAULT":
                outputFormatAsInt = MediaRecorder.OutputFormat.DEFAULT;
                break;
            default:
                outputFormatAsInt = MediaRecorder.OutputFormat.MPEG_4;
        }
    }

    /**
     * Maps a MediaRecorder.AudioSource name to its constant; unknown names leave audioSourceAsInt
     * unchanged.
     */
    private void setAudioSourceAsInt(String audioSource) {
        switch (audioSource) {
            case "MIC":
                audioSourceAsInt = MediaRecorder.AudioSource.MIC;
                break;
            case "VOICE_COMMUNICATION":
                audioSourceAsInt = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
                break;
            case "CAMCODER":
                audioSourceAsInt = MediaRecorder.AudioSource.CAMCORDER;
                break;
            case "VOICE_CALL":
                audioSourceAsInt = MediaRecorder.AudioSource.VOICE_CALL;
                break;
            case "VOICE_RECOGNITION":
                audioSourceAsInt = MediaRecorder.AudioSource.VOICE_RECOGNITION;
                break;
            case "REMOTE_SUBMIX":
                audioSourceAsInt = MediaRecorder.AudioSource.REMOTE_SUBMIX;
                break;
            case "UNPROCESSED":
                audioSourceAsInt = MediaRecorder.AudioSource.UNPROCESSED;
                break;
            case "VOICE_PERFORMANCE":
                audioSourceAsInt = MediaRecorder.AudioSource.VOICE_PERFORMANCE;
                break;
            case "VOICE_DOWNLINK":
                audioSourceAsInt = MediaRecorder.AudioSource.VOICE_DOWNLINK;
                break;
            case "VOICE_UPLINK":
                audioSourceAsInt = MediaRecorder.AudioSource.VOICE_UPLINK;
                break;
            case "DEFAULT":
                audioSourceAsInt = MediaRecorder.AudioSource.DEFAULT;
                break;
            default:
                break;
        }
    }

    /**
     * 获取文件保存位置
     */
    public String getSD() {
        // Absolute path of the primary external storage root, used as the base for saved pictures.
        String sd_path = Environment.getExternalStorageDirectory().getAbsolutePath();
        return sd_path;
    }

    public static String getFilePath(){
        return filePath;
    }

    public static String getFileName(){
        return fileName;
    }

    /**
     * Replaces the static listener for every instance; passing null clears it.
     */
    public static void setRecordListener(ScreenListener listener) {
        if (listener != null) {
            mlistener = listener;
        } else {
            mlistener = null;
        }
    }

    /**
     * Copies the cropped planes of a YUV image into one I420 or NV21 array.
     */
    public static byte[] getDataFromImage(Image image, int colorFormat) {
        if (colorFormat != COLOR_FormatI420 && colorFormat != COLOR_FormatNV21) {
            throw new IllegalArgumentException("only support COLOR_FormatI420 and COLOR_FormatNV21");
        }
        if (!isImageFormatSupported(image)) {
            throw new RuntimeException("can't convert Image to byte array, format " + image.getFormat());
        }
        // Only the crop region is copied, so width and height are the crop's, not the full
        // image's.
        Rect crop = image.getCropRect();
        int format = image.getFormat();
        int width = crop.width();
        int height = crop.height();
        Image.Plane[] planes = image.getPlanes();
        int pixelCount = width * height;
        // Output size comes from the format's bits per pixel, which is 12 for the three accepted
        // formats, i.e. 1.5 bytes per pixel: 640x480 gives 460,800 bytes.
        byte[] yuvData = new byte[ImageFormat.getBitsPerPixel(format) * pixelCount / 8];
        // Scratch row sized to the luma row stride, used for strided copies.
        byte[] rowData = new byte[planes[0].getRowStride()];
        int outputStride = 1;
        int channelOffset = 0;
        for (int i = 0; i < planes.length; i++) {
            switch (i) {
                case 0:
                    channelOffset = 0;
                    outputStride = 1;
                    break;
                case 1:
                    // I420 stores all Y, then all U from pixelCount, then all V from pixelCount *
                    // 1.25. NV21 stores all Y, then interleaved V,U pairs, so V starts at
                    // pixelCount and U at pixelCount + 1, each with output stride 2. For a 4x4
                    // crop: I420 puts U at 16 and V at 20, while NV21 puts V at 16, 18, ... and U
                    // at 17, 19, ...
                    if (colorFormat == COLOR_FormatI420) {
                        channelOffset = pixelCount;
                        outputStride = 1;
                    } else if (colorFormat == COLOR_FormatNV21) {
                        channelOffset = pixelCount + 1;
                        outputStride = 2;
                    }
                    break;
                case 2:
                    if (colorFormat == COLOR_FormatI420) {
                        channelOffset = (int) (pixelCount * 1.25);
                        outputStride = 1;
                    } else if (colorFormat == COLOR_FormatNV21) {
                        channelOffset = pixelCount;
                        outputStride = 2;
                    }
                    break;
            }
            ByteBuffer buffer = planes[i].getBuffer();
            int rowStride = planes[i].getRowStride();
            int pixelStride = planes[i].getPixelStride();
            // chroma planes are subsampled by two in both directions
            int shift = (i == 0) ? 0 : 1;
            int planeWidth = width >> shift;
            int planeHeight = height >> shift;
            // Starts at the crop's top-left in this plane, halving the crop offsets for chroma.
            buffer.position((crop.left >> shift) * pixelStride + (crop.top >> shift) * rowStride);
            for (int row = 0; row < planeHeight; row++) {
                int length;
                // When the source row and the target are both tightly packed, the row is copied in
                // one bulk get. Otherwise it is read into rowData, and every pixelStride-th byte
                // is placed outputStride apart.
                if (pixelStride == 1 && outputStride == 1) {
                    length = planeWidth;
                    buffer.get(yuvData, channelOffset, length);
                    channelOffset += length;
                } else {
                    // Reads only up to the last sample: with planeWidth 320 and pixelStride 2 that
                    // is 639 bytes, not 640, since a plane may end right after its final sample.
                    length = (planeWidth - 1) * pixelStride + 1;
                    buffer.get(rowData, 0, length);
                    for (int col = 0; col < planeWidth; col++) {
                        yuvData[channelOffset] = rowData[col * pixelStride];
                        channelOffset += outputStride;
                    }
                }
                // Skips to the next row's start except after the last row, whose padding may be
                // absent at the end of the buffer.
                if (row < planeHeight - 1) {
                    buffer.position(buffer.position() + rowStride - length);
                }
            }
        }
        return yuvData;
    }

    /**
     * Accepts the three 4:2:0 formats whose three-plane layout getDataFromImage walks.
     */
    private static boolean isImageFormatSupported(Image image) {
        final int format = image.getFormat();
        switch (format) {
            case ImageFormat.YUV_420_888:
            case ImageFormat.NV21:
            case ImageFormat.YV12:
                return true;
        }
        return false;
    }

    /**
     * Counts calls and, once more than a second has passed, logs the rate and restarts the count:
     * 31 calls over 1,250 ms give 24.8 fps.
     */
    private void getfps() {
        myframes++;
        long currtTime = System.currentTimeMillis();
        if (mystartTime == 0) mystartTime = currtTime;
        long delta = currtTime - mystartTime;
        if (delta > 1000) {
            mykfps = myframes / (delta / 1000.0f);
            Log.i("", "fps:: " + mykfps + " frame:: " + videoFrameRate);
            mystartTime = currtTime;
            myframes = 0;
        }
    }

    /**
     * Same as setXbit.
     */
    public static void setBitadaptive(int BIT){
        setXbit(BIT);
    }

    /**
     * Sends a new bitrate to whichever encoder exists, but only when the start intent enabled
     * "xbit".
     */
    public static void setXbit(int BIT) {
        if (usexbit) {
            if (mVideoMediaCodec != null) {
                mVideoMediaCodec.resetEncodeinfo(BIT);
            }
            if (myMediaEncoder != null) {
                myMediaEncoder.resetEncodeinfo(BIT);
            }
        }
    }

    /**
     * Next slot time in microseconds for shouldDrop, and the slot length set by setMaxFrameRate.
     */
    long mDesiredMinTimeUs;
    long mMinIntervalUs;

    /**
     * Converts a frame rate into the minimum gap between forwarded frames: 15 fps gives 1,000,000
     * / 15 = 66,666 µs. A non-positive rate is rejected and leaves the previous interval in place.
     */
    private boolean setMaxFrameRate(float fps) {
        if (fps <= 0) {
            Log.d("", "framerate should be positive but got " + fps);
            return false;
        }
        mMinIntervalUs = (long) (1E6f / fps);
        return true;
    }

    /**
     * Decides per frame, with timeUs in microseconds. A frame more than kMaxJitterUs before its
     * slot is dropped; otherwise it passes and the slot moves past the frame time by whole
     * intervals. Example with 66,666 µs: for slot 1,000,000 and a frame at 1,100,000, the slot
     * advances by (100,000 + 2,000) / 66,666 + 1 = 2 intervals to 1,133,332. From its initial 0,
     * the first call moves the slot to the first multiple of the interval above timeUs + 2,000.
     */
    private boolean shouldDrop(long timeUs) {
        if (mMinIntervalUs <= 0) {  // Not dropping frames
            return false;
        }

        if (mDesiredMinTimeUs < 0) {  // The first frame, which is without drop.
            mDesiredMinTimeUs = timeUs + mMinIntervalUs;
            return false;
        }

        if (timeUs < mDesiredMinTimeUs - kMaxJitterUs) {  // Drop a frame if the frame jitter is
            // too early
            return true;
        }

        // Compute the desired time for the next output frame.
        mDesiredMinTimeUs += ((timeUs - mDesiredMinTimeUs + kMaxJitterUs) / mMinIntervalUs + 1)
                * mMinIntervalUs;
        return false;
    }

    /**
     * Intent extra key for the ResultReceiver that receives failures as code -1, with an
     * "errorReason" string.
     */
    public static final String BUNDLED_LISTENER = "listener";
}
