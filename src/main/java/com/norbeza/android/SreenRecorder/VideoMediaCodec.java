/*
 * Sets up a hardware H.264 encoder that reads frames from its own input Surface, drains encoded
 * output on a background thread and passes each encoded buffer to a registered kmEncoderListener.
 * Size, bitrate and frame rate must be set before prepare(), because prepare() builds the
 * MediaFormat from the current field values and creates the Surface that getmSurface() returns.
 * getBuffer() then starts a thread that starts the codec and polls for output until isCapturing is
 * cleared. The most recent key frame is kept in comByte and sent again when output stops for a
 * while, and a sync frame is requested about once per second. release() clears both loop flags,
 * then stops and frees the codec.
 */
package com.norbeza.android.SreenRecorder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoMediaCodec extends MediaCodecBase {
    private static final String TAG                               = "VideoMediaCodec";
    private static final int    MEDIA_CODEC_RELEASE_TIMEOUT_MS    = 1000;

    private              Surface mSurface;
    private              long   startTime                         = 0L;
    private              long   startTime2                        = 0L;
    private int TIMEOUT_USEC = 12000;
    private int    reqframeKey          = 0;
    private String MIME_TYPE            = "video/avc"; // H.264 Advanced Video
    private int    VIDEO_WIDTH          = 1280;
    private int    VIDEO_HEIGHT         = 720;
    private int    VIDEO_BITRATE        = 1500000;  //编码比特率，可以通过SDK接口设置,默认1.5M
    private int    VIDEO_FRAMERATE      = 20;  //编码帧率，可以通过SDK接口设置,默认20
    private int    VIDEO_IFRAME_INTER   = 1; //I帧间隔
    /**
     * Written by the drain thread on each key frame and read again by the idle re-send paths; it
     * holds the same array that was given to the listener, so a listener that changes the array
     * also changes later re-sends.
     */
    private byte[]  comByte = null;//保存关键帧
    /**
     * framecount counts consecutive empty polls in deliverEncodedImage and is reset when output
     * arrives.
     */
    private int timeCount = 0;
    private int framecount = 0;
    private Thread          mCaptureThread             = null;
    private boolean         isCapturing                = false;
    /**
     * Reset when output arrives; every eighth consecutive empty poll in encodeSync re-sends
     * comByte.
     */
    private int             idleCount                  = 0;                //检查编码空闲


    /**
     * Measurement window used by getfps: frames counted since mystartTime, and the last computed
     * rate.
     */
    private int   myframes = 0;
    private long  mystartTime = 0;
    private float mykfps = 0;
    private int   keyFrameCount = 0;

    private kmEncoderListener mListenr = null;
    /**
     * Pacing state for shouldDrop; mMinIntervalUs is set by setMaxFrameRate and stays 0 until
     * then, which turns pacing off.
     */
    private long mDesiredMinTimeUs = 0;
    private long mMinIntervalUs = 0;
    private int kMaxJitterUs = 2000;// Maximum jitter allowed. 2ms;

    public VideoMediaCodec() {
        mEncoder = null;
        mListenr = null;
        mDesiredMinTimeUs = 0;
        mMinIntervalUs = 0;
    }


    /**
     * Clearing isRun and isCapturing lets both drain loops exit. Exceptions are swallowed so that
     * calling this when the codec was already stopped, or is in the wrong state, does not
     * propagate. The listener is cleared so later drain iterations deliver nothing.
     */
    @Override  public void release () {
        isRun = false;
        isCapturing = false;
        try {
            if( mEncoder != null ) {
                mEncoder.stop();
                mEncoder.release();
                mEncoder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mListenr = null;
    }
    /**
     * Reads VIDEO_WIDTH, VIDEO_HEIGHT, VIDEO_BITRATE and VIDEO_FRAMERATE at call time, so
     * setEncoderSize and setEncodeInfo only take effect through a later prepare. If an IOException
     * is thrown, isCapturing stays false and mEncoder may remain null, and encodeSync then returns
     * without starting.
     */
    @Override  public void prepare () {
        try{
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, VIDEO_WIDTH,
                    VIDEO_HEIGHT);
            // COLOR_FormatSurface means frames come in through the Surface from
            // createInputSurface, not through queued input buffers.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, VIDEO_BITRATE);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, VIDEO_FRAMERATE);
            // The key-frame interval is one second here, whatever Iframerate was passed to
            // setEncodeInfo.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

            format.setInteger(MediaFormat.KEY_WIDTH, VIDEO_WIDTH);
            format.setInteger(MediaFormat.KEY_HEIGHT, VIDEO_HEIGHT);
            Log.d("kkp", "录屏码率===" + VIDEO_BITRATE  + " size::" + VIDEO_WIDTH + " x " + VIDEO_HEIGHT);
            // 固定码率设置
            format.setInteger(MediaFormat.KEY_BITRATE_MODE,
                    MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);

            mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // MediaCodec requires this call after configure and before start; the Surface is what
            // screen capture must render into.
            mSurface = mEncoder.createInputSurface();
            isCapturing = true;
        } catch (IOException e) {
            isCapturing = false;
            Log.e("kkp", "initCodec  configure方法异常捕获 --> \n" + e.getMessage()
                    + "\n toString: " + e.toString()
                    + "\n localizedMessage: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Calls deliverEncodedImage, then sleeps 16 ms, while isRun is true. When isRun is cleared,
     * the thread stops and releases the codec itself. It does not call start, so the codec must
     * already be running.
     */
    private void StartEncoderThread(){
        Thread EncoderThread = new Thread(new Runnable() {
            @Override public void run () {
                isRun = true;
                while (isRun) {
                    deliverEncodedImage();
                    try{
                        Thread.sleep(16);
                    }catch (InterruptedException ex){
                        ex.printStackTrace();
                    }
                }
                try {
                    if( mEncoder != null ) {
                        mEncoder.stop();
                        mEncoder.release();
                        mEncoder = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        EncoderThread.start();
    }

    /**
     * Copies the bytes between position and limit and advances the position; for example, position
     * 4 and limit 10 give 6 bytes. Returns null for a null or read-only buffer.
     */
    private static byte[] convert(ByteBuffer bf) {
        byte[] ret = null;
        if (bf != null) {
            ret = new byte[bf.limit() - bf.position()];

            boolean isReadOnly = bf.isReadOnly();
            if (isReadOnly) {
                return null;
            }

            bf.get(ret);
        }
        return ret;
    }

    /**
     * Makes one poll, waiting up to 1000 microseconds. With the 16 ms sleep in StartEncoderThread,
     * the key-frame re-send after 36 empty polls happens after roughly 36 × 17 ms ≈ 0.6 s without
     * output.
     */
    private void deliverEncodedImage() {

        try{
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            ByteBuffer[]          mOutBuffers;

            mOutBuffers = mEncoder.getOutputBuffers();
            int index = mEncoder.dequeueOutputBuffer(info, 1000);
            // Every negative result, including try-again-later and the format-changed and
            // buffers-changed codes, is treated as no output.
            if (index < 0) {
                // No output available yet.
                // 长时间无输出时重发保存的关键帧
                framecount++;
                if(framecount > 35){
                    framecount = 0;
                    if(mListenr != null && comByte != null){
                        mListenr.onEncodeFrame(comByte, VIDEO_WIDTH, VIDEO_HEIGHT, System.currentTimeMillis());
                    }
                }
                return;
            }
            framecount = 0;// 收到帧，清除计数
            boolean iskeyFrame  = (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
            ByteBuffer outBuf = mOutBuffers[index];
            // Copies info.size bytes out of the codec buffer, so the buffer can be returned to the
            // codec right after delivery.
            byte[]     outData  = new byte[info.size];
            outBuf.get(outData);
            if (iskeyFrame) {
                comByte = outData;//保存关键帧
            }
            long now = System.currentTimeMillis();
            //每秒请求一次IDR帧
            if (now - startTime2 >= 1000) {
                setIDR();
                startTime2 = now;
            }
            if(mListenr != null){
                // The timestamp is presentation time in milliseconds, for example 1 500 000 µs
                // becomes 1500 ms, while re-sent key frames carry wall-clock milliseconds instead.
                mListenr.onEncodeFrame(outData, VIDEO_WIDTH, VIDEO_HEIGHT, info.presentationTimeUs/1000);
            }

            // The buffer must be given back, or the codec runs out of output buffers and stops
            // producing.
            mEncoder.releaseOutputBuffer(index, false);
        }catch (java.lang.IllegalStateException e){
            Log.d("kkp","deliverOutput failed::" + e);
        }
    }



    /**
     * Callback-mode variant: the codec pushes each output buffer to onOutputBufferAvailable, which
     * copies it, delivers it and releases it. This path neither caches key frames nor requests
     * sync frames.
     */
    private void encodeAsync() {
        mCaptureThread = new Thread(new Runnable() {
            @Override public void run () {
                mEncoder.setCallback(new MediaCodec.Callback()
                {
                    @Override
                    public void onError(MediaCodec codec, MediaCodec.CodecException e)
                    {
                        Log.i(TAG, "onError");
                    }

                    @Override
                    public void onInputBufferAvailable(MediaCodec codec, int index) {
                        Log.i(TAG, "onInputBufferAvailable");
                    }

                    @Override
                    public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info)
                    {
                        boolean iskeyFrame  = (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                        if(iskeyFrame){
                            keyFrameCount = 0;
                            Log.i(TAG, " iskeyFrame" );
                        }
                        ByteBuffer outBuf = mEncoder.getOutputBuffer(index);
                        byte[] byteBuffer = new byte[info.size];
                        outBuf.get(byteBuffer);
                        if(mListenr != null){
                            mListenr.onEncodeFrame(byteBuffer, VIDEO_WIDTH, VIDEO_HEIGHT, info.presentationTimeUs/1000);
                        }
                        mEncoder.releaseOutputBuffer(index, false);
                    }
                    @Override
                    public void onOutputFormatChanged(MediaCodec codec, MediaFormat format){
                        Log.i(TAG, "onOutputFormatChanged");
                    }
                });
                mEncoder.start();
            }
        });
        mCaptureThread.start();
    }

    /**
     * Public entry point that starts the synchronous drain thread; call it after prepare.
     */
    public void  getBuffer() {
        encodeSync();
    }
    /**
     * The thread starts the codec and polls until isCapturing is false. When a poll returns
     * output, the data is copied, delivered and released. When it returns nothing, the thread
     * sleeps 50 ms. After every iteration, with or without output, a sync frame is requested if a
     * second has passed.
     */
    private void encodeSync() {
        mCaptureThread = new Thread(new Runnable() {
            @Override public void run () {
                // Exits without starting when prepare failed or release already ran.
                if (mEncoder == null) return;
                isCapturing = true;
                mEncoder.start();
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                ByteBuffer[]          mOutBuffers;
                // The output buffer array is fetched once, after start, and indexed by the value
                // that dequeueOutputBuffer returns.
                mOutBuffers = mEncoder.getOutputBuffers();
                while (isCapturing) {
                    // release() sets mEncoder to null, and this check ends the loop instead of
                    // polling a freed codec.
                    if( mEncoder == null ) break;
                    try {
                        boolean iskeyFrame = false;
                        //获取一个可用的输出buffer索引，最多等待1000微秒
                        int index = mEncoder.dequeueOutputBuffer(bufferInfo, 1000);
                        if (index >= 0) {
                            ByteBuffer buffer = mOutBuffers[index];//编码后的数据
                            byte[]     outData  = new byte[bufferInfo.size];
                            buffer.get(outData);

                            iskeyFrame  = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                            if (iskeyFrame) {
                                synchronized (this) {
                                    comByte = outData;
                                }
                            }
                            if (mListenr != null) {
                                mListenr.onEncodeFrame(outData, VIDEO_WIDTH, VIDEO_HEIGHT,
                                        bufferInfo.presentationTimeUs/1000);
                            }

                            idleCount = 0;
                            mEncoder.releaseOutputBuffer(index, false);
                        } else {
                            try {
                                Thread.sleep(50);
                                idleCount++;
                                // Eight empty polls of about 51 ms each (a 50 ms sleep plus up to
                                // 1 ms waiting) re-send the cached key frame roughly every 0.4 s
                                // while output is stalled.
                                if(idleCount % 8 == 0){
                                    if(mListenr != null && comByte != null){
                                        synchronized (this) {

                                            mListenr.onEncodeFrame(comByte, VIDEO_WIDTH, VIDEO_HEIGHT, System.currentTimeMillis());
                                        }

                                    }
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        // Any other failure is logged and the loop keeps polling.
                        Log.w(TAG, e);
                    }
                //每秒请求一次IDR帧
                long now = System.currentTimeMillis();
                if (now - startTime2 >= 1000) {
                    setIDR();
                    startTime2 = now;
                }
                }
            }
        });
        mCaptureThread.start();
    }

    /**
     * Counts one frame per call and recomputes the rate once more than a second has passed; for
     * example, 21 frames over 1050 ms give 21 / 1.05 = 20 fps, and then the window restarts.
     */
    private void getfps(){
        myframes ++;
        long nowtime = System.currentTimeMillis();
        if(mystartTime == 0) {
            mystartTime = nowtime;
        }
        long tt = nowtime - mystartTime;
        if(tt > 1000){
            mykfps = myframes/((float)tt/1000);
            Log.i("kkp","fps:: "+ mykfps  + " frame:: " + VIDEO_FRAMERATE);
            mystartTime = nowtime;
            myframes = 0;
        }
    }

    private void resetMediacoder(int EncoderSize){
        synchronized (this) {

            if (mEncoder == null) return;
        }
    }

    public void resetEncodeinfo(int SurFaceStyle){
        resetMediacoder(SurFaceStyle);
    }
    public Surface getmSurface(){
        return mSurface;
    }

    /**
     * Stores values for the next prepare; a codec that is already running is not reconfigured.
     */
    public void setEncodeInfo(int biterate, int framerate, int Iframerate){
        VIDEO_BITRATE = biterate;
        VIDEO_FRAMERATE = framerate;
        VIDEO_IFRAME_INTER = Iframerate;

        setMaxFrameRate(framerate);//设置最大编码帧率为framerate
    }

    /**
     * The new size applies to the format and input Surface built by the next prepare.
     */
    public void setEncoderSize(int width, int height){
        VIDEO_WIDTH = width;
        VIDEO_HEIGHT = height;
    }

    /**
     * Setting false ends the StartEncoderThread loop, which then stops and releases the codec.
     */
    public void isRun(boolean run) {
        isRun = run;
    }

    //设置idr帧
    public void setIDR() {
        // PARAMETER_KEY_REQUEST_SYNC_FRAME asks the running encoder to emit a sync frame soon;
        // nothing happens while mEncoder is null.
        if (mEncoder != null) {
            Bundle param = new Bundle();
            param.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
            mEncoder.setParameters(param);
        }
    }


    /**
     * 设置Encoder监听器
     */
    public void setEncoderListener(kmEncoderListener listener) {
        // The listener is called from the drain thread, not from the thread that registered it.
        mListenr = listener;
    }
    /**
     * 编码帧回调
     */
    public interface kmEncoderListener {
        /**
         * data is one encoded H.264 access unit as the codec produced it.
         */
        void onEncodeFrame(byte[] data, int width, int height, long timestampMs);
    }


    /**
     * Public wrapper around prepare, with the same ordering rules.
     */
    public void setPrepare(){
        prepare ();
    }

    /**
     * Integer division gives the minimum spacing in microseconds; for example, 20 gives 50000 and
     * 30 gives 33333. A non-positive rate returns false and keeps the previous interval.
     */
    private boolean setMaxFrameRate(int maxFps) {
        if (maxFps <= 0) {
            return false;
        }
        mMinIntervalUs = 1000000/maxFps;
        return true;
    }

    private boolean shouldDrop(long timestamp) {
        // With no rate cap set, every frame is kept.
        if (mMinIntervalUs <= 0) {
            return false;
        }
        Log.i(TAG, timestamp +"  " + (mMinIntervalUs - kMaxJitterUs));
//如果设置的用于编码的视频帧率是20  那么mMinIntervalUs = 1000000/20 = 50000us
        if(mDesiredMinTimeUs == 0){
            mMinIntervalUs = timestamp + mMinIntervalUs;
            return false;
        }
        if(timestamp < mMinIntervalUs - kMaxJitterUs){
            return true;
        }
        mDesiredMinTimeUs = ((timestamp - mDesiredMinTimeUs + kMaxJitterUs)/mMinIntervalUs + 1) * mMinIntervalUs + mDesiredMinTimeUs;

        return false;
    }


}
