/*
 * Wraps an Android MediaCodec as a WebRTC VideoDecoder with no output surface, so decoded frames
 * come out as byte arrays. initDecode creates and starts the codec, decode feeds one encoded frame
 * and at once drains every ready output to FrameCallback.onFrame(byte[]...), and release stops it.
 * Width, height, rotation and color format are fields shared by these steps: decode and
 * format-change events update them, and every drained buffer is reported with their current
 * values. Only the byte-array callback is invoked here.
 */
package com.pellalio.vcs.rtc.source;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.pellalio.vcs.util.VcsLogUtil;

import org.webrtc.EncodedImage;
import org.webrtc.VideoCodecStatus;
import org.webrtc.VideoDecoder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 拉流视频硬解码：用 MediaCodec 把编码帧解成字节数据，经 FrameCallback 交给上层渲染，
 * 同时记下帧的宽高、旋转角与输出颜色格式。
 */
public class AndroidVideoDecoder implements VideoDecoder {
    /**
     * 10000 µs, so decode waits at most 10 ms for a free input buffer.
     */
    private static final long DEQUEUE_TIMEOUT_US = 10000;

    /**
     * 解码帧回调：onFrame(VideoFrame) 收 I420 帧，onFrame(byte[]...) 收解码器输出的原始数据
     */
    public interface FrameCallback {
        void onFrame(org.webrtc.VideoFrame frame);

        void onFrame(byte[] rgbData, int width, int height, int rotationAngle, int textureColorFormat);
    }

    private final String mimeType;
    private final String userId;
    private final FrameCallback frameCallback;
    private MediaCodec codec;
    private int width;
    private int height;
    private int colorFormat;
    private int rotation;

    public AndroidVideoDecoder(String mimeType, String userId, FrameCallback frameCallback) {
        this.mimeType = mimeType;
        this.userId = userId;
        this.frameCallback = frameCallback;
    }

    @Override
    public VideoCodecStatus initDecode(Settings settings, Callback decodeCallback) {
        // The settings size is used only to configure the codec; decode and output format changes
        // replace it later.
        width = settings.width;
        height = settings.height;
        try {
            codec = MediaCodec.createDecoderByType(mimeType);
            MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);
            // With a null surface the codec writes to ByteBuffers, which drainOutput copies.
            codec.configure(format, null, null, 0);
            codec.start();
            // The start-up color format is kept until an INFO_OUTPUT_FORMAT_CHANGED event reports
            // the real one.
            colorFormat = codec.getOutputFormat().getInteger(MediaFormat.KEY_COLOR_FORMAT);
            return VideoCodecStatus.OK;
        } catch (IOException | RuntimeException e) {
            VcsLogUtil.getInstance().log("WebRTC   initDecode failed userId:" + userId + "  " + e.getMessage());
            if (codec != null) {
                codec.release();
            }
            codec = null;
            return VideoCodecStatus.FALLBACK_SOFTWARE;
        }
    }

    @Override
    public VideoCodecStatus decode(EncodedImage frame, DecodeInfo info) {
        if (codec == null) {
            return VideoCodecStatus.UNINITIALIZED;
        }
        // Frames that carry no size, with width or height 0, keep the last known size.
        if (frame.encodedWidth > 0 && frame.encodedHeight > 0) {
            width = frame.encodedWidth;
            height = frame.encodedHeight;
        }
        // Outputs drained in this call may belong to earlier inputs, yet they are all tagged with
        // this frame's rotation.
        rotation = frame.rotation;
        try {
            int inputIndex = codec.dequeueInputBuffer(DEQUEUE_TIMEOUT_US);
            if (inputIndex < 0) {
                // No free input buffer: the frame is dropped and WebRTC asks for a key frame.
                return VideoCodecStatus.ERROR;
            }
            ByteBuffer input = codec.getInputBuffer(inputIndex);
            // The size is read before put, because put consumes the source buffer and leaves
            // remaining() at 0.
            int size = frame.buffer.remaining();
            input.clear();
            input.put(frame.buffer);
            // Capture time goes from ns to the µs MediaCodec expects, e.g. 33,000,000 ns becomes
            // 33,000 µs.
            codec.queueInputBuffer(inputIndex, 0, size, frame.captureTimeNs / 1000, 0);
            drainOutput();
            return VideoCodecStatus.OK;
        } catch (IllegalStateException e) {
            VcsLogUtil.getInstance().log("WebRTC   decode failed userId:" + userId + "  " + e.getMessage());
            return VideoCodecStatus.ERROR;
        }
    }

    // Hands every ready output buffer to the callback as a byte array.
    private void drainOutput() {
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        while (true) {
            // A timeout of 0 never blocks, so the loop ends at the first negative index other than
            // a format change, such as INFO_TRY_AGAIN_LATER.
            int outputIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
            if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat format = codec.getOutputFormat();
                width = format.getInteger(MediaFormat.KEY_WIDTH);
                height = format.getInteger(MediaFormat.KEY_HEIGHT);
                colorFormat = format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                continue;
            }
            if (outputIndex < 0) {
                return;
            }
            ByteBuffer output = codec.getOutputBuffer(outputIndex);
            if (output != null && bufferInfo.size > 0 && frameCallback != null) {
                byte[] data = new byte[bufferInfo.size];
                output.position(bufferInfo.offset);
                output.get(data, 0, bufferInfo.size);
                frameCallback.onFrame(data, width, height, rotation, colorFormat);
            }
            // Each dequeued buffer is handed back, even when nothing was delivered, or the codec
            // runs out of output buffers.
            codec.releaseOutputBuffer(outputIndex, false);
        }
    }

    @Override
    public VideoCodecStatus release() {
        if (codec != null) {
            try {
                // stop can throw in the codec's error state; release still follows so the codec is
                // freed.
                codec.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            codec.release();
            codec = null;
        }
        return VideoCodecStatus.OK;
    }

    @Override
    public String getImplementationName() {
        return "AndroidVideoDecoder";
    }
}
