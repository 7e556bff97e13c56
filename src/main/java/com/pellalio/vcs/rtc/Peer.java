/*
 * Wraps one WebRTC peer connection to a single user, and acts as both its SDP observer and its
 * connection observer so that library callbacks come back to this object. The constructor builds
 * the connection from the given factory and ICE servers. The caller then calls createOffer or
 * createAnswer, and each description the library creates is applied locally and handed to
 * PeerEvent.onCreateSuccess. The remote side's description goes in through setRemoteDescription.
 * An incoming remote stream is kept in remoteStream and forwarded to onAddStream, an ICE failure
 * is reported through onConnectFailed, and close releases both the connection and the factory.
 */
package com.pellalio.vcs.rtc;

import com.pellalio.vcs.util.VcsLogUtil;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public class Peer implements SdpObserver, PeerConnection.Observer {

    public String getUserId() {
        return mUserId;
    }

    /**
     * Replaces the single listener; every callback checks it for null, so leaving it unset drops
     * those notifications silently instead of failing.
     */
    public void setPeerEvent(PeerEvent peerEvent) {
        this.peerEvent = peerEvent;
    }

    /**
     * Created once in the constructor and may be null if the factory cannot build a connection;
     * each method that uses it checks for null first.
     */
    private final PeerConnection pc;
    private final List<PeerConnection.IceServer> mIceLis;
    /**
     * Owned by this peer once passed in: close disposes it along with the connection.
     */
    private final PeerConnectionFactory mFactory;
    private final String mUserId;
    private boolean isOffer;
    /**
     * Chooses between audio-only and video-only receive constraints in offerOrAnswerConstraint.
     */
    private boolean isAudio;

    private PeerEvent peerEvent;

    public Peer(PeerConnectionFactory client, boolean isOffer, List<PeerConnection.IceServer> iceLis, String userId, boolean isAudio) {
        mFactory = client;
        mIceLis = iceLis;
        mUserId = userId;
        this.isOffer = isOffer;
        this.isAudio = isAudio;
        // Must come after the field assignments, since createPeerConnection reads mFactory,
        // mIceLis and mUserId and registers this object as the observer.
        pc = this.createPeerConnection();
    }

    private PeerConnection createPeerConnection() {
        VcsLogUtil.getInstance().log("WebRTC" + "   createPeerConnection  userId:" + mUserId + "   thread:" + Thread.currentThread().getName());
        return mFactory.createPeerConnection(mIceLis, this);
    }

    /**
     * Last remote description handed to setRemoteDescription; close clears it.
     */
    SessionDescription remoteSdp;

    public void createOffer() {
        if (pc == null) {
            return;
        }
        VcsLogUtil.getInstance().log("WebRTC" + "   createOffer " + " userId:" + mUserId + "   thread:" + Thread.currentThread().getName());
        // Asynchronous: the result arrives later in onCreateSuccess or onCreateFailure on this
        // same object.
        pc.createOffer(this, offerOrAnswerConstraint());
    }

    public void createAnswer() {
        if (pc == null) {
            return;
        }
        VcsLogUtil.getInstance().log("WebRTC" + "   createAnswer userId:" + mUserId + "  thread:" + Thread.currentThread().getName());
        // WebRTC only answers after a remote offer has been applied, so setRemoteDescription must
        // come first; the result again comes back through onCreateSuccess.
        pc.createAnswer(this, offerOrAnswerConstraint());
    }


    public void setLocalDescription(SessionDescription sessionDescription) {
        VcsLogUtil.getInstance().log("WebRTC" + "   setLocalDescription   userId:" + mUserId + "   thread:" + Thread.currentThread().getName());
        if (pc == null) {
            return;
        }
        // Completion is reported asynchronously to onSetSuccess or onSetFailure.
        pc.setLocalDescription(this, sessionDescription);
    }

    public void setRemoteDescription(SessionDescription sessionDescription, String trackId) {
        if (pc == null) {
            return;
        }
        this.remoteSdp = sessionDescription;
        VcsLogUtil.getInstance().log("WebRTC" + "   setRemoteDescription   userId:" + mUserId + "   track:" + trackId + "   sdp:" + sessionDescription.description + "\n   thread:" + Thread.currentThread().getName());
        if (remoteSdp != null) {
            try {
                // The outcome is reported later to onSetSuccess or onSetFailure; only exceptions
                // thrown during the call itself reach the catch, which logs them and rethrows them
                // unchecked.
                pc.setRemoteDescription(this, remoteSdp);
            } catch (Exception e) {
                VcsLogUtil.getInstance().log("WebRTC" + "   setRemoteDescription   userId:" + mUserId + "   track:" + trackId + "   failed");
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Set by onAddStream and null until the remote stream arrives, which is what getMediaStream
     * returns until then.
     */
    public MediaStream remoteStream;

    public MediaStream getMediaStream() {
        return remoteStream;
    }

    public void close() {
        remoteSdp = null;
        if (pc != null) {
            VcsLogUtil.getInstance().log("WebRTC" + "   pc.dispose userId:" + mUserId + "   isAudio:" + isAudio + "   pc.connectionState:" + pc.connectionState() + "   thread:" + Thread.currentThread().getName());
            // The connection is disposed before the factory that created it.
            pc.dispose();
        }
        if (mFactory != null) {
            VcsLogUtil.getInstance().log("WebRTC" + "   mFactory.dispose userId:" + mUserId + "   isAudio:" + isAudio + "   thread:" + Thread.currentThread().getName());
            mFactory.dispose();
        }
    }


    // PeerConnection Observer ------------

    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {
        VcsLogUtil.getInstance().log("WebRTC" + "   onSignalingChange: " + signalingState + "   userId:" + mUserId + "   thread:" + Thread.currentThread().getName());
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        VcsLogUtil.getInstance().log("WebRTC" + "   onIceConnectionChange: " + iceConnectionState + "   userId:" + mUserId + "   thread:" + Thread.currentThread().getName());
        // Only FAILED is passed to the listener; every other ICE state is just logged.
        if (iceConnectionState == PeerConnection.IceConnectionState.FAILED) {
            if (peerEvent != null) {
                peerEvent.onConnectFailed();
            }
        }
    }

    @Override
    public void onIceConnectionReceivingChange(boolean b) {
        VcsLogUtil.getInstance().log("WebRTC" + "   onIceConnectionReceivingChange:" + b + "   userId:" + mUserId + "   thread:" + Thread.currentThread().getName());
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
        VcsLogUtil.getInstance().log("WebRTC" + "   onIceGatheringChange:" + iceGatheringState.toString() + "   userId:" + mUserId + "   thread:" + Thread.currentThread().getName());
    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
        VcsLogUtil.getInstance().log("WebRTC" + "   onIceCandidatesRemoved   userId:" + mUserId + "   thread:" + Thread.currentThread().getName());
    }

    @Override
    public void onAddStream(MediaStream stream) {
        if (stream == null) {
            return;
        }
        VcsLogUtil.getInstance().log("WebRTC" + "   onAddStream:" + stream + "   userId:" + mUserId + "   thread:" + Thread.currentThread().getName());
        // Enables only the first audio track, and only if the stream has one; any video tracks are
        // left as received.
        if (stream.audioTracks.size() > 0) {
            stream.audioTracks.get(0).setEnabled(true);
        }
        // Kept even when no listener is set, so getMediaStream can still return it.
        remoteStream = stream;
        if (peerEvent != null) {
            peerEvent.onAddStream(stream);
        }
    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {
        VcsLogUtil.getInstance().log("WebRTC" + "   onRemoveStream   userId:" + mUserId + "   thread:" + Thread.currentThread().getName());
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
        VcsLogUtil.getInstance().log("WebRTC" + "   onDataChannel:");
    }

    @Override
    public void onRenegotiationNeeded() {
        VcsLogUtil.getInstance().log("WebRTC" + "   onRenegotiationNeeded:");
    }

    @Override
    public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
        if (mediaStreams == null) {
            return;
        }
        VcsLogUtil.getInstance().log("WebRTC" + "   onAddTrack:" + mediaStreams.length + "   thread:" + Thread.currentThread().getName());
    }

    // SdpObserver -------------
    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        VcsLogUtil.getInstance().log("WebRTC" + "   sdp创建成功" + "       " + sessionDescription.type + "   userId:" + mUserId + "   thread:" + Thread.currentThread().getName());
        // Each created offer or answer is first applied as the local description, then handed
        // unchanged to the listener.
        setLocalDescription(sessionDescription);
        if (peerEvent != null) {
            peerEvent.onCreateSuccess(sessionDescription);
        }
    }

    @Override
    public void onSetSuccess() {
        // Called after a local or a remote description is applied; it only logs.
        if (pc == null) {
            return;
        }
        VcsLogUtil.getInstance().log("WebRTC" + "   sdp连接成功" + "      userId:" + mUserId + "   thread:" + Thread.currentThread().getName());
    }

    @Override
    public void onCreateFailure(String s) {
        // The listener is not notified of creation failures; they are only logged.
        VcsLogUtil.getInstance().log("WebRTC" + "    SdpObserver onCreateFailure:" + s + "   thread:" + Thread.currentThread().getName());
    }

    @Override
    public void onSetFailure(String s) {
        VcsLogUtil.getInstance().log("WebRTC" + "   SdpObserver onSetFailure:" + s);
    }

    // Private
    // --------------

    private MediaConstraints offerOrAnswerConstraint() {
        MediaConstraints mediaConstraints = new MediaConstraints();
        ArrayList<MediaConstraints.KeyValuePair> keyValuePairs = new ArrayList<>();
        // Example: an audio peer sends OfferToReceiveAudio=true and OfferToReceiveVideo=false, and
        // a video peer gets the reverse, so each connection negotiates one media kind.
        if (isAudio) {
            keyValuePairs.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
            keyValuePairs.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false"));
        } else {
            keyValuePairs.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "false"));
            keyValuePairs.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        }
        // Added as mandatory constraints; the same pair is built for both createOffer and
        // createAnswer.
        mediaConstraints.mandatory.addAll(keyValuePairs);
        return mediaConstraints;
    }


    /**
     * Its methods are called from inside this peer's observer callbacks, so they run on whichever
     * thread the library delivers those callbacks on.
     */
    public interface PeerEvent {
        void onAddStream(MediaStream stream);

        void onConnectFailed();

        void onCreateSuccess(SessionDescription sessionDescription);
    }
}
