/*
 * Captures the device screen and/or playback audio through MediaProjection inside a bound
 * foreground service, and hands frames to one static ISpkCapture listener. A client binds, calls
 * setcaptureInfo and setCapRecordListener, then createVirtualDisplay with the projection grant.
 * That call computes a 16-aligned target size and either mirrors the screen into an ImageReader
 * with an encoder thread, or starts audio capture alone. Image callbacks rate-limit and copy RGBA
 * frames into a bounded static queue. The encoder thread drains that queue on a fixed sleep and
 * forwards frames, while an audio thread forwards PCM blocks. Rotation rebuilds the reader, and
 * projection stop, display stop or destroy run release, which clears the Running and audioRunning
 * flags and frees every resource.
 */
package com.norbeza.android.SreenRecorder;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MediaProjectionService extends Service {
    /**
     * Id given to startForeground; the foreground notification is taken down by
     * stopForeground(true) in onDestroy.
     */
    private static final int ID_MEDIA_PROJECTION = 10086;
    private MediaProjectionManager mediaProjectionManager;
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplayImageReader;
    private ImageReader imageReader;
    /**
     * Fair lock held for the whole of each onImageAvailable call; no other method takes it.
     */
    private final Lock mImageReaderLock = new ReentrantLock(true);
    /**
     * Static, so it outlives one service instance: it is created lazily on the first image capture
     * and only cleared, never nulled, by release, so the capacity chosen first stays. fullsize
     * mirrors that capacity and pusImage evicts the oldest frame once size reaches it.
     */
    private static ArrayBlockingQueue<MyDataBean> YUVQueue = null;
    private static int fullsize = 15;
    private static int yuvqueuesize = 15;
    /**
     * Static listener for status, audio, screen and orientation events; each worker reads it on
     * every loop, so replacing it takes effect at once.
     */
    private static ISpkCapture iSpkCapture = null;
    private String NOTIFICATION_CHANNEL_ID = "ChannelId";
    private String NOTIFICATION_CHANNEL_NAME = "Channel";
    private String NOTIFICATION_CHANNEL_DESC = "ChannelDescription";
    private int NOTIFICATION_ID = 1000;
    private int CapturePolicy = 3;
    private static final String ONGING_NOTIFICATION_TICKER = "RecorderApp";
    private static final int RECORDER_SAMPLERATE = 48000;
    private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
    private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    NotificationCompat.Builder _notificationBuilder;
    NotificationManager _notificationManager;
    /**
     * createAudioCapture overwrites this with the minimum buffer size in bytes, then uses it as a
     * count of 16-bit samples.
     */
    int BufferElements2Rec = 1024; // want to play 2048 (2K) since 2 bytes we use only 1024
    int BytesPerElement = 2; // 2 bytes in 16bit format
    AudioRecord _recorder = null;
    /**
     * Volatile because the audio thread polls it while release and setStopCapture write it from
     * other threads.
     */
    volatile boolean audioRunning = false;
    private Context mContext = null;
    Thread EncoderThread = null;
    Thread AudioRecordThread = null;
    private int widthPixels;
    private int heightPixels;
    private int densityDpi;
    private int expectW = 1280;
    private int expectH = 720;
    private int expectFps = 15;
    private int displayW;
    private int displayH;
    private int dstW;
    private int dstH;
    private boolean Running = false;
    /**
     * Starts at -1, outside the display rotation range 0..3, so the first configuration change
     * always counts as a rotation.
     */
    private int currentAngle = -1;
    private int postAngle = 0;
    private int myframes = 0;
    private long mystartTime = 0;
    private float mykfps = 0.0f;
    /**
     * Early-arrival tolerance for shouldDrop, in microseconds (2 ms).
     */
    private int kMaxJitterUs = 2000;
    /**
     * Sleep per encoder loop in ms; createVirtualDisplay sets it to 1000 / fps + 10, e.g. 15 fps
     * gives 66 + 10 = 76.
     */
    private int waitimes = 40;
    /**
     * Queue capacity asked for by setcaptureInfo; 0 means use yuvqueuesize (15). Only read when
     * the queue is first created.
     */
    private static int bufferpoolsize = 0;

    private boolean captureImage = false;
    private boolean captureAudio = true;


    /**
     * Starts the thread that runs getpcm; on versions before O no thread is started.
     */
    private void AudioEncoderThread() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d("kkp", "+++ AudioEncoderThread +++");
            AudioRecordThread =
                    new Thread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    getpcm();
                                }
                            });
            AudioRecordThread.start();
        }
    }

    /**
     * Binds with BIND_AUTO_CREATE, so the service is created on demand; the connection receives a
     * MediaProjectionBinder.
     */
    public static void bindService(Context context, ServiceConnection serviceConnection) {
        Intent intent = new Intent(context, MediaProjectionService.class);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Reads mContext, so setcaptureInfo must supply a context before capture starts. release
     * clears the context again.
     */
    private void calculatImageSize() {
        // Example: expected 1280x720 on a 1080x2340 portrait display gives ratio about 0.4615, so
        // dstW = 720 and dstH about 1560, rounded to 720x1568; on 2340x1080 landscape dstW = 1280
        // and dstH = 590, rounded to 1280x592.
        Resources resources = mContext.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        this.densityDpi = metrics.densityDpi;
        this.displayW = width;
        this.displayH = height;
        float wh_ratio = (float) width / (float) height;
        this.widthPixels = expectW;
        this.heightPixels = expectH;
        // The width slot gets whichever expected side matches the display's orientation; the
        // height then follows the display's aspect ratio.
        if (expectW > expectH) {
            if (width > height) {
                dstW = this.widthPixels;
                dstH = (int) (this.widthPixels / wh_ratio);

            } else {
                dstW = this.heightPixels;
                dstH = (int) (this.heightPixels / wh_ratio);

            }

        } else {
            if (width < height) {
                dstW = this.widthPixels;
                dstH = (int) (this.widthPixels / wh_ratio);

            } else {
                dstW = this.heightPixels;
                dstH = (int) (this.heightPixels / wh_ratio);
            }

        }
        // Rounds each side up to a multiple of 16, e.g. 590 becomes (605 / 16) * 16 = 592.
        dstW = ((dstW + 15) / 16) * 16;
        dstH = ((dstH + 15) / 16) * 16;

    }

    private void createAudioCapture() {
        if (captureAudio) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioPlaybackCaptureConfiguration config = null;
                // Playback capture config exists only from Q, matching media, unknown and game
                // usages; the recorder itself is also only built on Q and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    config = new AudioPlaybackCaptureConfiguration.Builder(
                            mediaProjection).
                            addMatchingUsage(AudioAttributes.USAGE_MEDIA).
                            addMatchingUsage(AudioAttributes.USAGE_UNKNOWN).
                            addMatchingUsage(AudioAttributes.USAGE_GAME)
                            .build();

                }
                AudioFormat audioformat = new AudioFormat.Builder().setEncoding(RECORDER_AUDIO_ENCODING)
                        .setSampleRate(RECORDER_SAMPLERATE)
                        .setChannelMask(RECORDER_CHANNELS)
                        .build();
                // getMinBufferSize returns bytes; copying it into the sample count makes each read
                // ask for that many shorts, and the recorder buffer is twice the minimum in bytes.
                mBufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING);

                this.BufferElements2Rec = this.mBufferSize;
                // A recorder still held from an earlier start is reused instead of being built
                // again.
                if (this._recorder == null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Without RECORD_AUDIO no recorder is built, which falls into the -5
                        // "Record error" branch below.
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                            this._recorder = (new AudioRecord.Builder()).setAudioFormat(audioformat).setBufferSizeInBytes(this.BufferElements2Rec * this.BytesPerElement).setAudioPlaybackCaptureConfig(config).build();
                        }
                    }
                }
                if (this._recorder == null) {
                    if (iSpkCapture != null) {
                        iSpkCapture.onSpkStatus(-5, "Record error");
                    }
                    // Nothing is started when no recorder exists, so getpcm would return at once
                    // anyway.
                    audioRunning = false;
                } else {
                    try {
                        _recorder.startRecording();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("kkp", "startRecording error:" + e.getMessage());
                        if (iSpkCapture != null) {
                            iSpkCapture.onSpkStatus(-5, "audio Recording error");
                        }
                    }
                    if (iSpkCapture != null) {
                        iSpkCapture.onSpkStatus(1, "startRecording");
                    }
                    // Set before the thread starts, since getpcm's loop exits immediately when it
                    // is false.
                    audioRunning = true;
                    Log.e("kkp", "AudioEncoderThread ");
                    AudioEncoderThread();
                }
            }
        }
    }

    private void createImageReader() {
        // Recomputes dstW, dstH and densityDpi from mContext, so setcaptureInfo must already have
        // run.
        calculatImageSize();
        if (YUVQueue == null) {
            if (bufferpoolsize != 0) {
                YUVQueue = new ArrayBlockingQueue<MyDataBean>(bufferpoolsize);
                fullsize = bufferpoolsize;
            } else {
                YUVQueue = new ArrayBlockingQueue<MyDataBean>(yuvqueuesize);
                fullsize = yuvqueuesize;
            }
            Log.d("kkp", "create buffersize :" + fullsize + " " + YUVQueue);
        }
        // RGBA_8888 with at most two images; the listener uses acquireLatestImage, so older
        // pending frames are discarded rather than queued.
        imageReader = ImageReader.newInstance(dstW, dstH, PixelFormat.RGBA_8888, 2);
        // A null handler delivers callbacks on the looper of the thread making this call.
        imageReader.setOnImageAvailableListener(ImageReaderOnImage, null);
        virtualDisplayImageReader =
                mediaProjection.createVirtualDisplay(
                        "ScreenCapture",
                        dstW,
                        dstH,
                        densityDpi,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                        imageReader.getSurface(),
                        new VirtualDisplay.Callback() {
                            @Override
                            public void onPaused() {
                                Log.e("ppp", "--------------VirtualDisplay  onPaused");
                                super.onPaused();
                            }

                            @Override
                            public void onResumed() {
                                Log.e("ppp", "-------------VirtualDisplay  onResumed");
                                super.onResumed();
                            }

                            @Override
                            public void onStopped() {
                                Log.e("ppp", "======================VirtualDisplay  onStopped");
                                // When the system stops the display, the whole capture is torn
                                // down.
                                release();
                                super.onStopped();
                            }
                        },
                        null);
        // Must be true before createVirtualDisplay starts ImageEncoderThread, whose loop ends as
        // soon as Running is false.
        Running = true;
        createAudioCapture();

    }

    /**
     * Order matters: both flags drop first so the loops exit, stopImageReader stops the recorder
     * and joins the audio thread, and only then is the projection stopped. It can run more than
     * once (display stop, projection stop, onDestroy); each step is guarded by a null check.
     */
    private void release() {
        audioRunning = false;
        Running = false;
        stopImageReader();

        if (mediaProjection != null) {
            // Unregistering before stop keeps mecab.onStop from running release again.
            mediaProjection.unregisterCallback(mecab);
            mediaProjection.stop();
            mediaProjection = null;
        }
        if (mediaProjectionManager != null) {
            mediaProjectionManager = null;

        }
        if (EncoderThread != null) {
            if (EncoderThread.isAlive()) {
                EncoderThread.interrupt();
            }

            EncoderThread = null;
        }
        if (AudioRecordThread != null) {
            if (AudioRecordThread.isAlive()) {
                AudioRecordThread.interrupt();
            }

            AudioRecordThread = null;
        }
        if (YUVQueue != null) {
            YUVQueue.clear();
        }
        mContext = null;
    }

    /**
     * Counts frames and, once more than a second has passed, logs frames per second; e.g. 16
     * frames over 1050 ms logs 16 / 1.05 = 15.24. The result is only logged.
     */
    private void getfps() {
        myframes = myframes + 1;
        long nowtime = System.currentTimeMillis();
        if (mystartTime == 0) {
            mystartTime = nowtime;
        }
        long sp = nowtime - mystartTime;
        if (sp > 1000) {
            mykfps = myframes / (sp / 1000.0f);
            Log.i("kkp", "mediaProjection fps:" + mykfps);
            mystartTime = nowtime;
            myframes = 0;
        }
    }

    /**
     * Runs on AudioRecordThread and loops until audioRunning is false; read blocks until data
     * arrives, and stopImageReader's stop ends it.
     */
    private void getpcm() {
        if (_recorder == null) {
            return;
        }
        short[] sData = new short[BufferElements2Rec];
        Log.e("PPP", "+++ getpcm +++");
        while (audioRunning) {
            // Error codes skip the frame; otherwise the full array length is passed on, whatever
            // readSize was.
            int readSize = _recorder.read(sData, 0, BufferElements2Rec);
            if (readSize == AudioRecord.ERROR_INVALID_OPERATION || readSize == AudioRecord.ERROR_BAD_VALUE) {
                continue;
            }
            if (iSpkCapture == null) {
                continue;
            }
            long timens = System.currentTimeMillis();
            // The same sData array is reused on every pass, so a listener that keeps samples must
            // copy them before returning. The timestamp is wall-clock milliseconds.
            iSpkCapture.onSpkFrame(sData, BufferElements2Rec, timens);
        }
    }


    private void pusImage(ByteBuffer buffer, int PixelStride, int RowStride, int width, int height) {

        // Wall-clock microseconds, the unit shouldDrop and mMinIntervalUs use; a dropped frame
        // costs no copy.
        long now = System.currentTimeMillis() * 1000;
        if (shouldDrop(now)) {
            return;
        }
        byte[] bytes = new byte[buffer.remaining()];
        MyDataBean mdata = new MyDataBean();
        getfps();
        // Copies the whole plane, including row padding; the position is reset afterwards so the
        // buffer reads as unconsumed.
        buffer.get(bytes);
        buffer.position(0);
        // Padding pixels per row, e.g. width 720, pixel stride 4, row stride 2944 gives (2944 -
        // 2880) / 4 = 16, so the bean reports width 736 with crop 16.
        int newcrop = (RowStride - (PixelStride * width)) / PixelStride;
        mdata.setAngel(postAngle);
        mdata.setWidth(width + newcrop);
        mdata.setHeight(height);
        mdata.setData(bytes);
        mdata.setCrop(newcrop);
        // Keeps the newest frames: when full, the oldest is dropped so add never throws for
        // capacity.
        if (YUVQueue.size() >= fullsize) {
            YUVQueue.poll();
        }
        YUVQueue.add(mdata);
    }

    /**
     * Rebuilds the reader at the current dstW and dstH, which it does not recompute, and recreates
     * the queue only if none exists.
     */
    private void resetImageReader() {
        if (YUVQueue == null) {
            if (bufferpoolsize != 0) {
                YUVQueue = new ArrayBlockingQueue<MyDataBean>(bufferpoolsize);
                fullsize = bufferpoolsize;
            } else {
                YUVQueue = new ArrayBlockingQueue<MyDataBean>(yuvqueuesize);
                fullsize = yuvqueuesize;
            }
            Log.e("PPP", "create buffersize :" + fullsize + " " + YUVQueue);
        }
        if (imageReader == null) {
            imageReader = ImageReader.newInstance(dstW, dstH, PixelFormat.RGBA_8888, 2);

        }
        // The same listener as at start, so frames keep being queued after a rotation.
        imageReader.setOnImageAvailableListener(ImageReaderOnImage, null);
    }

    /**
     * Detaches and closes the old reader first so no callback touches a closed reader, and clears
     * the queue so frames of the old orientation are not sent. Then the display is resized and
     * pointed at the new surface.
     */
    private void resizeVirtualDisplay() {
        if (imageReader != null) {
            imageReader.setOnImageAvailableListener(null, null);
            imageReader.close();
        }
        imageReader = null;
        if (YUVQueue != null) {
            YUVQueue.clear();
        }
        try {
            resetImageReader();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PPP", "resizeVirtualDisplay error:" + e.toString());
        }

        Log.e("PPP", "----- resizeVirtualDisplay -----");
        if (virtualDisplayImageReader != null) {
            virtualDisplayImageReader.resize(dstW, dstH, densityDpi);
            virtualDisplayImageReader.setSurface(imageReader.getSurface());
        }

    }

    /**
     * Converts fps to a minimum gap in microseconds, e.g. 15 gives 1E6 / 15 = 66666; zero or
     * negative rates are refused and leave the gap unchanged.
     */
    private boolean setMaxFrameRate(int rate) {
        if (rate <= 0) {
            Log.d("kkp", "framerate should be positive but got " + rate);
            return false;
        }
        mMinIntervalUs = (long) (1E6f / rate);
        return true;
    }

    /**
     * mDesiredMinTimeUs (D) is the earliest time the next frame may pass. With a 66666 µs gap and
     * D = 133332, a frame at 100000 is dropped (below 131332). One at 132000 passes and D becomes
     * ((668 / 66666) + 1) * 66666 + 133332 = 199998. A late frame at 400000 moves D to 4 * 66666 +
     * 199998 = 466662, the next grid point after it. D starts at 0 and times are epoch
     * microseconds, so the first frame takes the last branch.
     */
    private boolean shouldDrop(long timeUs) {
        if (mMinIntervalUs <= 0) {//doesn't limit the fps
            return false;
        } else if (mDesiredMinTimeUs < 0) {//first frame
            mDesiredMinTimeUs = timeUs + mMinIntervalUs;
            return false;
        } else if (timeUs < mDesiredMinTimeUs - kMaxJitterUs) {//drop frame
            return true;
        } else {
            mDesiredMinTimeUs =
                    ((timeUs - mDesiredMinTimeUs + kMaxJitterUs) / mMinIntervalUs + 1) * mMinIntervalUs
                            + mDesiredMinTimeUs;
            return false;
        }
    }


    private void showNotification() {
        // Runs before getMediaProjection, since recent Android needs a media projection service to
        // be in the foreground first. FLAG_IMMUTABLE is required for PendingIntents on Android 12
        // and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent onClickIntent = new Intent(this, MediaProjectionService.class);
            final int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            PendingIntent onClickPI = PendingIntent.getActivity(this, 0, onClickIntent, flags);

            _notificationBuilder =
                    new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                            .setContentTitle("Starting spkcapture Service")
                            .setContentText("Starting spkcapture monitoring service")
                            .setTicker(ONGING_NOTIFICATION_TICKER)
                            .setContentIntent(onClickPI);

            Notification notification = _notificationBuilder.build();
            NotificationChannel notificationChannel =
                    new NotificationChannel(
                            NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);

            notificationChannel.setDescription(NOTIFICATION_CHANNEL_DESC);
            _notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel exists before startForeground posts a notification that names it.
            _notificationManager.createNotificationChannel(notificationChannel);
            startForeground(ID_MEDIA_PROJECTION, notification);
        } else {
            // Before O there are no channels, so an empty Notification is used.
            startForeground(ID_MEDIA_PROJECTION, new Notification());
        }
    }

    ImageReader.OnImageAvailableListener ImageReaderOnImage =
            new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader imageReader) {
                    // Every early return below closes the image, if acquired, and unlocks, so the
                    // reader gets its slot back.
                    mImageReaderLock.lock();
                    Image image = imageReader.acquireLatestImage();
                    if (image == null) {
                        mImageReaderLock.unlock();
                        return;
                    }
                    Image.Plane[] planes = image.getPlanes();
                    // RGBA_8888 has a single plane, so plane 0 holds every pixel despite the Y
                    // name.
                    Image.Plane Y = planes[0];
                    if (Y.getBuffer() == null) {
                        image.close();
                        mImageReaderLock.unlock();
                        return;
                    }
                    int width = image.getWidth();
                    int height = image.getHeight();
                    int pixelStride = Y.getPixelStride();
                    int rowStride = Y.getRowStride();

                    ByteBuffer buffer = Y.getBuffer();

                    pusImage(buffer, pixelStride, rowStride, width, height);

                    // Closing returns the image to the reader's two-image pool; the pixels already
                    // live in the copy made by pusImage.
                    image.close();
                    mImageReaderLock.unlock();

                }
            };

    /**
     * The listener is detached first so no frame arrives during teardown, and the display is
     * released before the reader whose surface it draws into is closed.
     */
    private void stopImageReader() {
        if (imageReader != null) {
            imageReader.setOnImageAvailableListener(null, null);
        }
        if (virtualDisplayImageReader != null) {
            Log.e("PPP", "-----virtualDisplayImageReader release");
            virtualDisplayImageReader.release();
            virtualDisplayImageReader = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (_recorder != null) {
            try {
                _recorder.stop();
                // stop ends a blocking read, so the audio thread is done with the recorder before
                // it is released.
                if (AudioRecordThread != null) {
                    AudioRecordThread.join();
                }
                _recorder.release();
                Log.e("kkp", "+++_recorder stop +++");
            } catch (IllegalStateException | InterruptedException e) {
                e.printStackTrace();
            }
            _recorder = null;
        }
    }

    /**
     * Counterpart of bindService; it must be given the same connection object.
     */
    public static void unbindService(Context context, ServiceConnection serviceConnection) {
        context.unbindService(serviceConnection);
    }

    public void createVirtualDisplay(
            int mediaProjectionResultCode, Intent data, DisplayMetrics metrics, boolean captureImage, boolean captureAudio) {

        // Each failure path stops the service instead of throwing; a missing grant Intent stops
        // before any notification is shown.
        if (data == null) {
            stopSelf();
            return;
        }
        showNotification();

        this.mediaProjectionManager =
                (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (mediaProjectionManager == null) {
            stopSelf();
            return;
        }
        // The grant from the user's consent result is turned into a projection here; the callback
        // registered next is what later triggers release.
        mediaProjection = this.mediaProjectionManager.getMediaProjection(mediaProjectionResultCode, data);
        if (mediaProjection == null) {
            stopSelf();
            return;
        }
        this.mediaProjection.registerCallback(mecab, null);
        setMaxFrameRate(expectFps);
        // E.g. the default 15 fps gives 76 ms per loop, a little slower than the capture gap so
        // the encoder does not spin.
        waitimes = 1000 / expectFps + 10;
        calculatImageSize();
        Log.e("PPP", "createVirtualDisplay-->size:[" + dstW + " x " + dstH + " ]" + " fps:[ " + expectFps + " ]" + " displayinfo:[ " + displayW + " x " + displayH + " ]");
        // Uses the parameters, which shadow the fields. Audio is captured with the image, or alone
        // when image capture is off.
        this.captureAudio = captureAudio;
        if (captureImage) {
            createImageReader();
            ImageEncoderThread();
        } else {
            createAudioCapture();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MediaProjectionBinder();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Rotation is 0..3 in quarter turns; values 1 and 3 are the 90 and 270 degree
        // orientations.
        int angle = wm.getDefaultDisplay().getRotation();
        if (angle != currentAngle) {
            currentAngle = angle;
            // Any rotation change rebuilds the reader and clears queued frames, even before
            // capture starts.
            resizeVirtualDisplay();
            if (iSpkCapture != null) {
                int sangle = 0;
                // Sideways rotations are reported as 180, upright ones as 0.
                if ((currentAngle == 1) || (currentAngle == 3)) {
                    sangle = 180;
                }
                // postAngle, which stamps later frames with the raw rotation, only changes while a
                // listener is set.
                postAngle = angle;
                iSpkCapture.onSpkScreenOrientation(sangle);
            }
        }
    }

    /**
     * Each pass takes at most one frame and keeps it in bytes, which is never reset, so after the
     * first frame an empty queue makes it send the last frame again. Output thus runs at about
     * 1000 / waitimes frames per second (about 13 at 76 ms). At 15 captured fps the queue can
     * fill, and pusImage then drops the oldest. Nothing is sent until a first frame has been
     * polled.
     */
    private void ImageEncoderThread() {
        EncoderThread =
                new Thread(
                        new Runnable() {

                            int tempW = 0;
                            int tempH = 0;
                            int tempAngle = 0;
                            int tempcrop = 0;
                            byte[] tempData = null;
                            // Set when the Runnable is built, so screen timestamps count
                            // microseconds from thread start and begin near 0.
                            long mPresentTimeUs = System.nanoTime() / 1000;
                            short[] sData = new short[BufferElements2Rec];

                            @Override
                            public void run() {
                                Log.e("kkp", "StartEncoderMyThread:::" + Running);
                                byte[] bytes = null;
                                int width = 0;
                                int height = 0;
                                int angle = 0;
                                int crop = 0;
                                while (Running) {
                                    // Read once per pass; a len of 1 means the frame just taken
                                    // emptied the queue, and only then are the temp copies
                                    // updated.
                                    int len = YUVQueue.size();

                                    if (len > 0) {
                                        MyDataBean bean = YUVQueue.poll();
                                        if (bean != null) {
                                            bytes = bean.getData();
                                            width = bean.getWidth();
                                            height = bean.getHeight();
                                            angle = bean.getAngel();
                                            crop = bean.getCrop();
                                            if (len <= 1) {
                                                tempW = width;
                                                tempH = height;
                                                tempAngle = angle;
                                                tempcrop = crop;
                                                tempData = bytes;
                                            }
                                        }

                                    }
                                    if (bytes != null) {
                                        {
                                            if (iSpkCapture != null) {

                                                long timens = System.nanoTime() / 1000;
                                                long newtimens = timens - mPresentTimeUs;
                                                // Frame size comes from the bean, including row
                                                // padding, while dstW and dstH give the current
                                                // target size.
                                                iSpkCapture.onSpkScreenFrame(bytes, width, height, 0, newtimens, angle, dstW, dstH, crop);
                                            }
                                        }
                                    } else {
                                        long timens = System.currentTimeMillis() * 1000;
                                        if (iSpkCapture != null) {
                                            if (tempData != null) {
                                                iSpkCapture.onSpkScreenFrame(tempData, tempW, tempH, 0, timens, tempAngle, dstW, dstH, tempcrop);
                                            }

                                        }

                                    }
                                    // The only pacing in the loop; after Running turns false, one
                                    // last sleep may pass before the thread ends.
                                    SystemClock.sleep(waitimes);
                                }
                            }
                        });

        EncoderThread.start();
    }


    /**
     * Runs when the projection is stopped from outside; it unregisters itself and tears everything
     * down.
     */
    MediaProjection.Callback mecab =
            new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    if (mediaProjection != null) {
                        mediaProjection.unregisterCallback(mecab);
                    }
                    release();
                    Log.e("PPP", "-------MediaProjection stop--------");
                    super.onStop();
                }
            };
    /**
     * Minimum AudioRecord buffer in bytes from createAudioCapture.
     */
    int mBufferSize;
    /**
     * Frame-gate state for shouldDrop, both in microseconds; setMaxFrameRate sets the gap and
     * shouldDrop advances the deadline.
     */
    private long mDesiredMinTimeUs;
    private long mMinIntervalUs;


    @Override
    public void onDestroy() {
        Log.e("PPP", "------0000------onDestroy");
        // release runs first so the worker threads and recorder are stopped before the listener is
        // cleared below.
        release();
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancel(NOTIFICATION_ID);
        mContext = null;
        // Cleared because the field is static and would otherwise keep the listener alive after
        // the service ends.
        iSpkCapture = null;

        stopForeground(true);
        Log.e("PPP", "------------onDestroy");
        super.onDestroy();
    }

    /**
     * Returned from onBind so a bound client can call this service's methods directly.
     */
    public class MediaProjectionBinder extends Binder {
        public MediaProjectionService getService() {
            return MediaProjectionService.this;
        }
    }

    /**
     * Writes the static field, so the listener is shared by every instance of the service.
     */
    public void setCapRecordListener(ISpkCapture iSpkCapture) {
        this.iSpkCapture = iSpkCapture;
    }

    /**
     * Only ends the worker loops. The projection, display and recorder stay allocated until
     * release runs.
     */
    public void setStopCapture() {
        Running = false;
        audioRunning = false;
    }

    /**
     * Must run before createVirtualDisplay: calculatImageSize reads the context, and fps must be
     * nonzero because createVirtualDisplay divides 1000 by it. buffersize only matters while the
     * static queue does not exist yet.
     */
    public void setcaptureInfo(int w, int h, int fps, int buffersize, Context cx) {
        this.expectW = w;
        this.expectH = h;
        this.expectFps = fps;
        this.bufferpoolsize = buffersize;
        this.mContext = cx;
    }


}
