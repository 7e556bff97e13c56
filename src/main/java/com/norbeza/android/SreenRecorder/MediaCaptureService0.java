/*
 * Runs a foreground service that captures the screen and, on Android 10 and later, other apps'
 * audio playback through a MediaProjection built from the start intent. onStartCommand derives the
 * capture size from the static request and the real screen shape and creates an ImageReader.
 * startRecording then adds an AudioRecord and a VirtualDisplay that renders into that reader. The
 * image listener copies frames into the static YUVQueue, a sender thread drains it at a fixed
 * pace, and an audio thread reads PCM; both threads report to the static ISpkCapture listener.
 * Stopping clears the run flags, then releases the display, projection and reader.
 */
package com.norbeza.android.SreenRecorder;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.norbeza.android.VCS_EVENT_TYPE;

import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MediaCaptureService0 extends Service {

    public static final String EXTRA_RESULT_CODE = "EXTRA_RESULT_CODE";
    public static final String ACTION_START = "ACTION_START";
    public static final String ACTION_STOP = "ACTION_STOP";
    public static final String ACTION_ALL = "ALL";
    public static final String EXTRA_ACTION_NAME = "ACTION_NAME";
    private static final String TAG = "SpkCaptureService";
    private String NOTIFICATION_CHANNEL_ID = "ChannelId";
    private String NOTIFICATION_CHANNEL_NAME = "Channel";
    private String NOTIFICATION_CHANNEL_DESC = "ChannelDescription";
    private static final String ONGING_NOTIFICATION_TICKER = "RecorderApp";
    /**
     * Milliseconds runOnUiThread waits for its posted work to finish, here 10 seconds.
     */
    private static final int TIMEOUT = 10000;

    private int NOTIFICATION_ID = 1000;

    /**
     * Mono 16-bit samples at 48000 Hz amount to 96,000 bytes of PCM per second (48000 x 2).
     */
    private static final int RECORDER_SAMPLERATE = 48000;
    private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
    private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * Starts at 1024, but startRecording overwrites it with AudioRecord.getMinBufferSize, which is
     * a byte count. That value is then used as the number of short samples per read, and the
     * recorder buffer is set to this value times BytesPerElement.
     */
    int BufferElements2Rec = 1024;
    int BytesPerElement = 2;
    private boolean isRecording = false;

    AudioRecord _recorder;

    private MediaProjection _mediaProjection;
    private MediaProjectionManager _mediaProjectionManager;
    private Lock _lock = null;
    private VirtualDisplay mVirtualDisplay = null;
    private DisplayManager mDisplayManager;
    NotificationManager _notificationManager;
    NotificationCompat.Builder _notificationBuilder;
    Intent _callingIntent;
    private static ISpkCapture iSpkCapture = null;
    private ImageReader mImageReader;
    private Handler mHandler;
    private int mScreenDensity;
    /**
     * Holds the app's audio capture policy from before capture. ALLOW_CAPTURE_BY_NONE doubles as
     * "not yet read", so startRecording saves the real value only once, and release and
     * stopRecording restore it when capturePolicySaved is set.
     */
    int CapturePolicy = AudioAttributes.ALLOW_CAPTURE_BY_NONE;
    private boolean capturePolicySaved = false;
    private boolean isLandscape = false;
    private int SrcW;
    private int SrcH;
    private int mScreenWidth;
    private int mScreenHeight;
    private boolean captureRuning = false;
    /**
     * Static request for capture size and frame rate, set through setcaptureInfo before the
     * service starts; onStartCommand shows how the two sides map onto the screen.
     */
    private static int expectW = 1280;
    private static int expectH = 720;
    private static int expectFps = 15;
    /**
     * Capacity of YUVQueue, reset by initCapture to bufferpoolsize, or to 15 when bufferpoolsize
     * is 0.
     */
    private static int fullsize = 15;
    private int postAngle = 0;
    private boolean nodata = true;
    private Timer timer = null;
    private int mBufferSize;
    long mDesiredMinTimeUs;
    long mMinIntervalUs;
    private long difftime = 0, currtT = 0;
    private int CurrentAngle = -1;
    /**
     * Static frame queue shared between the image listener, which produces frames, and the sender
     * thread, which consumes them. It is created once and reused across service instances, so a
     * changed bufferpoolsize only applies before the first initCapture.
     */
    private static ArrayBlockingQueue<MyDataBean> YUVQueue;
    private static int bufferpoolsize = 0;
    private static int yuvqueuesize = 15;
    /**
     * Sleep in milliseconds between sender passes; onStartCommand sets it to 1000/fps + 10, which
     * is 76 ms at 15 fps.
     */
    private int waitimes = 30;
    private int myframes = 0;
    private long mystartTime = 0L;
    private float mykfps = 0.0f;
    private int myW = 0;
    private int myH = 0;
    private byte[] tempData = null;


    /**
     * Slack of 2 ms in microseconds: a frame may arrive this much early and still be kept by
     * shouldDrop.
     */
    private int kMaxJitterUs = 2000;

    private final Lock mImageReaderLock = new ReentrantLock(true);

    BroadcastReceiver _actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };


    public MediaCaptureService0() {
    }

    /**
     * Only stores the values; they take effect at the next onStartCommand, and bufferpoolsize only
     * if the queue does not exist yet.
     */
    static public void setcaptureInfo(int _w, int _h, int _fps, int bufferpoolsize0) {
        expectW = _w;
        expectH = _h;
        expectFps = _fps;
        bufferpoolsize = bufferpoolsize0;
    }

    private boolean setMaxFrameRate(int fps) {
        if (fps <= 0) {
            Log.d("kkp", "framerate should be positive but got " + fps);
            return false;
        }
        // Interval in microseconds between kept frames, truncated: 15 fps gives 1E6/15 = 66666.
        mMinIntervalUs = (long) (1E6f / fps);
        return true;
    }

    /**
     * The listener is static, so every instance and both worker threads share it; release() sets
     * it back to null, so it must be set again before each start.
     */
    public static void setCapRecordListener(ISpkCapture rsRecord) {
        if (rsRecord != null) {
            iSpkCapture = rsRecord;
        } else {
            iSpkCapture = null;
        }
    }

    /**
     * Starts the consumer loop, which runs only while captureRuning is true, so the flag must be
     * set before this call. Timestamps are microseconds since the Runnable was created.
     */
    private void StartEncoderMyThread() {

        new Thread(new Runnable() {
            int tempW = 0;
            int tempH = 0;
            int tempAngle = 0;
            int tempcrop = 0;
            byte[] tempData = null;
            long mPresentTimeUs = System.nanoTime() / 1000;

            @Override
            public void run() {
                Log.e("kkp", "StartEncoderMyThread:::" + captureRuning);
                byte[] data = null;
                int width = 0;
                int height = 0;
                int angle = 0;
                int crop = 0;
                // Each pass takes at most one frame and then sleeps waitimes, so output stays near
                // 1000/waitimes frames per second (about 13 at 76 ms) even when more frames are
                // queued.
                while (captureRuning) {
                    long timestamp0 = 0;
                    int vsize = YUVQueue.size();
                    if (vsize > 0) {
                        MyDataBean dataBean = YUVQueue.poll();
                        if (dataBean != null) {
                            data = dataBean.getData();
                            width = dataBean.getWidth();
                            height = dataBean.getHeight();
                            angle = dataBean.getAngel();
                            crop = dataBean.getCrop();
                            if(vsize <= 1) {
                                tempW = width;
                                tempH = height;
                                tempAngle = angle;
                                tempcrop = crop;
                                tempData = data;
                            }


                        }
                    }
                    // data is never cleared after the first polled frame. A pass that finds the
                    // queue empty therefore sends the last frame again with a new timestamp, so
                    // the listener keeps receiving frames at the pass rate while the screen is
                    // unchanged.
                    if (data != null) {
                        if (iSpkCapture != null) {

                            long currtT0 = System.nanoTime() / 1000;
                            timestamp0 = currtT0 - mPresentTimeUs;
                            // The fourth argument is fixed at 0. SrcW and SrcH pass the capture
                            // size, while width includes row padding and crop tells how many
                            // padded pixels per row to cut.
                            iSpkCapture.onSpkScreenFrame(data, width, height, 0, timestamp0, angle, SrcW, SrcH,crop);
                        }
                    } else {
                        long currtT = System.currentTimeMillis() * 1000;
                        timestamp0 = currtT;

                        if (iSpkCapture != null && tempData != null) {
                            long currtT0 = System.nanoTime();
                            iSpkCapture.onSpkScreenFrame(tempData, tempW, tempH, 0, timestamp0, tempAngle, SrcW, SrcH,tempcrop);

                        }
                    }
                    SystemClock.sleep(waitimes);
                }
            }
        }).start();
    }

    private void assertDisplayRegistered(Display display, int expectedFlags) {
        findDisplay(mDisplayManager.getDisplays(), TAG);
        if ((expectedFlags & DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY) != 0) {
            findDisplay(mDisplayManager.getDisplays(
                    DisplayManager.DISPLAY_CATEGORY_PRESENTATION), TAG);
        } else {
            findDisplay(mDisplayManager.getDisplays(
                    DisplayManager.DISPLAY_CATEGORY_PRESENTATION), TAG);
        }
    }

    private void assertDisplayUnregistered(Display display) {
        findDisplay(mDisplayManager.getDisplays(), TAG);
    }

    /**
     * Linear search by name; returns the first match, or null if none matches.
     */
    private Display findDisplay(Display[] displays, String displayName) {
        for (int i = 0; i < displays.length; i++) {
            if (displays[i].getName().equals(displayName)) {
                return displays[i];
            }
        }
        return null;
    }

    /**
     * Posts r and then a notifier to mHandler; since a Handler runs posts in order, the notify
     * means r has finished. The finisher monitor is held before posting, so the notify cannot
     * happen before wait starts. The caller gives up after TIMEOUT or on interrupt.
     */
    private void runOnUiThread(Runnable r) {
        final Runnable finisher = new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    notifyAll();
                }
            }
        };
        synchronized (finisher) {
            mHandler.post(r);
            mHandler.post(finisher);
            try {
                finisher.wait(TIMEOUT);
            } catch (InterruptedException ex) {
                /* ignore */
            }
        }
    }

    /**
     * Blocking read loop for the audio thread. It returns at once if no recorder exists, and
     * otherwise runs until isRecording goes false or _recorder is replaced.
     */
    private void writeAudioDataToFile() {
        short sData[] = new short[BufferElements2Rec];
        AudioRecord recorder = _recorder;
        if(recorder == null){
            return;
        }
        while (isRecording) {

            int rcc;
            // Reading under the service monitor pairs with the stop and release in onStopped and
            // mediaCallback.onStop, which hold the same monitor, so a read never runs on a
            // released recorder. The reference check ends the loop once the recorder was cleared.
            synchronized (this) {
                if (_recorder != recorder) break;
                rcc = recorder.read(sData, 0, BufferElements2Rec);
            }
            // Error codes are negative; any other return value forwards sData with the length
            // BufferElements2Rec and a wall-clock millisecond timestamp.
            if (rcc == AudioRecord.ERROR_INVALID_OPERATION) {
                Log.e("kkp", "Error ERROR_INVALID_OPERATION");
            } else if (rcc == AudioRecord.ERROR_BAD_VALUE) {
                // skip
            } else {
                if (iSpkCapture != null) {
                    long currtT = System.currentTimeMillis();
                    iSpkCapture.onSpkFrame(sData, BufferElements2Rec, currtT);
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Reacts only when the rotation really changed; rotation values 0 to 3 mean 0, 90, 180 and 270
     * degrees. The capture is resized to the new shape before the listener is told.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int getAngle = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        if(getAngle == CurrentAngle) {
            return;
        }

        CurrentAngle = getAngle;
        resizeVirtualDisplay();
        if (iSpkCapture != null) {
            int orientation = 0;
            // Rotations 1 and 3 (90 and 270 degrees) are reported as orientation 180, and 0 and 2
            // as 0. postAngle, which tags queued frames, is updated only while a listener is set.
            if (CurrentAngle == 1 || CurrentAngle == 3) {
                orientation = 180;
            }
            postAngle = getAngle;
            iSpkCapture.onSpkScreenOrientation(orientation);
        }
    }

    // Frame-rate limiter: drops frames that arrive before the next desired time
    private boolean shouldDrop(long timeUs) {
        // A non-positive interval disables limiting. Times are microseconds taken from
        // currentTimeMillis times 1000.
        if (mMinIntervalUs <= 0L) return false;
        if (mDesiredMinTimeUs < 0) {
            mDesiredMinTimeUs = timeUs + mMinIntervalUs;
            return false;
        }

        // A frame more than kMaxJitterUs early is dropped without moving the target.
        if (timeUs < (mDesiredMinTimeUs - kMaxJitterUs)) return true;

        // Advances the target by whole intervals past the current frame, skipping missed slots. At
        // 66666 us, target 1,000,000 and time 1,010,000 give adjustment 12,000, one step, new
        // target 1,066,666; time 1,150,000 gives 152,000, three steps, target 1,199,998. With the
        // target at its initial 0, the first frame is kept and the target jumps to the first step
        // beyond the frame time plus jitter.
        long adjustment = timeUs -
                mDesiredMinTimeUs + kMaxJitterUs;
        mDesiredMinTimeUs += ((adjustment / mMinIntervalUs) + 1) * mMinIntervalUs;
        return false;
    }

    private ImageReader.OnImageAvailableListener mOnImageAvailableListener =
            new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    // Ignores callbacks from a reader that has since been replaced or cleared by
                    // resizeVirtualDisplay or a stop.
                    if (reader != mImageReader) {
                        return;
                    }

                    // acquireLatestImage moves to the newest image and releases older queued ones,
                    // which keeps the two-image reader from filling up.
                    final Image image = reader.acquireLatestImage();
                    if (image == null) {
                        return;
                    }
                        Image.Plane[] planes = image.getPlanes();

                        if (planes[0].getBuffer() == null) {
                            return;
                        }

                        int width = image.getWidth();
                        int height = image.getHeight();
                        ByteBuffer buffer = planes[0].getBuffer();


                        // Bytes of padding at the end of each row beyond the visible width
                        int pixelStride = planes[0].getPixelStride();

                        int rowStride = planes[0].getRowStride();

                        // For RGBA_8888 pixelStride is 4. If width is 1280 and rowStride is 5184,
                        // rowPadding is 5184 - 5120 = 64 bytes, which is 16 pixels.
                        int rowPadding = rowStride - pixelStride * width;

                        // Wall-clock microseconds for the limiter; rejected frames are closed
                        // before any copy is made.
                        long currtT = System.currentTimeMillis() * 1000;
                        if (shouldDrop(currtT)) {
                            image.close();
                            return;
                        }

                        // Counts only frames that pass the limiter.
                        getfps();

                        // Copies the whole plane including row padding. The stored width is
                        // therefore the stride width in pixels (1296 in the example), and crop
                        // holds the padding pixels (16) to trim on the right.
                        byte[] data = new byte[buffer.remaining()];
                        MyDataBean dataBean = new MyDataBean();

                        buffer.get(data);
                        buffer.position(0);

                        dataBean.setAngel(postAngle);
                        dataBean.setWidth(width + rowPadding  / pixelStride);
                        dataBean.setHeight(height);
                        dataBean.setData(data);
                        dataBean.setCrop(rowPadding / pixelStride);


                        // Evicts the oldest frame when the queue reaches capacity, because add on
                        // a full ArrayBlockingQueue throws IllegalStateException. The listener
                        // runs on a single handler thread, so no second producer can fill the
                        // queue between the check and the add.
                        if (YUVQueue.size() >= fullsize) {
                            YUVQueue.poll();
                        }

                        YUVQueue.add(dataBean);

                        // Closing returns the buffer to the reader, which holds at most two
                        // images.
                        image.close();
                }
            };

    /**
     * Measures the accepted frame rate over windows longer than one second and stores it in
     * mykfps. For example, 31 frames over 1020 ms gives about 30.4 fps, after which the counter
     * and window restart.
     */
    private void getfps() {
        myframes += 1;

        long currt = System.currentTimeMillis();
        if (mystartTime == 0L) {
            mystartTime = currt;
        }
        long startTime0 = currt - mystartTime;

        if (startTime0 > 1000) {
            float mkfps0 = (float) myframes / (startTime0 / 1E3f);
            mystartTime = currt;
            myframes = 0;
            mykfps = mkfps0;
        }

    }

    /**
     * Creates the static queue on first use, then a new max-priority HandlerThread on every call
     * to run the image listener. The reader is built only when none exists, at SrcW x SrcH.
     * Callers must therefore set the size and close any old reader first, as resizeVirtualDisplay
     * does.
     */
    private void initCapture() {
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

        HandlerThread thread = new HandlerThread("catwindow", Thread.MAX_PRIORITY);
        thread.start();
        Handler handler = new Handler(thread.getLooper());

        if (mImageReader == null) {

            // RGBA_8888 with at most two images, so the listener must close each image or later
            // frames stall.
            mImageReader = ImageReader.newInstance(SrcW, SrcH, PixelFormat.RGBA_8888, 2);
        }
        mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, handler);
    }

    /**
     * Needs _mediaProjection and mImageReader to be set. Any exception leaves mVirtualDisplay
     * null, which startRecording treats as failure. The display renders into the reader's surface
     * at SrcW x SrcH and the current density.
     */
    private void initVirtualDisplay() {
        try {
            mVirtualDisplay = _mediaProjection.createVirtualDisplay(TAG,
                    SrcW, SrcH, mScreenDensity,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    mImageReader.getSurface(), new VirtualDisplay.Callback() {
                        @Override
                        public void onStopped() {
                            Log.d("kkp", "5555555557777" + Thread.currentThread().getName());
                            super.onStopped();
                            // When the display stops, the audio recorder is stopped and released
                            // under the monitor that writeAudioDataToFile reads under, so the
                            // audio loop sees _recorder change and exits.
                            synchronized (MediaCaptureService0.this) {
                            if (_recorder != null) {
                                try {
                                    _recorder.stop();
                                    _recorder.release();
                                    Log.e("kkp", "+++_recorder stop +++");
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }
                                _recorder = null;
                            }
                            }
                            mVirtualDisplay = null;
                        }
                    }, null);
            Log.d("kkp", "mVirtualDisplay:: " + mVirtualDisplay);
        } catch (Exception e) {
            mVirtualDisplay = null;
            e.printStackTrace();
        }

    }

    /**
     * Recomputes the capture size for the current screen shape, rebuilds the reader at that size,
     * and points an existing virtual display at the new surface. Unlike onStartCommand, it takes
     * one pixel off the derived height and rounds down to even: for a 2000x1000 screen and a
     * 1280x720 request, SrcH becomes 640 - 1 = 639, then 638.
     */
    private void resizeVirtualDisplay() {
        final DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        float ratio = (float) screenWidth / (float) screenHeight;

        mScreenWidth = expectW;
        mScreenHeight = expectH;

        // Closing the old reader first matters because initCapture only builds a new one when
        // mImageReader is null. Detaching the listener before close keeps callbacks off a closed
        // reader.
        if (mImageReader != null)
        {
            // Recreate the reader for the new size
            mImageReader.setOnImageAvailableListener(null, null);
            mImageReader.close();
            mImageReader = null;
        }

        if(mScreenWidth > mScreenHeight) {
            if(screenWidth >= screenHeight) {
                SrcW = mScreenWidth;
                SrcH = (int)(mScreenWidth/ratio)-1;
            } else {
                SrcW = mScreenHeight;
                SrcH = (int)(mScreenHeight/ratio)-1;
            }
        } else {
            if(screenWidth < screenHeight) {
                SrcW = mScreenWidth;
                SrcH = (int)(mScreenWidth/ratio)-1;
            } else {
                SrcW = mScreenHeight;
                SrcH = (int)(mScreenHeight/ratio)-1;
            }
        }

        SrcH = (SrcH/2)*2;

        // Queued frames of the old size are discarded.
        if (YUVQueue != null) {
            YUVQueue.clear();
        }
        try {
            initCapture();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Resizes only when a display already exists; otherwise initVirtualDisplay later creates
        // it at the new size.
        if (mVirtualDisplay != null) {
            mVirtualDisplay.resize(SrcW, SrcH, mScreenDensity);
            mVirtualDisplay.setSurface(mImageReader.getSurface());
        }
    }

    /**
     * Enters the foreground at once. On Android 8 and later, the notification channel is
     * registered before startForeground posts the notification.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent notificationIntent = new Intent(this, MediaCaptureService.class);
            PendingIntent notificationPendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            _notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle("Starting spkcapture Service")
                    .setContentText("Starting spkcapture monitoring service")
                    .setTicker(ONGING_NOTIFICATION_TICKER)
                    .setContentIntent(notificationPendingIntent);
            Notification notification = _notificationBuilder.build();

            NotificationChannel channel = null;
            channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);

            channel.setDescription(NOTIFICATION_CHANNEL_DESC);
            _notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            _notificationManager.createNotificationChannel(channel);
            startForeground(NOTIFICATION_ID, notification);
        } else {
            Notification notification = new Notification();
            startForeground(NOTIFICATION_ID, notification);
        }

        // Kept for startRecording, which turns the start intent into a MediaProjection.
        _mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);

    }

    /**
     * release() stops capture and clears the static listener before the receiver, foreground state
     * and notification are removed.
     */
    @Override
    public void onDestroy() {
        release();
        _mediaProjectionManager = null;
        unregisterReceiver(_actionReceiver);
        stopForeground(true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
        Log.d("kkp", "+++++ displaycapture onDestroy ++++");
        super.onDestroy();
    }

    /**
     * The intent is expected to carry the projection permission result, since startRecording
     * passes it to getMediaProjection with RESULT_OK. Each call registers the receiver again and
     * rebuilds the capture setup.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        _callingIntent = intent;
        IntentFilter _actionFilter = new IntentFilter();
        _actionFilter.addAction(ACTION_ALL);
        registerReceiver(_actionReceiver, _actionFilter);

        Log.e("kkp", "+++ onStartCommand +++." + iSpkCapture);
        final DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        // A non-positive density is forced to 1, because createVirtualDisplay takes this value as
        // its densityDpi.
        mScreenDensity = metrics.densityDpi;
        if (mScreenDensity <= 0) {
            mScreenDensity = 1;
        }
        float ratio = (float) screenWidth / (float) screenHeight;

        mScreenWidth = expectW;
        mScreenHeight = expectH;

        // For a 1280x720 request on a 2000x1000 landscape screen, SrcW is 1280 and SrcH is
        // 1280/2.0 = 640. On a 1000x2000 portrait screen, SrcW is 720 and SrcH is 720/0.5 = 1440,
        // so the capture keeps the screen's aspect ratio. A 720x1280 request yields the same
        // sizes.
        if(mScreenWidth > mScreenHeight) {
            if(screenWidth >= screenHeight) {
                SrcW = mScreenWidth;
                SrcH = (int)(mScreenWidth/ratio);
            } else {
                SrcW = mScreenHeight;
                SrcH = (int)(mScreenHeight/ratio);
            }
        } else {
            if(screenWidth < screenHeight) {
                SrcW = mScreenWidth;
                SrcH = (int)(mScreenWidth/ratio);
            } else {
                SrcW = mScreenHeight;
                SrcH = (int)(mScreenHeight/ratio);
            }
        }

        // Align the capture size to multiples of 16
        SrcW = ((SrcW+15)/16)*16;
        // Rounds up: 1000 becomes 1008, while 640 and 1440 already fit.
        SrcH = ((SrcH+15)/16)*16;

        Log.d("kkp", "init screen capture size:" + SrcW + " x " + SrcH + " fps:" + expectFps + " screeninfo:[" + screenWidth + " x " + screenHeight + "]");
        // The limiter interval and the sender pause both come from expectFps: 66666 us and 76 ms
        // at 15 fps.
        setMaxFrameRate(expectFps);
        waitimes = (1000 / expectFps) + 10;
        // On failure the listener gets ScreenRecordError and no projection is started;
        // START_STICKY is still returned.
        try {
            initCapture();
        } catch (Exception e) {
            e.printStackTrace();
            if (iSpkCapture != null) {
                iSpkCapture.onSpkStatus(VCS_EVENT_TYPE.ScreenRecordError, "initCapture error");
            }
            return START_STICKY;
        }
        if (iSpkCapture != null) {
            iSpkCapture.onSpkStatus(VCS_EVENT_TYPE.ScreenRecordStart, "Screen Start OK");
        }
        {
            // Sends the initial orientation the same way onConfigurationChanged does. The rotation
            // is recorded even without a listener, so a later configuration change with the same
            // rotation is ignored.
            int getAngle = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRotation();
            if(getAngle != CurrentAngle) {
                CurrentAngle = getAngle;
                if (iSpkCapture != null) {
                    int orientation = 0;
                    if (CurrentAngle == 1 || CurrentAngle == 3) {
                        orientation = 180;
                    }
                    postAngle = getAngle;
                    iSpkCapture.onSpkScreenOrientation(orientation);
                }
            }
        }

        // A null intent, as delivered on a sticky restart, makes startRecording return without
        // capturing.
        startRecording(_callingIntent);
        return START_STICKY;
    }

    /**
     * Tells the listener status 0 and then clears it, so later passes of the worker threads skip
     * reporting. The capture policy restore repeats the one in stopRecording with the same saved
     * value.
     */
    private void release() {
        Log.e("kkp", "++release++");
        stopRecording();

        if (iSpkCapture != null) {
            iSpkCapture.onSpkStatus(0, "stopRecording");
        }

        iSpkCapture = null;
        _callingIntent = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && capturePolicySaved) {
            AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.setAllowedCapturePolicy(CapturePolicy);
        }
    }

    /**
     * Turns the permission result intent into a MediaProjection and registers mediaCallback, so a
     * stop from the system or from stopRecording tears everything down. Then starts capture.
     */
    private void startRecording(Intent _callingIntent) {
        if (_callingIntent == null) return;
        _mediaProjection = _mediaProjectionManager.getMediaProjection(Activity.RESULT_OK, _callingIntent);
        _mediaProjection.registerCallback(mediaCallback, null);
        startRecording(_mediaProjection);
    }

    /**
     * Runs when the projection stops, including after _mediaProjection.stop() in stopRecording.
     * Each step checks for null, so it tolerates parts that were already released there.
     */
    MediaProjection.Callback mediaCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            super.onStop();

            if (mVirtualDisplay != null) {
                mVirtualDisplay.setSurface(null);
                mVirtualDisplay.release();
                mVirtualDisplay = null;
            }

            if (mImageReader != null) {
                mImageReader.setOnImageAvailableListener(null, null);
            }

            synchronized (MediaCaptureService0.this) {
            if (_recorder != null) {
                try {
                    _recorder.stop();
                    _recorder.release();
                    Log.e("kkp", "+++_recorder stop +++");
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                _recorder = null;
            }
            }

            if (_mediaProjection != null) {
                _mediaProjection.unregisterCallback(mediaCallback);
            }
            _mediaProjection = null;

            if (mImageReader != null) {
                mImageReader.close();
                mImageReader = null;
            }
        }
    };

    /**
     * Audio is set up only on Android 10 and later, where AudioPlaybackCaptureConfiguration
     * exists; on older versions only the screen is captured. The virtual display comes next, and
     * both worker threads start only once it exists.
     */
    private void startRecording(MediaProjection mediaProjection) {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            // Captures playback from other apps tagged with media, game or unknown usage, as mono
            // 16-bit PCM at 48 kHz.
            AudioPlaybackCaptureConfiguration config =
                    new AudioPlaybackCaptureConfiguration.Builder(mediaProjection)
                            .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                            .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
                            .addMatchingUsage(AudioAttributes.USAGE_GAME)
                            .build();

            AudioFormat audioFormat = new AudioFormat.Builder()
                    .setEncoding(RECORDER_AUDIO_ENCODING)
                    .setSampleRate(RECORDER_SAMPLERATE)
                    .setChannelMask(AudioFormat.CHANNEL_IN_MONO)
                    .build();

            // getMinBufferSize returns bytes. If it returns 3840, the recorder buffer is 7680
            // bytes and each read asks for 3840 samples.
            BufferElements2Rec = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            mBufferSize = BufferElements2Rec;

            if (_recorder == null) {
                // Without RECORD_AUDIO no recorder is built and the listener gets status -5, but
                // screen capture still proceeds.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    _recorder = new AudioRecord.Builder()
                            .setAudioFormat(audioFormat)
                            .setBufferSizeInBytes(BufferElements2Rec * BytesPerElement)
                            .setAudioPlaybackCaptureConfig(config)
                            .build();

                }
            }
            Log.e("kkp", "+++ MediaProjection mediaProjection +++");
            if (_recorder == null) {
                if (iSpkCapture != null) {
                    iSpkCapture.onSpkStatus(-5, "Record error");
                }
            } else {

            AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Saves the app's own policy only once, then allows capture of this app's playback by
            // the system only.
            if(CapturePolicy == AudioAttributes.ALLOW_CAPTURE_BY_NONE) {
                CapturePolicy = mAudioManager.getAllowedCapturePolicy();
                capturePolicySaved = true;
            }
            mAudioManager.setAllowedCapturePolicy(AudioAttributes.ALLOW_CAPTURE_BY_SYSTEM);

            // isRecording is set before startRecording and rolled back if it throws, so the audio
            // thread started later sees false and returns right away.
            isRecording = true;
            _recorder.getState();
            try {
                _recorder.startRecording();
            } catch (Exception e) {
                isRecording = false;
                e.printStackTrace();
                Log.e("kkp", "startRecording error:" + e.getMessage());
                if (iSpkCapture != null) {
                    iSpkCapture.onSpkStatus(-5, "audio Recording error");
                }
            }
            Log.e("kkp", "+++ MediaProjection mediaProjection 3 +++");

            if (isRecording && iSpkCapture != null) {
                iSpkCapture.onSpkStatus(1, "startRecording");
            }
            }
        }

        initVirtualDisplay();

        // Without a display, stopRecording ends the audio started above and also stops the
        // projection.
        if (mVirtualDisplay == null) {
            if (iSpkCapture != null) {
                iSpkCapture.onSpkStatus(VCS_EVENT_TYPE.ScreenRecordError, "Init DISPLAY Error");
            }
            captureRuning = false;
            stopRecording();
            return;
        }


        // The audio thread starts only on Android 8 and later; writeAudioDataToFile returns at
        // once when no recorder exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Thread writeThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    writeAudioDataToFile();
                }
            });
            writeThread.start();
        }
        // Set before the sender thread starts, because its loop exits as soon as it reads false.
        captureRuning = true;

        StartEncoderMyThread();
    }

    /**
     * Clears both run flags first, so the worker threads end after their current pass. The reader
     * listener is detached before the display is released and the reader closed, so no frame
     * callback touches a closed reader. Stopping the projection leads mediaCallback.onStop to
     * release the audio recorder.
     */
    private void stopRecording() {
        isRecording = false;
        captureRuning = false;
        if (mImageReader != null) {
            mImageReader.setOnImageAvailableListener(null, null);
        }
        if (mVirtualDisplay != null) {
            mVirtualDisplay.setSurface(null);
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        if (_mediaProjection != null) {
            _mediaProjection.stop();
        }
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && capturePolicySaved) {
            AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.setAllowedCapturePolicy(CapturePolicy);
        }
        Log.e("kkp", "+++ stop screen stop +++");
        // Drops frames still queued, so a later start does not send them.
        if (YUVQueue != null) {
            YUVQueue.clear();
        }
    }


}
