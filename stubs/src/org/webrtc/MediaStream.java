/*
 * Stand-in for WebRTC (org.webrtc, Google WebRTC Android; not served by any registry): only the
 * members VCSCDNEngine, Peer and com.pellalio.vcs.rtc.source call. It has no media engine: a peer
 * connection created here writes its offer/answer as SDP text and, once the remote description is
 * set, hands its observer the remote stream with a track for each media section the remote sends.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaStream {
    public final List<AudioTrack> audioTracks = new ArrayList<>();
    public final List<VideoTrack> videoTracks = new ArrayList<>();
    private final String id;

    MediaStream(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "[" + id + ":A=" + audioTracks.size() + ":V=" + videoTracks.size() + "]";
    }
}
