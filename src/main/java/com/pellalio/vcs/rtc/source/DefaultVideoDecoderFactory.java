/*
 * Builds the decoders for one pulled-stream user and binds each one to that user's id and frame
 * callback. WebRTC learns the codec list from getSupportedCodecs, then calls createDecoder with a
 * codec name, which mimeOf maps to a MediaCodec MIME type.
 */
package com.pellalio.vcs.rtc.source;

import org.webrtc.EglBase;
import org.webrtc.VideoCodecInfo;
import org.webrtc.VideoDecoder;
import org.webrtc.VideoDecoderFactory;

/**
 * 为某个拉流用户创建硬解码器，解出的帧经 FrameCallback 回调(已绑定该 userId)
 */
public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
    private final String userId;
    private final AndroidVideoDecoder.FrameCallback frameCallback;
    private final EglBase.Context sharedContext;

    /**
     * sharedContext may be null; it is not passed on: the decoder has no texture output, so frames are
     * always handed out as byte arrays.
     */
    public DefaultVideoDecoderFactory(String userId, AndroidVideoDecoder.FrameCallback frameCallback, EglBase.Context sharedContext) {
        this.userId = userId;
        this.frameCallback = frameCallback;
        this.sharedContext = sharedContext;
    }

    @Override
    public VideoDecoder createDecoder(VideoCodecInfo info) {
        // A name outside H264 and VP8 yields null, so no decoder is created for it.
        String mime = mimeOf(info.name);
        if (mime == null) {
            return null;
        }
        return new AndroidVideoDecoder(mime, userId, frameCallback);
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        // Only H264 and VP8 are advertised, with no parameters, matching the two names mimeOf
        // maps.
        return new VideoCodecInfo[]{new VideoCodecInfo("H264", null), new VideoCodecInfo("VP8", null)};
    }

    private static String mimeOf(String codecName) {
        // The match ignores case, so "h264" also maps to "video/avc".
        if ("H264".equalsIgnoreCase(codecName)) {
            return "video/avc";
        }
        if ("VP8".equalsIgnoreCase(codecName)) {
            return "video/x-vnd.on2.vp8";
        }
        return null;
    }
}
