/*
 * Stand-in for WebRTC (org.webrtc, Google WebRTC Android; not served by any registry): only the
 * members VCSCDNEngine, Peer and com.pellalio.vcs.rtc.source call. It has no media engine: a peer
 * connection created here writes its offer/answer as SDP text and, once the remote description is
 * set, hands its observer the remote stream with a track for each media section the remote sends.
 */
package org.webrtc;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class AudioTrack extends MediaStreamTrack {
    private final List<AudioTrackSink> sinks = new ArrayList<>();

    public void addSink(AudioTrackSink sink) {
        sinks.add(sink);
    }

    public void removeSink(AudioTrackSink sink) {
        sinks.remove(sink);
    }

    public interface AudioTrackSink {
        void onData(ByteBuffer audioData, int bitsPerSample, int sampleRate, int numberOfChannels,
                    int numberOfFrames, long absoluteCaptureTimestampMs);
    }
}
