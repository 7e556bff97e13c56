/*
 * Stand-in for WebRTC (org.webrtc, Google WebRTC Android; not served by any registry): only the
 * members VCSCDNEngine, Peer and com.pellalio.vcs.rtc.source call. It has no media engine: a peer
 * connection created here reports every offer/answer/description request as failed.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaStream {
    public final List<AudioTrack> audioTracks = new ArrayList<>();
    public final List<VideoTrack> videoTracks = new ArrayList<>();
}
