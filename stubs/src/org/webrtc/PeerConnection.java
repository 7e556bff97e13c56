/*
 * Stand-in for WebRTC (org.webrtc, Google WebRTC Android; not served by any registry): only the
 * members VCSCDNEngine, Peer and com.pellalio.vcs.rtc.source call. It has no media engine: a peer
 * connection created here writes its offer/answer as SDP text and, once the remote description is
 * set, hands its observer the remote stream with a track for each media section the remote sends.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PeerConnection {
    public enum SignalingState {
        STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED
    }

    public enum IceConnectionState {
        NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED
    }

    public enum IceGatheringState {
        NEW, GATHERING, COMPLETE
    }

    public enum PeerConnectionState {
        NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED
    }

    public static class IceServer {
        public final List<String> urls;

        public IceServer(List<String> urls) {
            this.urls = urls;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
    }

    private final Observer observer;
    private final VideoDecoderFactory decoderFactory;
    private final String sessionId = Long.toString(System.nanoTime());
    /**
     * Nothing here gathers ICE candidates or connects. The state stays NEW until dispose(), and
     * onIceCandidate and the ICE state callbacks are never called, unlike the library.
     */
    private PeerConnectionState state = PeerConnectionState.NEW;
    private SignalingState signalingState = SignalingState.STABLE;
    private SessionDescription remoteDescription;

    PeerConnection(Observer observer, VideoDecoderFactory decoderFactory) {
        this.observer = observer;
        this.decoderFactory = decoderFactory;
    }

    /** One recvonly section for each kind the constraints ask to receive (OfferToReceiveAudio/Video). */
    public void createOffer(SdpObserver observer, MediaConstraints constraints) {
        StringBuilder sdp = sessionHeader();
        int mid = 0;
        for (MediaConstraints.KeyValuePair pair : constraints.mandatory) {
            if (pair.getKey().startsWith("OfferToReceive") && "true".equals(pair.getValue())) {
                mediaSection(sdp, pair.getKey().substring("OfferToReceive".length()).toLowerCase(Locale.US), mid++, "recvonly");
            }
        }
        // The offer reaches the observer before createOffer returns, whereas the library answers
        // asynchronously on its signaling thread. Only the mandatory OfferToReceive pairs are
        // read.
        observer.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp.toString()));
    }

    /** Answers the remote offer section by section: what the remote sends is received, nothing is sent. */
    public void createAnswer(SdpObserver observer, MediaConstraints constraints) {
        if (signalingState != SignalingState.HAVE_REMOTE_OFFER) {
            observer.onCreateFailure("CreateAnswer can't be called before SetRemoteDescription.");
            return;
        }
        StringBuilder sdp = sessionHeader();
        int mid = 0;
        for (String[] section : sections(remoteDescription.description)) {
            String direction = section[1];
            mediaSection(sdp, section[0], mid++, direction.equals("sendonly") || direction.equals("sendrecv") ? "recvonly" : "inactive");
        }
        observer.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp.toString()));
    }

    public void setLocalDescription(SdpObserver observer, SessionDescription sdp) {
        if (sdp.type == SessionDescription.Type.OFFER && signalingState == SignalingState.STABLE) {
            changeSignaling(SignalingState.HAVE_LOCAL_OFFER);
        } else if (sdp.type == SessionDescription.Type.ANSWER && signalingState == SignalingState.HAVE_REMOTE_OFFER) {
            changeSignaling(SignalingState.STABLE);
        } else {
            observer.onSetFailure("Failed to set local " + sdp.type.canonicalForm() + " sdp: Called in wrong state: " + signalingState);
            return;
        }
        observer.onSetSuccess();
    }

    /** The remote's sending sections become tracks of its streams (grouped by their msid), handed to onAddStream. */
    public void setRemoteDescription(SdpObserver observer, SessionDescription sdp) {
        if (sdp.type == SessionDescription.Type.OFFER && signalingState == SignalingState.STABLE) {
            changeSignaling(SignalingState.HAVE_REMOTE_OFFER);
        } else if (sdp.type == SessionDescription.Type.ANSWER && signalingState == SignalingState.HAVE_LOCAL_OFFER) {
            changeSignaling(SignalingState.STABLE);
        } else {
            observer.onSetFailure("Failed to set remote " + sdp.type.canonicalForm() + " sdp: Called in wrong state: " + signalingState);
            return;
        }
        remoteDescription = sdp;
        Map<String, MediaStream> streams = new LinkedHashMap<>();
        for (String[] section : sections(sdp.description)) {
            if (section[1].equals("sendonly") || section[1].equals("sendrecv")) {
                MediaStream stream = streams.computeIfAbsent(section[2], MediaStream::new);
                if (section[0].equals("audio")) {
                    stream.audioTracks.add(new AudioTrack());
                } else if (section[0].equals("video")) {
                    stream.videoTracks.add(new VideoTrack());
                }
            }
        }
        for (MediaStream stream : streams.values()) {
            // Streams reach onAddStream in the order their first sending section appears, and
            // before onSetSuccess. onAddTrack is never called here, unlike the library, which
            // reports each remote track through it.
            this.observer.onAddStream(stream);
        }
        observer.onSetSuccess();
    }

    public PeerConnectionState connectionState() {
        return state;
    }

    public void dispose() {
        // This only marks both states closed. The library also closes the connection and frees its
        // native object, after which the connection can't be used.
        state = PeerConnectionState.CLOSED;
        signalingState = SignalingState.CLOSED;
    }

    private void changeSignaling(SignalingState newState) {
        signalingState = newState;
        observer.onSignalingChange(newState);
    }

    private StringBuilder sessionHeader() {
        return new StringBuilder("v=0\r\no=- ").append(sessionId).append(" 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
    }

    /** Audio offers opus; video offers the codecs of the factory's decoder factory. */
    private void mediaSection(StringBuilder sdp, String kind, int mid, String direction) {
        List<String> codecs = new ArrayList<>();
        if (kind.equals("audio")) {
            codecs.add("opus/48000/2");
        } else if (decoderFactory != null) {
            for (VideoCodecInfo info : decoderFactory.getSupportedCodecs()) {
                codecs.add(info.name + "/90000");
            }
        }
        int firstPayload = kind.equals("audio") ? 111 : 96;
        sdp.append("m=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF");
        for (int i = 0; i < codecs.size(); i++) {
            sdp.append(' ').append(firstPayload + i);
        }
        sdp.append("\r\nc=IN IP4 0.0.0.0\r\na=mid:").append(mid).append("\r\na=").append(direction).append("\r\n");
        for (int i = 0; i < codecs.size(); i++) {
            sdp.append("a=rtpmap:").append(firstPayload + i).append(' ').append(codecs.get(i)).append("\r\n");
        }
    }

    /** Each m= section of an SDP text as {kind, direction, stream id}; a section without msid belongs to "default". */
    private static List<String[]> sections(String sdp) {
        List<String[]> sections = new ArrayList<>();
        String[] section = null;
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                String[] m = line.substring(2).split(" ");
                // a rejected section (port 0) carries nothing, whatever its direction
                section = new String[]{m[0], m[1].equals("0") ? "rejected" : "sendrecv", "default"};
                sections.add(section);
            } else if (section != null && !section[1].equals("rejected") && (line.equals("a=sendonly")
                    || line.equals("a=recvonly") || line.equals("a=sendrecv") || line.equals("a=inactive"))) {
                section[1] = line.substring(2);
            } else if (section != null && (line.startsWith("a=msid:") || line.matches("a=ssrc:\\d+ msid:.*"))) {
                section[2] = line.substring(line.indexOf("msid:") + 5).split(" ")[0];
            }
        }
        return sections;
    }
}
