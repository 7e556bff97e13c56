/*
 * Runs a foreground service that mirrors the screen into an ImageReader through a MediaProjection
 * virtual display and, on Android 10 and later, records other apps' playback audio. Both go to one
 * static ISpkCapture listener. onStartCommand sizes the capture, builds the reader and the bounded
 * static frame queue, then starts projection, audio and display. The image callback copies each
 * RGBA frame into the queue, and a polling thread paces frames out to the listener, repeating the
 * last one when none is new. Rotation changes resize the display, and a stop broadcast or
 * onDestroy tears everything down through stopRecording.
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
import android.os.IBinder;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.norbeza.android.VCS_EVENT_TYPE;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Part of the capture state lives in static fields (frame queue, listener, requested size, audio
 * stamp), so it outlives one service instance and is shared with the static setters.
 */
public class MediaCaptureService extends Service {
    public static final String ACTION_START="ACTION_START";
    public static final String ACTION_STOP="ACTION_STOP";
    public static final String ACTION_ALL="ALL";
    public static final String EXTRA_RESULT_CODE="EXTRA_RESULT_CODE";
    /**
     * Extra read from an ACTION_ALL broadcast; only a value equal to ACTION_STOP, ignoring case,
     * has any effect.
     */
    public static final String EXTRA_ACTION_NAME="ACTION_NAME";

    /**
     * Playback capture format is 48 kHz mono 16-bit PCM, so one 960-sample block read in
     * writeAudioDataToFile spans 20 ms.
     */
    private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
    private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    private static final int RECORDER_SAMPLERATE = 48000;
    /**
     * Audio stamps advance by this step for each delivered block, starting from startSec; both are
     * static, so stamps keep rising across sessions: 10020, 20020, 30020 and so on.
     */
    private static int RC_STAMP_BASE = 10000;
    private static long startSec = 20L;

    private static final String TAG = "SpkCaptureService";
    /**
     * Frame queue shared by the image callback, which adds, and the encoder thread, which polls;
     * initCapture creates it once, and afterward it is only cleared, not replaced.
     */
    private static  ArrayBlockingQueue<MyDataBean > YUVQueue = null;
    /**
     * Default queue capacity used when setcaptureInfo gave a buffer pool size of zero; fullsize
     * mirrors whichever capacity was chosen.
     */
    private static int yuvqueuesize = 15;
    private static int bufferpoolsize = 0;
    private static int fullsize = 15;
    /**
     * Requested capture size and rate, set by setcaptureInfo and read each time the capture size
     * is computed.
     */
    private static  int expectW = 1280;
    private static  int expectH = 720;
    private static  int expectFps = 15;

    /**
     * Pacing state for shouldDrop: the next allowed timestamp and the minimum gap between frames,
     * both in microseconds.
     */
    long mDesiredMinTimeUs;
    long mMinIntervalUs;

    /**
     * Capture size used for the ImageReader and the virtual display, and passed to the listener
     * with every frame.
     */
    private int  SrcW;
    private int  SrcH;

    private String NOTIFICATION_CHANNEL_ID = "ChannelId";
    private String NOTIFICATION_CHANNEL_NAME = "Channel";
    private String NOTIFICATION_CHANNEL_DESC = "ChannelDescription";
    private static final String ONGING_NOTIFICATION_TICKER = "RecorderApp";
    private int NOTIFICATION_ID = 1000;
    Intent _callingIntent;
    NotificationCompat.Builder _notificationBuilder;
    NotificationManager _notificationManager;
    AudioRecord _recorder;
    private MediaProjection  _mediaProjection;
    private MediaProjectionManager _mediaProjectionManager;

    /**
     * Audio block size in 16-bit samples and bytes per sample; their product, 1920, is the
     * AudioRecord buffer size.
     */
    int BufferElements2Rec = 960;
    int BytesPerElement = 2;
    /**
     * Keeps the audio read loop alive; stopRecording clears it, and so does a failed recorder
     * start.
     */
    private boolean isRecording = false;

    private VirtualDisplay mVirtualDisplay = null;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mScreenDensity;
    private ImageReader mImageReader;
    private int mBufferSize;
    /**
     * Device capture policy to restore later; ALLOW_CAPTURE_BY_NONE doubles as the not-yet-saved
     * marker checked in startRecording.
     */
    int CapturePolicy = AudioAttributes.ALLOW_CAPTURE_BY_NONE;
    private boolean capturePolicySaved = false;
    /**
     * Keeps the encoder thread's loop alive; it must be true before that thread starts.
     */
    private boolean captureRuning = false;
    /**
     * Single static listener for frames, audio and status; release sets it to null, so it has to
     * be set again before the next session.
     */
    private static ISpkCapture iSpkCapture = null;

    /**
     * postAngle is the last Surface rotation constant (0 to 3) stamped on each captured frame;
     * CurrentAngle starts at -1, so the first rotation check always reports one.
     */
    private int postAngle=0;
    private int CurrentAngle=-1;
    /**
     * Encoder thread sleep in ms, recomputed as 1000/fps + 10; mykfps holds the delivery rate
     * measured by getfps.
     */
    private int waitimes=30;
    private int myframes=0;
    private long mystartTime=0;
    private float mykfps=0;
    private int myW=0;
    private int myH=0;
    private byte[] tempData=null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Android 8 and later needs a notification channel before a foreground notification can be
        // posted; startForeground runs here, before any projection is requested in onStartCommand.
        if (Build.VERSION.SDK_INT >= 26) {
            Intent notificationIntent = new Intent(this,MediaCaptureService.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            _notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                            .setContentTitle("Starting spkcapture Service")
                            .setContentText("Starting spkcapture monitoring service")
                            .setTicker(ONGING_NOTIFICATION_TICKER)
                            .setContentIntent(pendingIntent);
            Notification notification = _notificationBuilder.build();
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(NOTIFICATION_CHANNEL_DESC);
            _notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            _notificationManager.createNotificationChannel(notificationChannel);
            startForeground(NOTIFICATION_ID, notification);
        } else {
            startForeground(NOTIFICATION_ID, new Notification());
        }

        // Kept for getMediaProjection in startRecording; onDestroy sets it to null after release.
        _mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
       // The start intent is kept and later passed to getMediaProjection as the consent result
       // data, so it must be the Intent returned by the screen-capture permission flow.
       _callingIntent = intent;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_ALL);

        // The receiver is registered on every start command; on Android 14 and later, context
        // receivers need an explicit export flag.
        if (Build.VERSION.SDK_INT >= 34) {
            try {
                registerReceiver(_actionReceiver, filter, Context.RECEIVER_EXPORTED);
            }catch(Exception ex){
                ex.printStackTrace();
            }
        } else {
            registerReceiver(_actionReceiver, filter);
        }

        Log.e("kkp","+++ onStartCommand +++."+iSpkCapture);
         // Real metrics include the system bar areas, so the ratio reflects the whole physical
         // display in its current rotation.
         DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        int  mWidth = metrics.widthPixels;
        int  mHeight = metrics.heightPixels;
        mScreenDensity = metrics.densityDpi;
        // Keeps the density positive for createVirtualDisplay.
        if (mScreenDensity<=0) mScreenDensity=1;
        final float windowRatio = mWidth / (float) mHeight;

        // Capture width takes expectW when the screen and the request are both landscape or both
        // portrait, otherwise expectH, and height follows the screen ratio: a 1080x2400 portrait
        // screen with a 1280x720 request gives 720 by 720/0.45 = 1600.
        mScreenWidth = expectW;
        mScreenHeight = expectH;
        if (mScreenWidth>mScreenHeight){
            if (mWidth >= mHeight  ) {
                SrcW = mScreenWidth;
                SrcH = (int) (mScreenWidth / windowRatio);
            } else {
                SrcW = mScreenHeight;
                SrcH = (int) (mScreenHeight / windowRatio);
            }
        }else {
            if(mWidth < mHeight ){
                SrcW = mScreenWidth;
                SrcH = (int)( mScreenWidth/windowRatio);
            }else {
                SrcW = mScreenHeight;
                SrcH = (int)( mScreenHeight/windowRatio);
            }
        }
        //MPEG priece 16 byte(if u want to get sharp image,align 32 byte)
        SrcH=((SrcH+15)/16)*16;
        // For a 2400x1080 landscape screen, 1280/2.222 truncates to 575 or 576, and rounding up to
        // a multiple of 16 gives 576 either way; 720x1600 is already aligned.
        SrcW=((SrcW+15)/16)*16;
        Log.d("kkp","init screen capture size:"+SrcW+" x "+SrcH+" fps:"+expectFps+ " screeninfo:["+mWidth+" x "+mHeight+"]");
        // At 15 fps this sets a shouldDrop interval of 66666 us and a thread sleep of 1000/15 + 10
        // = 76 ms.
        setMaxFrameRate(expectFps);
        waitimes=(1000/expectFps)+10;
        // A projection still active from an earlier start is torn down first, so its display,
        // reader and recorder are not left running.
        if (_mediaProjection != null) stopRecording();
        try {
            // initCapture must come before startRecording, because the virtual display targets the
            // ImageReader surface it creates.
            initCapture();
        } catch (Exception ex) {
            ex.printStackTrace();
            if (iSpkCapture!=null)iSpkCapture.onSpkStatus(VCS_EVENT_TYPE.ScreenRecordError,"initCapture error");
            // On failure the listener gets ScreenRecordError and no projection is started.
            return START_STICKY;
        }
        if (iSpkCapture!=null)
            iSpkCapture.onSpkStatus(VCS_EVENT_TYPE.ScreenRecordStart,"Screen Start OK");
        // Rotations of 90 and 270 are reported to the listener as 180 and all others as 0, while
        // postAngle keeps the raw rotation constant for the frames.
        int  current_orientation =windowManager.getDefaultDisplay().getRotation();
        if (current_orientation!=CurrentAngle){
            CurrentAngle=current_orientation;
            if (iSpkCapture!=null) {
                int  orientation=0;
                if(current_orientation == Surface.ROTATION_90 ||
                        current_orientation == Surface.ROTATION_270)
                    orientation=180;
                postAngle=current_orientation;
                iSpkCapture.onSpkScreenOrientation(orientation);
            }

        }
        // Starts projection, audio, display and encoder thread; it does nothing when the start
        // intent is null, as on a sticky restart.
        startRecording(_callingIntent);
        return START_STICKY;
    }

        /**
         * 螢幕旋轉，重新設定 VirtualDisplay
         */
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            // Only a change of display rotation acts here; the reader is resized before the
            // listener is told, using the same 180-or-0 mapping as onStartCommand.
            super.onConfigurationChanged(newConfig);
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

            int  current_orientation =wm.getDefaultDisplay().getRotation();
            if (current_orientation!=CurrentAngle) {
                CurrentAngle=current_orientation;
                resizeVirtualDisplay();
                if (iSpkCapture != null) {
                    int orientation = 0;
                    if (CurrentAngle == Surface.ROTATION_90 ||
                            CurrentAngle == Surface.ROTATION_270)
                        orientation = 180;
                    postAngle = current_orientation;
                    iSpkCapture.onSpkScreenOrientation(orientation);
                }
            }
    }

    @Override
    public void onDestroy() {
        // release restores the audio policy and drops the listener before the receiver registered
        // in onStartCommand is removed.
        release();
        _mediaProjectionManager = null;
        unregisterReceiver(_actionReceiver);
        stopForeground(true);
        Log.e("kkp","-------------+++++ onDestroy ++++");
        super.onDestroy();
    }

    /**
     * Handles ACTION_ALL broadcasts; start and empty action names are accepted but do nothing, and
     * ACTION_STOP releases the capture while the service itself keeps running.
     */
    BroadcastReceiver _actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(ACTION_ALL)) {

                String action = intent.getStringExtra(EXTRA_ACTION_NAME);
                if (action == null || action.isEmpty()) {
                } else if (action.equalsIgnoreCase(ACTION_START)) {
                } else if (action.equalsIgnoreCase(ACTION_STOP)) {
                    release();
                }
            }
        }
    };

    private void OrientationChanged(int current_orientation){

    }

    /**
     * Counts delivered frames and, once more than a second has passed since the window began,
     * stores the rate and starts a new window; for example, 14 frames over 1050 ms gives 13.33
     * fps.
     */
    private void getfps(){
        myframes++;
        long ts=System.currentTimeMillis();
        if (mystartTime==0)mystartTime=ts;
        long elapse=ts-mystartTime;
        if (elapse>1000){
            mykfps=myframes/((float)elapse/1000);
            mystartTime=ts;
            myframes=0;
        }
    }

    /**
     * Consumer thread: each pass takes at most one queued frame, forwards a frame if shouldDrop
     * allows it, then sleeps waitimes, until captureRuning is cleared.
     */
    private void StartEncoderMyThread() {
        new Thread(new Runnable() {
            // Snapshot of the newest frame, taken only when it was the last one in the queue.
            int tempW = 0;
            int tempH = 0;
            int tempAngle = 0;
            int tempcrop = 0;
            byte[] tempData = null;

            int w = 0;
            int h = 0;
            int angle = 0;
            int crop = 0;
            // Timestamps sent with frames are microseconds since this runnable was created.
            long  mPresentTimeUs=System.nanoTime()/1000;
            @Override
            public void run() {
                Log.e("kkp","StartEncoderMyThread:::"+captureRuning);
                byte[] mydata=null;
                while (captureRuning) {
                    // The size is sampled before polling, so bufsize <= 1 means the polled frame
                    // emptied the queue.
                    int bufsize=YUVQueue.size();
                    if (bufsize>0) {
                        // poll can still return null if stopRecording cleared the queue between
                        // the size check and this call.
                        MyDataBean mMyDataBean = YUVQueue.poll();
                        if (mMyDataBean != null) {

                            mydata = mMyDataBean.getData();
                            w = mMyDataBean.getWidth();
                            h = mMyDataBean.getHeight();
                            angle = mMyDataBean.getAngel();
                            crop = mMyDataBean.getCrop();

                            if (bufsize<=1) {
                                tempW = w;
                                tempH = h;
                                tempAngle = angle;
                                tempcrop = crop;
                                tempData = mydata;
                            }
                        }

                    }

                    // mydata is declared outside the loop, so after the first frame it keeps the
                    // last polled frame, and that frame is sent again on passes that found the
                    // queue empty.
                    if (mydata!=null) {
                        // Pacing uses wall-clock microseconds, while the frame timestamp below
                        // uses the monotonic nanoTime clock.
                        long ts=System.currentTimeMillis()*1000;
                        if (!shouldDrop(ts)) {
                            getfps();
                            if (iSpkCapture != null) {
                                long  curnanoTime=System.nanoTime()/1000;
                                long  curTime=curnanoTime-mPresentTimeUs;
                                // The rotation passed is the raw constant stored with the frame; w
                                // is the padded row width in pixels, and SrcW and SrcH give the
                                // capture size.
                                iSpkCapture.onSpkScreenFrame(mydata, w, h, 0, curTime, angle,SrcW,SrcH,crop);
                            }
                        }
                    }else {
                            long ts=System.currentTimeMillis()*1000;
                            if (!shouldDrop(ts)) {
                                getfps();
                                if (iSpkCapture != null && tempData != null) {
                                    long curnanoTime = System.nanoTime() / 1000;
                                    long curTime = curnanoTime - mPresentTimeUs;
                                    curTime=ts;
                                    iSpkCapture.onSpkScreenFrame(tempData, tempW, tempH, 0, curTime, tempAngle,SrcW,SrcH,tempcrop);
                                }
                            }
                    }
                    // At 15 fps this sleeps 76 ms, so at most about 13 passes run per second
                    // before shouldDrop thins them further.
                    SystemClock.sleep(waitimes);
                }
            }
        }).start();
    }

    /**
     * Registered with a null handler, so it runs on the looper of the registering thread; it
     * copies the whole plane, row padding included.
     */
    private ImageReader.OnImageAvailableListener mOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader imageReader) {
         // acquireLatestImage discards older pending images, so only the newest frame in the
         // reader's two slots is copied.
         Image image = imageReader.acquireLatestImage();
          if (image==null)return;
          Image.Plane[] planes =image.getPlanes();
            if (planes[0].getBuffer()==null){
                return;
            }

            int width = image.getWidth();
            int height = image.getHeight();
            ByteBuffer buffer = planes[0].getBuffer();
            //每個像素的間距
            int pixelStride = planes[0].getPixelStride();
            //總的間距
            int rowStride = planes[0].getRowStride();
            int rowPadding = rowStride - pixelStride * width;
            // Each frame gets its own array so the image can be closed and its buffer reused by
            // the reader.
            final byte[] bytes = new byte[buffer.remaining()];
            MyDataBean dataBean = new MyDataBean();
            buffer.get(bytes);
            buffer.position(0);
            // RGBA_8888 has a 4-byte pixel stride: a 720-pixel row with a 2944-byte stride has 64
            // bytes of padding, so crop is 16, the frame is labeled 736 wide, and the consumer
            // trims 16 columns.
            int crop=rowPadding/pixelStride;
            dataBean.setAngel(postAngle);
            dataBean.setWidth(width+crop);
            dataBean.setHeight(height);
            dataBean.setData(bytes);
            dataBean.setCrop(crop);
            // Dropping the oldest frame keeps the queue within its capacity, so add does not throw
            // on a full queue; fullsize equals the capacity chosen in initCapture.
            if (YUVQueue.size()>=fullsize){
                    YUVQueue.poll();
            }
            YUVQueue.add(dataBean);
            // Closing gives the slot back to the reader; without it, acquisition stops once both
            // slots are held.
            image.close();
        }
    };

    /**
     * The queue is static and built once, so a buffer pool size set after the first session does
     * not change its capacity; the reader is built only when none exists, at the current SrcW x
     * SrcH.
     */
    private void initCapture() {
            if (YUVQueue==null){
                    if (bufferpoolsize!=0){
                        YUVQueue = new ArrayBlockingQueue<MyDataBean>(bufferpoolsize);
                        fullsize=bufferpoolsize;
                    }else {
                        YUVQueue = new ArrayBlockingQueue<MyDataBean>(yuvqueuesize);
                        fullsize=yuvqueuesize;
                    }
                Log.d("kkp","create buffersize :"+fullsize+" "+YUVQueue);
          }
        if (mImageReader==null) {
            mImageReader = ImageReader.newInstance(SrcW, SrcH, PixelFormat.RGBA_8888, 2);
        }
          // A null handler binds the callback to the calling thread's looper, which is the main
          // thread when reached from onStartCommand or onConfigurationChanged.
          mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, null);
    }

    /**
     * Needs _mediaProjection and mImageReader already set; any exception leaves mVirtualDisplay
     * null, which startRecording treats as a display error.
     */
    private void initVirtualDisplay() {
        try {
            Log.d("kkp","PPP "+ SrcW +" "+ SrcH +" "+ mScreenDensity +" "+mImageReader.getSurface());
            if (Build.VERSION.SDK_INT >= 34) {
                // AUTO_MIRROR makes the virtual display mirror the default display's content into
                // the reader surface.
                mVirtualDisplay = _mediaProjection.createVirtualDisplay(TAG,
                        SrcW, SrcH, mScreenDensity,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                        mImageReader.getSurface(),  new VirtualDisplay.Callback() {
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
            } else {
                mVirtualDisplay = _mediaProjection.createVirtualDisplay(TAG,
                        SrcW, SrcH, mScreenDensity,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                        mImageReader.getSurface(),  new VirtualDisplay.Callback() {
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
            }
            Log.d("kkp","mVirtualDisplay:: "+mVirtualDisplay);
        } catch (Exception ex) {
            mVirtualDisplay = null;
            ex.printStackTrace();
            Log.e("kkp", "createVirtualDisplay error:"+ex.toString());
        }
    }

    /**
     * Full teardown used by the stop broadcast and onDestroy: after stopRecording it reports
     * status 0, detaches the listener and forgets the start intent, so a new session needs a fresh
     * start command and a new listener.
     */
    private void release() {
        stopRecording();
        if (iSpkCapture!=null)iSpkCapture.onSpkStatus(0,"stopRecording");
        iSpkCapture=null;
        if (YUVQueue!=null) YUVQueue.clear();
        _callingIntent=null;
        // Restores the policy saved in startRecording, as stopRecording also does.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && capturePolicySaved) {
                    AudioManager audiomanager = (AudioManager) getSystemService(AUDIO_SERVICE);
                    audiomanager.setAllowedCapturePolicy(CapturePolicy);
        }
     }

    private void resetDisplay() {
        stopRecording();
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        int  mWidth = metrics.widthPixels;
        int  mHeight = metrics.heightPixels;
        final float windowRatio = mWidth / (float) mHeight;
        mScreenWidth = expectW;
        mScreenHeight = expectH;
        if (mImageReader!=null) {
            mImageReader.setOnImageAvailableListener(null, null);
            mImageReader=null;
        }

        if (mScreenWidth>mScreenHeight){
            if (mWidth >= mHeight  ) {
                SrcW = mScreenWidth;
                SrcH = (int) (mScreenWidth / windowRatio);
            } else {
                SrcW = mScreenHeight;
                SrcH = (int) (mScreenHeight / windowRatio);
            }
        }else {
            if(mWidth < mHeight ){
                SrcW = mScreenWidth;
                SrcH = (int)( mScreenWidth/windowRatio);
            }else {
                SrcW = mScreenHeight;
                SrcH = (int)( mScreenHeight/windowRatio);
            }
      }

        SrcH=((SrcH-1)/2)*2;
        setMaxFrameRate(expectFps);
        waitimes=(1000/expectFps)+10;
        try {
            initCapture();
         } catch (Exception ex) {
            ex.printStackTrace();
            if (iSpkCapture!=null)iSpkCapture.onSpkStatus(VCS_EVENT_TYPE.ScreenRecordError,"initCapture error");
        }
        int  current_orientation =windowManager.getDefaultDisplay().getRotation();
        if (current_orientation!=CurrentAngle){
            CurrentAngle=current_orientation;
            if (iSpkCapture!=null) {
                int  orientation=0;
                if( current_orientation== Surface.ROTATION_90 ||
                        current_orientation == Surface.ROTATION_270 )
                    orientation=180;
                postAngle=current_orientation;
                iSpkCapture.onSpkScreenOrientation(orientation);
            }
        }
        startRecording(_callingIntent);
    }

    /**
     * Keeps the existing virtual display and projection but swaps in a new ImageReader sized for
     * the new orientation; the old reader's surface is released and the reader closed first.
     */
    private void resizeVirtualDisplay() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        int  mWidth = metrics.widthPixels;
        int  mHeight = metrics.heightPixels;
        final float windowRatio = mWidth / (float) mHeight;
        mScreenWidth = expectW;
        mScreenHeight = expectH;

        if (mImageReader!=null) {
            mImageReader.setOnImageAvailableListener(null, null);
            if (mImageReader.getSurface()!=null) mImageReader.getSurface().release();
            mImageReader.close();
            mImageReader=null;
        }

        if (mScreenWidth>mScreenHeight){
            if (mWidth >= mHeight  ) {
                SrcW = mScreenWidth;
                SrcH = (int) (mScreenWidth / windowRatio);
            } else {
                SrcW = mScreenHeight;
                SrcH = (int) (mScreenHeight / windowRatio);
            }
        }else {
            if(mWidth < mHeight ){
                SrcW = mScreenWidth;
                SrcH = (int)( mScreenWidth/windowRatio);
            }else {
                SrcW = mScreenHeight;
                SrcH = (int)( mScreenHeight/windowRatio);
            }
        }
        // Rounds the height down to an even number strictly below the computed one, so 1600
        // becomes 1598 and 577 becomes 576; width is not aligned here, unlike in onStartCommand.
        SrcH=((SrcH-1)/2)*2;
        // Frames queued at the old size are discarded before the new reader starts producing.
        if (YUVQueue!=null) YUVQueue.clear();
        try{
            // initCapture creates the reader at the new size before the display is pointed at its
            // surface.
            initCapture();
        }catch(Exception ex){
            ex.printStackTrace();}

        if (mVirtualDisplay!=null) {
            // resize changes the display size and density in place, and setSurface then redirects
            // its output to the new reader.
            mVirtualDisplay.resize(SrcW, SrcH, mScreenDensity);
            mVirtualDisplay.setSurface(mImageReader.getSurface());
        }
    }

    /**
     * Static, so it can be called before the service starts; both branches simply assign, and null
     * detaches the listener.
     */
    public static void setCapRecordListener(ISpkCapture  cap) {
        if(null != cap ) {
            iSpkCapture = cap;
        }
        else {
            iSpkCapture = null;
        }
    }

    /**
     * Stores the minimum frame interval in microseconds, so 15 fps gives 1e6/15 = 66666;
     * non-positive rates are rejected and leave the old interval in place.
     */
    private boolean setMaxFrameRate(int fps) {
        if (fps <= 0) {
            Log.d("kkp","framerate should be positive but got " + fps);
            return false;
        }
        mMinIntervalUs = (long) (1e6f / fps);
        return true;
    }

    /**
     * The size is read on each start command and rotation, fps only on a start command, and bfsize
     * only before the queue is first created.
     */
    public static void setcaptureInfo(int w, int h, int fps,int bfsize) {
        expectW=w;
        expectH=h;
        expectFps=fps;
        bufferpoolsize=bfsize;

    }

    /**
     * Tolerance in microseconds for a frame that arrives slightly before its slot.
     */
    private int kMaxJitterUs = 2000;

    /**
     * Drops a frame more than 2 ms before the next slot, otherwise moves the slot forward. With a
     * 66666 us interval and the slot at 1000000: 997000 is dropped, 999000 passes and moves the
     * slot to 1066666, and 1150000 passes with n = 152000/66666 + 1 = 3, moving the slot to
     * 1199998.
     */
    private boolean shouldDrop(long timeUs) {
        if (mMinIntervalUs <= 0) {
            return false;
        }
        if (mDesiredMinTimeUs < 0) {
            mDesiredMinTimeUs = timeUs + mMinIntervalUs;
            return false;
        }
        if (timeUs < mDesiredMinTimeUs - kMaxJitterUs) {
            return true;
        }
        // The new slot lands past timeUs plus the jitter, so after a long stall it moves forward
        // in one step rather than letting a burst of frames through.
        long n = (timeUs - mDesiredMinTimeUs + kMaxJitterUs) / mMinIntervalUs + 1;
        mDesiredMinTimeUs += n * mMinIntervalUs;
        return false;
    }

    /**
     * Turns the consent intent into a MediaProjection with RESULT_OK as the result code; mecab is
     * registered before any capture starts.
     */
    private void startRecording(Intent intent) {
        if (intent == null) return;
        _mediaProjection = _mediaProjectionManager.getMediaProjection(Activity.RESULT_OK, intent);
        _mediaProjection.registerCallback(mecab, null);
        startRecording(_mediaProjection);
    }

    /**
     * When the projection stops, this callback only unregisters itself and logs; threads, display
     * and reader are torn down by stopRecording.
     */
    MediaProjection.Callback mecab = new MediaProjection.Callback() {
     @Override
      public void onStop() {
         if (_mediaProjection!=null){
             _mediaProjection.unregisterCallback(mecab);}
            Log.e("PPP","-------MediaProjection stop--------");
            super.onStop();
      }
    };

    /**
     * Clearing both flags first ends the audio and encoder loops at their next check; the display
     * is detached and released before the reader that owns its surface is closed.
     */
    private void stopRecording() {
        isRecording = false;
        captureRuning = false;
        if (mVirtualDisplay != null) {
            mVirtualDisplay.setSurface(null);
            mVirtualDisplay.release();
            mVirtualDisplay = null;
            Log.d("kkp","mVirtualDisplay release");
        }
        // This is the same lock writeAudioDataToFile holds around read, so the recorder is not
        // stopped or released mid-read, and that loop sees the change and exits.
        synchronized (this) {
        if (_recorder!=null) {
          try {
              _recorder.stop();
              _recorder.release();
              Log.e("kkp","+++_recorder stop +++");
          }catch(IllegalStateException ex){
              ex.printStackTrace();
          }
          _recorder=null;
        }
        }

        if (mImageReader!=null) {
            mImageReader.setOnImageAvailableListener(null, null);
            if (mImageReader.getSurface()!=null) mImageReader.getSurface().release();
             mImageReader.close();
            mImageReader=null;
        }
        // The callback is unregistered before stop, so mecab.onStop does not run for this stop.
        if (_mediaProjection!=null) {
            _mediaProjection.unregisterCallback(mecab);
            _mediaProjection.stop();
        }

        AudioManager audiomanager=null;
        // Restores the policy saved when audio started; capturePolicySaved stays true, so later
        // stops restore the same value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && capturePolicySaved) {
            audiomanager = (AudioManager) getSystemService(AUDIO_SERVICE);
            audiomanager.setAllowedCapturePolicy(CapturePolicy);
        }
        Log.e("kkp","+++ stop screen stop +++");
        _mediaProjection=null;
        // Frames left from this session are dropped so a later session does not begin by sending
        // them.
        if (YUVQueue!=null) YUVQueue.clear();
    }

    /**
     * Audio is optional: on Android 10 and later it is attempted, and failures only report -5. The
     * virtual display is required, and without it everything is stopped again.
     */
    private void startRecording(MediaProjection mediaProjection) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                // Only playback tagged with media, unknown or game usage is captured; other usages
                // are not matched.
                AudioPlaybackCaptureConfiguration config = new AudioPlaybackCaptureConfiguration.Builder(mediaProjection)
                        .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                        .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
                        .addMatchingUsage(AudioAttributes.USAGE_GAME)
                        .build();
                AudioFormat audioFormat = new AudioFormat.Builder()
                        .setEncoding(RECORDER_AUDIO_ENCODING)
                        .setSampleRate(RECORDER_SAMPLERATE)
                        .setChannelMask(RECORDER_CHANNELS)
                        .build();
                mBufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING);
                if (_recorder==null) {
                    // Without RECORD_AUDIO no recorder is built, and the -5 status below follows.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED){
                        // The 1920-byte buffer holds one 20 ms block of 960 samples at 48 kHz.
                        _recorder = new AudioRecord.Builder()
                                .setAudioFormat(audioFormat)
                                .setBufferSizeInBytes( BufferElements2Rec * BytesPerElement)
                                .setAudioPlaybackCaptureConfig(config)
                                .build();
                    }

                }
                Log.e("kkp","+++ MediaProjection mediaProjection +++");
               if (_recorder==null){
                   if (iSpkCapture!=null) iSpkCapture.onSpkStatus(-5,"Record error");
               } else {

                AudioManager audiomanager=null;
                audiomanager = (AudioManager) getSystemService(AUDIO_SERVICE);
                // remember the original policy once, before blocking capture by other apps
                if (CapturePolicy==AudioAttributes.ALLOW_CAPTURE_BY_NONE) {
                    CapturePolicy = audiomanager.getAllowedCapturePolicy();
                    capturePolicySaved = true;
                }
                // ALLOW_CAPTURE_BY_SYSTEM limits capture of this app's own playback to system
                // components for the session; stopRecording and release put the saved policy back.
                audiomanager.setAllowedCapturePolicy(AudioAttributes.ALLOW_CAPTURE_BY_SYSTEM);
                isRecording = true;
                _recorder.getState();
                try{
                _recorder.startRecording();    }
                catch(Exception ex){
                 isRecording = false;
                 ex.printStackTrace();
                 Log.e("kkp","startRecording error:"+ex.getMessage());
                 if (iSpkCapture!=null) iSpkCapture.onSpkStatus(-5,"audio Recording error");
                }
                Log.e("kkp","+++ MediaProjection mediaProjection 3 +++");
             // Status 1 is sent only after the audio recorder started without an exception.
             if (isRecording && iSpkCapture!=null)iSpkCapture.onSpkStatus(1,"startRecording");
               }
          }

        // The display needs _mediaProjection and mImageReader from initCapture; if creating it
        // fails, stopRecording also releases the recorder just started.
        initVirtualDisplay();
        if (mVirtualDisplay == null) {
            if (iSpkCapture != null)
                iSpkCapture.onSpkStatus(VCS_EVENT_TYPE.ScreenRecordError, "Init DISPLAY Error");
              captureRuning = false;
              stopRecording();
              return;
        }

        // The audio thread starts on Android 8 and later, but writeAudioDataToFile returns at once
        // when no recorder was built, as happens below Android 10.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Thread recordingThread = new Thread(new Runnable() {
                public void run() {
                    writeAudioDataToFile();
                }
            });
            recordingThread.start();
        }
        // captureRuning is set before the encoder thread starts; otherwise its loop would exit on
        // the first check.
        captureRuning = true;
        StartEncoderMyThread();
    }

    /**
     * Runs on its own thread, reading 960-sample blocks into one reused array until isRecording
     * clears or the recorder is swapped out; the listener receives the same array each time, so it
     * must copy any data it keeps.
     */
    private void writeAudioDataToFile() {
          AudioRecord recorder = _recorder;
          if (recorder==null)return;
          int bufferSize = BufferElements2Rec;
          short audioBuffer[] = new short[bufferSize];
          int numShort;
        while (isRecording) {
                  synchronized (this) {
                      // Exits once stopRecording has replaced or cleared the recorder, checked
                      // under the same lock stopRecording uses.
                      if (_recorder!=recorder) break;
                      numShort = recorder.read(audioBuffer, 0, bufferSize);
                  }
                  // Read errors skip delivery, and the loop retries right away.
                  if (numShort==AudioRecord.ERROR_INVALID_OPERATION){
                      Log.e("kkp","Error ERROR_INVALID_OPERATION");
                      continue;
                  }else if( numShort==AudioRecord.ERROR_BAD_VALUE){
                      continue;
                  }
                  // The count sent is always the 960-sample block size, and the stamp grows by
                  // 10000 per block from the static startSec.
                  if (iSpkCapture!=null) iSpkCapture.onSpkFrame(audioBuffer,BufferElements2Rec,
                       startSec+=RC_STAMP_BASE);
          }
    }

}
