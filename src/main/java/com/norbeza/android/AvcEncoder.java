/*
 * Drives an Android MediaCodec H.264 (video/avc) encoder that takes raw I420 frames and hands
 * encoded buffers to a FrameSink. configure only stores size, rate, bitrate and sink and derives
 * the pacing interval, so startCodec must follow before anything is encoded. startCodec picks the
 * first AVC encoder and a supported YUV 420 color format and starts it. submitFrame paces each
 * frame, converts it to that layout and calls encodeFrame, which queues input, drains ready output
 * and sends stored SPS/PPS ahead of keyframes that arrive without them. Bitrate and keyframe
 * requests go to the live codec through setParameters, and stopCodec releases it and clears the
 * stored config.
 */
package com.norbeza.android;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;

public final class AvcEncoder {
    /**
     * Receives every encoded buffer from encodeFrame; when null the codec still encodes but the
     * output is discarded.
     */
    public FrameSink sink;
    public int fps;
    /**
     * Passed as KEY_BIT_RATE when the codec starts; 640 * 1024 gives 655360 bits per second until
     * configure replaces it.
     */
    public int bitrate = 640 * 1024;
    /**
     * spsBytes and ppsBytes are copied from csd-0 and csd-1 on INFO_OUTPUT_FORMAT_CHANGED,
     * configBytes is the two joined in that order, and stopCodec sets all three back to null.
     */
    public byte[] ppsBytes;
    public byte[] spsBytes;
    public byte[] configBytes;
    public MediaCodecInfo codecInfo;
    /**
     * Set by startCodec and read by submitFrame to choose the conversion; stays 0 when no
     * supported format matched.
     */
    public int colorFormat;
    public int width = 320;
    public int height = 240;

    /**
     * Becomes true when an SPS buffer is seen and is cleared after each IDR buffer, so each IDR
     * not preceded by its own SPS gets configBytes pushed first.
     */
    public boolean sawSps = false;
    static final String TAG = "MyEncoder";
    /**
     * True only after configure and start both succeed; submitFrame drops frames while it is
     * false.
     */
    public boolean running = false;
    public MediaCodec codec = null;

    /**
     * Base for adjustBitrate levels; setBitrate never changes it.
     */
    public int bitrateBudget = 640 * 1024;

    public int targetBitrate;


    public int iFrameInterval = 1;

    public int frameRateHint = 25;

    /**
     * Length of the last submitted frame; a change reallocates convertBuffer to the new length.
     */
    public int lastInputLen = 0;
    /**
     * Counts IllegalStateException failures on the input side; it is reset only when the codec is
     * restarted.
     */
    public int inputErrorCount = 0;
    public byte[] convertBuffer = null;
    public long lastIdrMs = 0;

    public final int lateToleranceMs = 2000;
    /**
     * Next scheduled frame time for pacing; -1 means no frame has been accepted yet.
     */
    public long nextFrameUs = -1;

    /**
     * 0 means unset, so a stream whose first timestamp is 0 keeps it unset.
     */
    public long firstPtsUs = 0;
    /**
     * Microseconds per frame; 0 turns pacing off in submitFrame.
     */
    public long frameIntervalUs = 0;
    public int trackId = 1;

    /**
     * Storing the settings does not touch an existing codec; they take effect on the next
     * startCodec.
     */
    public final void configure(final int cx, final int cy, final int fps, int bitrate, int iframe, FrameSink vcsApi, int tid) {
        this.fps = fps;
        // The same value seeds the start bitrate and the bitrateBudget that adjustBitrate scales
        // from.
        this.bitrate = bitrateBudget = targetBitrate = bitrate;
        this.frameRateHint = fps;
        this.iFrameInterval = iframe;
        this.height = cy;
        this.width = cx;
        this.sink = vcsApi;
        trackId = tid;


        long start = System.currentTimeMillis();

        int fpsmin = this.fps > 0 ? 1000 / this.fps : 0;

        int fpsmax = 1000 / (this.fps + 4);

        float targetFps = fps * 1.0f;
        // A non-positive fps only logs and leaves frameIntervalUs unchanged, which on a new
        // instance is 0 and disables pacing; 25 fps gives 1000000 / 25 = 40000 us.
        if (targetFps <= 0) {
            Log.d("", "framerate should be positive but got " + targetFps);
        } else {
            frameIntervalUs = (long) (1000000.0f / targetFps);
        }
        this.running = false;

        DebugLog.appendAndLog(new StringBuilder("init encoder ").append(cx).append("").append(cy).append(" info:: fps::").append(fps)
                .append(" bitrate::").append(bitrate).append(" keyframe::"), iframe, "");
    }

    private static final ArrayBlockingQueue<byte[]> yuvqueue = new ArrayBlockingQueue<byte[]>(10);
    private MediaCodec.BufferInfo m_info = new MediaCodec.BufferInfo();

    /**
     * Locks on the codec so release cannot happen in the middle of encodeFrame; release sits in
     * finally so it runs even if stop throws, and any exception is printed rather than rethrown.
     */
    public final void stopCodec() {
        Log.d("", "stop encoder");
        try {
            if (codec != null) {
                synchronized (codec) {
                    try {
                        codec.stop();
                    } finally {
                        codec.release();
                        codec = null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The next session has no configBytes until its own output format change arrives.
        spsBytes = ppsBytes = configBytes = null;

    }

    /**
     * Expects at least one AVC encoder on the device; with none, codecInfo stays null and the
     * capability lookup below throws NullPointerException.
     */
    public final void startCodec() {
        lastIdrMs = System.nanoTime() / 1000;
        MediaCodecInfo mediaCodecInfo = null;
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo mci = MediaCodecList.getCodecInfoAt(i);
            if (!mci.isEncoder()) {
                continue;
            }

            String[] types = mci.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                    mediaCodecInfo = mci;
                    break;
                }
            }

            // The inner break leaves only the type loop, so this check is what stops the scan at
            // the first matching encoder.
            if (mediaCodecInfo != null) {
                break;
            }
        }
        codecInfo = mediaCodecInfo;

        MediaCodecInfo.CodecCapabilities cc = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
        int matchedColorFormat = 0;
        // Takes the first of the three YUV 420 layouts in the order the encoder lists its formats.
        for (int i = 0; i < cc.colorFormats.length; i++) {
            int cf = cc.colorFormats[i];
            Log.i(TAG, String.format("vencoder %s supports color fomart 0x%x(%d)", codecInfo.getName(), cf, cf));
            if (cf == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
                    || cf == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
                    || cf == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar) {
                matchedColorFormat = cf;
                break;
            }
        }

        for (int i = 0; i < cc.profileLevels.length; i++) {
            MediaCodecInfo.CodecProfileLevel pl = cc.profileLevels[i];
        }

        colorFormat = matchedColorFormat;
        String colorFormatType = null;
        if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
            colorFormatType = "COLOR_FormatYUV420Planar";
        } else if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
            colorFormatType = "COLOR_FormatYUV420SemiPlanar";
        } else if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar) {
            colorFormatType = "COLOR_FormatYUV420PackedSemiPlanar";
        } else {
            Log.d("", "无法开启硬件编码");
            return;
        }

        // Releases any previous codec first and clears its SPS/PPS, so two instances never run at
        // once.
        stopCodec();

        try {
            String encodername = "current encoder:: [ " + codecInfo.getName() + " ]";
            anylive.printTrace(encodername);
            // Created by name so the encoder whose capabilities were just inspected is the one
            // used.
            codec = MediaCodec.createByCodecName(codecInfo.getName());
        } catch (IOException e) {
            Log.e(TAG, "create vencoder failed.");
            e.printStackTrace();
            return;
        }
        Log.d("", "Encoder info " + " size::" + width + "" + height + "  bitrate:: " + bitrate + " fps:: " + this.frameRateHint + " encoder name::" + codecInfo.getName() + " encoder COLOR::" + colorFormatType + "");

        int m_width = width;
        int m_height = height;
        DebugLog.appendAndLog(new StringBuilder("AvcEncoder-----").append(width).append(" ").append(height).append(" ")
                .append(bitrate).append(" "), frameRateHint, "");
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, m_width, m_height);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, this.frameRateHint);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
        mediaFormat.setInteger("quality", 100);
        mediaFormat.setInteger("max-input-size", 0);
        mediaFormat.setInteger("complexity", 2);

        codecInfo.getCapabilitiesForType("video/avc");

        try {
            codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            running = true;
        } catch (Exception e) {
            Log.d("", "start encoder Error::" + e.toString());
            running = false;

        } finally {
            if (codec == null) {
                Log.d("", "start encoder Error::");
                running = false;
            }

        }
        long end = System.currentTimeMillis();
        long t = System.nanoTime();
        Log.d("", "+++ start encoder ++++ " + running);
    }

    /**
     * Rate-limits sync-frame requests to one per 2000 ms of wall-clock time, measured from
     * lastIdrMs; failures are printed and ignored.
     */
    public final void requestIdrIfDue() {
        long now = System.currentTimeMillis();
        if (now - lastIdrMs < 2000) {
            return;
        }
        lastIdrMs = now;
        try {
            if (codec != null) {
                Log.i("", "--->request IDR ");
                Bundle params = new Bundle();
                params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                codec.setParameters(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Pushes one frame and drains output while holding the codec lock; if no input buffer frees up
     * within 1000 us the frame is silently dropped.
     */
    public final void encodeFrame(long ts, int track, byte[] buffer) {
        if (buffer == null) return;
        if (codec == null) return;

        synchronized (codec) {
            if (firstPtsUs == 0) {
                firstPtsUs = ts;
                System.currentTimeMillis();
            }

            if (codec != null) {


                ByteBuffer[] inputBuffers = codec.getInputBuffers();
                ByteBuffer[] outputBuffers = codec.getOutputBuffers();


                try {

                    int inputBufferIndex = codec.dequeueInputBuffer(1000);

                    if (inputBufferIndex >= 0) {
                        ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                        inputBuffer.clear();
                        inputBuffer.put(buffer);
                        // ts is handed to the codec as the presentation time in microseconds and
                        // comes back in bufferInfo.presentationTimeUs.
                        codec.queueInputBuffer(inputBufferIndex, 0, buffer.length, ts, 0);
                    }


                } catch (IllegalStateException e) {
                    e.printStackTrace();

                    inputErrorCount++;

                    // After more than 60 input failures in total the codec is rebuilt, and this
                    // call returns without draining output.
                    if (inputErrorCount > 60) {
                        stopCodec();
                        startCodec();
                        inputErrorCount = 0;
                        return;
                    }
                    Log.e("", "dequeueInputBuffer IllegalStateException::" + e.toString());
                }

                try {
                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                    int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 1000);
                    // Only the first dequeue result is checked for a format change; since that
                    // status is negative the drain loop below is skipped and queued output is
                    // collected on the next call.
                    if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        ByteBuffer bb = codec.getOutputFormat().getByteBuffer("csd-0");
                        byte[] recs = new byte[bb.remaining()];
                        bb.get(recs, 0, recs.length);
                        spsBytes = recs;
                        bb = codec.getOutputFormat().getByteBuffer("csd-1");
                        recs = new byte[bb.remaining()];
                        bb.get(recs, 0, recs.length);
                        ppsBytes = recs;
                        Log.d("", "MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:" + (spsBytes.length + ppsBytes.length));

                        configBytes = new byte[spsBytes.length + ppsBytes.length];
                        System.arraycopy(spsBytes, 0, configBytes, 0, spsBytes.length);
                        System.arraycopy(ppsBytes, 0, configBytes, spsBytes.length, ppsBytes.length);
                    }

                    while ((outputBufferIndex >= 0)) {
                        ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];

                        final byte[] data = new byte[bufferInfo.size];
                        outputBuffer.get(data);

                        // Converts microseconds to milliseconds for the sink.
                        long presentationTimeUs = bufferInfo.presentationTimeUs / 1000;

                        // NAL header follows a 4-byte (00 00 00 01) or 3-byte (00 00 01) start code
                        int extype = (data[2] == 0x00) ? (data[4] & 0x1f) : (data[3] & 0x1f);

                        if (extype == 0x07) {
                            sawSps = true;
                        } else if (extype == 0x05) {
                            // keyframe without preceding SPS: send the stored codec config first
                            if (!sawSps) {
                                if (sink != null) {
                                    // configBytes goes out 40 ms after the keyframe time, flagged
                                    // true like an SPS; it is still null if no format change has
                                    // arrived yet.
                                    sink.pushFrame(presentationTimeUs + 40, track, configBytes, true);

                                }
                            }
                            sawSps = false;
                        }

                        if (sink != null) {
                            // Only SPS buffers are flagged true; IDR and other frames pass false.
                            boolean isSps = extype == 0x07;
                            sink.pushFrame(presentationTimeUs, track, data, isSps);
                        }
                        codec.releaseOutputBuffer(outputBufferIndex, false);
                        // The loop ends when this returns a negative status, such as no buffer
                        // ready within 1000 us.
                        outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 1000);

                    }

                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    Log.e("", "dequeueOutputBuffer IllegalStateException::" + e.toString());
                }
            }


        }
    }

    /**
     * Pacing runs before the null and running checks, so frames dropped by those checks still
     * advance the schedule.
     */
    public final void submitFrame(long ts, int track, byte[] frame) {
        // pace input to the configured frame rate, dropping frames that arrive too early
        if (frameIntervalUs > 0) {
            if (nextFrameUs < 0) {
                nextFrameUs = ts + frameIntervalUs;
            } else {
                if (ts < nextFrameUs - lateToleranceMs) {
                    return;
                }
                // With 40000 us interval, nextFrameUs 1080000 and ts 1200000: mul = (120000 +
                // 2000) / 40000 + 1 = 4, so nextFrameUs becomes 1240000 and the schedule skips
                // ahead instead of building a backlog; a ts of 1020000 against 1040000 falls below
                // 1038000 and is dropped above.
                long mul = (ts - nextFrameUs + lateToleranceMs) / frameIntervalUs + 1;
                nextFrameUs += mul * frameIntervalUs;
            }
        }

        if (codec == null) return;
        if (frame == null) return;
        if (!running) return;

        // The converted buffer is allocated at the same length as the input frame and reused
        // across calls, which works because encodeFrame copies it into the codec before returning.
        if (lastInputLen != frame.length) {
            convertBuffer = null;
            lastInputLen = frame.length;
            convertBuffer = new byte[frame.length];
        }
        if (convertBuffer == null) return;

        int rs;

        if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
            rs = anylive.yuvI420ToNV12(frame, convertBuffer, width, height);
            // A negative result from the conversion sends the unconverted I420 frame instead.
            if (rs >= 0) {
                encodeFrame(ts, track, convertBuffer);
            } else {
                encodeFrame(ts, track, frame);
            }
        }

        if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar) {
            rs = anylive.yuvI420ToNV21(frame, convertBuffer, width, height);
            if (rs >= 0) {
                encodeFrame(ts, track, convertBuffer);
            } else {
                encodeFrame(ts, track, frame);
            }
        }

        // The planar layout takes the input bytes as they are.
        if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
            encodeFrame(ts, track, frame);
        }

    }

    /**
     * Applies the bitrate to the live codec only; the bitrate field keeps the configured value for
     * the next startCodec, and unit appears only in the log.
     */
    public final void setBitrate(final int bitrate, int unit) {
        synchronized (this) {
            if (codec != null && codec != null) {
                Bundle params = new Bundle();
                params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate);
                if (bitrate != 160 * 1024) {
                    Log.d("", "[ track " + trackId + "  current birate======" + bitrate / 1024 + "" + unit + " ]");
                } else {
                    Log.d("", "[ track " + trackId + "  current birate======" + bitrate / 1024 + "");
                }

                codec.setParameters(params);
            }
        }
    }

    /**
     * Level 0 restores bitrateBudget, -1 halves it, -2 and -3 quarter it, never below 128000; with
     * 655360, -2 gives 163840, while 400000 at -2 gives 100000 and is raised to 128000. Other
     * levels change nothing.
     */
    public final void adjustBitrate(final int level) {
        switch (level) {
            case 0:
                setBitrate(bitrateBudget, fps);
                break;
            case -1:
                int b1 = bitrateBudget / 2;
                setBitrate(b1 > 128000 ? b1 : 128000, fps);
                break;
            case -2:
            case -3:
                int b2 = bitrateBudget / 4;
                setBitrate(b2 > 128000 ? b2 : 128000, fps);
                break;
        }
    }

    /**
     * Unlike requestIdrIfDue this has no rate limit and does not update lastIdrMs.
     */
    public final void requestIdr() {
        try {
            if (codec != null) {
                Log.i("", "--->RequestIDR");
                Bundle params = new Bundle();
                params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                codec.setParameters(params);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The argument is not stored; configure and startCodec set everything up.
     */
    public AvcEncoder(anylive t) {
    }
}
