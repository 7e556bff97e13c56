/*
 * Stand-in for WebRTC (org.webrtc, Google WebRTC Android; not served by any registry): only the
 * members VCSCDNEngine, Peer and com.pellalio.vcs.rtc.source call. It has no media engine: a peer
 * connection created here reports every offer/answer/description request as failed.
 */
package org.webrtc;

public class VideoTrack extends MediaStreamTrack {
}
