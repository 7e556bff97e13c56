/*
 * Receives remote media streams, one WebRTC peer per user, each peer built on its own factory so
 * decoded frames can be tagged with that user's id. addPeerConnection registers the peer in the
 * maps and posts createOffer on the main handler; the offer's success callback sends the SDP over
 * HTTP in requestWSSDP, and the reply is applied through setRemoteSDP. Decoded video frames stamp
 * accountStreamUpdateTimes and go to the WebRTCEvent kept in picks, while audio from other users
 * is sampled into audioBytes for getAudioStatus. A CheckThread polls every second and rebuilds
 * video peers that have delivered no frame for five seconds. init must run before peers are added,
 * since the network checks and the audio module need mContext; release stops all of it.
 */
package com.pellalio.vcs.rtc;

import android.content.Context;
import android.media.AudioAttributes;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.pellalio.vcs.bean.AudioStatusBean;
import com.pellalio.vcs.bean.CDNPickBean;
import com.pellalio.vcs.bean.SDPHttpBean;
import com.pellalio.vcs.constants.AudioType;
import com.pellalio.vcs.http.HttpCallBack;
import com.pellalio.vcs.http.HttpHelper;
import com.pellalio.vcs.http.Requester;
import com.pellalio.vcs.impl.WebinarEvent;
import com.pellalio.vcs.rtc.source.AndroidVideoDecoder;
import com.pellalio.vcs.rtc.source.DefaultVideoDecoderFactory;
import com.pellalio.vcs.util.AudioLevelCalculator;
import com.pellalio.vcs.util.JsonUtil;
import com.pellalio.vcs.util.VcsLogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.webrtc.AudioTrack;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.VideoFrame;
import org.webrtc.audio.JavaAudioDeviceModule;

public class VCSCDNEngine {
    private final String VERSION = "v1.0";
    //config
    Context mContext;
    /**
     * Peer creation, offers, SDP handling and retries are posted here; release nulls it, so any
     * later post is dropped.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    CheckThread checkThread;
    private String mUserId;
    /**
     * Picks the audio attributes used by each factory built in createPCFactory.
     */
    private AudioType audioType = AudioType.COMMUNICATION;
    //data
    private final ConcurrentHashMap<String, Peer> peers = new ConcurrentHashMap<>();
    /**
     * Keeps each user's connection parameters so checkStream can rebuild the peer, and gives frame
     * callbacks the event to render to.
     */
    private final ConcurrentHashMap<String, CDNPickBean> picks = new ConcurrentHashMap<>();
    /**
     * Time of the last frame per user; peer creation and checkStream also reset it.
     */
    private final ConcurrentHashMap<String, Long> accountStreamUpdateTimes = new ConcurrentHashMap<>();
    /**
     * Latest raw PCM buffer per user, overwritten by each audio sink callback.
     */
    private final Map<String, byte[]> audioBytes = new ConcurrentHashMap<>();
    /**
     * Keeps removePeerConnection and release from tearing down peers at the same time.
     */
    private final Object removePeerLock = new Object();
    /**
     * Read only when a stream is added, so changing it leaves tracks already enabled or disabled
     * as they are.
     */
    private boolean speaker = true;
    private static final int STREAM_TIMEOUT_CHECK_MS = 5000;

    public void setWebinarEvent(WebinarEvent webinarEvent) {
        this.webinarEvent = webinarEvent;
    }

    private WebinarEvent webinarEvent;

    //stun server
    List<PeerConnection.IceServer> iceServers = new ArrayList<>();

    public VCSCDNEngine(AudioType audioType) {
        this.audioType = audioType;
    }

    public boolean isSpeaker() {
        return speaker;
    }

    public void setSpeaker(boolean speaker) {
        this.speaker = speaker;
    }

    /**
     * For each stored buffer, db is half the computed level and power is the level plus 127. The
     * stream id is the key with its last four characters removed, parsed as an int, so a key of
     * "10010001" gives 1001; a key of four characters or fewer, or a non-numeric prefix, throws.
     */
    public List<AudioStatusBean> getAudioStatus() {
        List<AudioStatusBean> l = new ArrayList<>();
        for (Map.Entry<String, byte[]> entry : audioBytes.entrySet()) {
            AudioStatusBean a = new AudioStatusBean();
            int dbF = AudioLevelCalculator.calculateAudioLevel(entry.getValue(), 0, entry.getValue().length, Short.MAX_VALUE);
            a.setDb(dbF / 2);
            a.setPower(dbF + 127);
            a.setStreamId(Integer.parseInt(entry.getKey().substring(0, entry.getKey().length() - 4)));//parse userid
            l.add(a);
        }
        return l;
    }

    /**
     * A separate factory per user binds the decoder callbacks to this userId, so every frame can
     * be routed through picks to that user's event.
     */
    private PeerConnectionFactory createPCFactory(final String userId) {
        PeerConnectionFactory.Builder builder = PeerConnectionFactory.builder();
        DefaultVideoDecoderFactory defaultVideoDecoderFactory = new DefaultVideoDecoderFactory(userId, new AndroidVideoDecoder.FrameCallback() {
            @Override
            public void onFrame(VideoFrame frame) {
                VideoFrame.I420Buffer buffer = frame.getBuffer().toI420();
                if (buffer == null) {
                    return;
                }
                int height = buffer.getHeight();
                int width = buffer.getWidth();

                // Plane arrays hold width*height luma bytes and a quarter of that for each chroma
                // plane; 640x480 gives 307200 Y bytes and 76800 each for U and V.
                byte[] dataY = new byte[width * height];
                byte[] dataU = new byte[width * height / 4];
                byte[] dataV = new byte[width * height / 4];
                buffer.getDataY().get(dataY);
                buffer.getDataU().get(dataU);
                buffer.getDataV().get(dataV);

                //update
                accountStreamUpdateTimes.put(userId, System.currentTimeMillis());
                CDNPickBean pickItem = picks.get(userId);
                if (pickItem != null) {
                    WebRTCEvent websocketEvent = pickItem.getWebRTCEvent();
                    if (websocketEvent != null) {
                        // The pick's track value, which holds bindISE, is passed as the last
                        // argument.
                        websocketEvent.onRender(userId, width, height,
                                dataY,
                                dataU,
                                dataV,
                                pickItem.getTrack());
                    }
                }

                // The converted buffer is released only after its planes have been copied into the
                // arrays.
                buffer.release();
            }

            @Override
            public void onFrame(byte[] rgbData, int width, int height, int rotationAngle, int textureColorFormat) {
                //update
                accountStreamUpdateTimes.put(userId, System.currentTimeMillis());
                CDNPickBean pickItem = picks.get(userId);
                if (pickItem != null) {
                    WebRTCEvent websocketEvent = pickItem.getWebRTCEvent();
                    if (websocketEvent != null) {
                        websocketEvent.onRender(userId, width, height,
                                rotationAngle,
                                rgbData,
                                pickItem.getTrack(),
                                textureColorFormat);
                    }
                }
            }
        }, null);
        builder.setVideoDecoderFactory(defaultVideoDecoderFactory);
        //配置ADM
        AudioAttributes audioAttributes;
        // Communication uses voice usage with speech content; any other type uses media usage with
        // music content.
        if (audioType == AudioType.COMMUNICATION) {
            audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build();
        } else {
            audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
        }
        JavaAudioDeviceModule audioDeviceModule = JavaAudioDeviceModule.builder(mContext)
                .setUseHardwareAcousticEchoCanceler(false)
                .setUseHardwareNoiseSuppressor(false)
                .setAudioAttributes(audioAttributes)
                .createAudioDeviceModule();
        builder.setAudioDeviceModule(audioDeviceModule);
        PeerConnectionFactory factory = builder.createPeerConnectionFactory();
        // Releases this reference to the audio module once the factory has been built from it.
        audioDeviceModule.release();
        return factory;
    }

    /**
     * Initializes WebRTC globally, stores the context and user id, then starts the stream check
     * thread.
     */
    public void init(Context context, String mUserId) {

        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context).setEnableInternalTracer(true).createInitializationOptions());
        this.mContext = context;
        this.mUserId = mUserId;
        StartMeetingThread();
    }

    private void StartMeetingThread() {
        // The thread is started only the first time; release nulls the field.
        if (checkThread == null) {
            checkThread = new CheckThread(this);
            checkThread.start();
        }
    }

    /**
     * Cleared only by release; it ends the check loop and stops the audio sinks from storing data.
     */
    private volatile boolean active = true;

    /**
     * Replaces any peer already held for userId with a new factory and peer, registers it, then
     * posts the offer. Every retry path (connect failure, server error, lost network, stale video)
     * calls back into this method with the same arguments.
     */
    public void addPeerConnection(boolean audio, boolean selfAudio, String userId, String sdkNo, String bindISE, final WebRTCEvent event) {
        // Without a network the call is retried every 3 s, but only while the peer registered for
        // this user (none for a new user) is still the same.
        if (!isNetworkConnected()) {
            final Peer registered = peers.get(userId);
            runOnUIEventDelay(() -> {
                if (peers.get(userId) == registered) {
                    addPeerConnection(audio, selfAudio, userId, sdkNo, bindISE, event);
                }
            }, 3000L);
            return;
        }
        // Tears down the old peer first so its HTTP call is cancelled and the maps hold only the
        // new one.
        removePeerConnection(userId);

        final Peer peer = new Peer(createPCFactory(userId), true, iceServers, userId, audio);
        peer.setPeerEvent(new Peer.PeerEvent() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                // The offer SDP is sent with VERSION; the event is told once the offer exists.
                requestWSSDP(audio, selfAudio, userId, sdkNo, bindISE, VERSION, sessionDescription.description, event);
                if (event != null) {
                    event.onCreateSuccess();
                }
            }

            @Override
            public void onAddStream(MediaStream mediaStream) {
                if (audio) {
                    //获取远端的音频数据
                    if (mediaStream.audioTracks.size() >= 1) {
                        AudioTrack remoteAudioTrack = mediaStream.audioTracks.get(0);
                        // Your own audio plays according to the speaker flag; other users' audio
                        // is never played but sampled by the sink into audioBytes.
                        if (selfAudio) {
                            remoteAudioTrack.setEnabled(speaker);
                        } else {
                            remoteAudioTrack.setEnabled(false);
                            remoteAudioTrack.addSink((audioData, bitsPerSample, sampleRate, numberOfChannels, numberOfFrames, absoluteCaptureTimestampMs) -> {
                                if (active) {
                                    // Copies only the bytes between the buffer's position and
                                    // limit.
                                    byte[] bytes = new byte[audioData.limit() - audioData.position()];
                                    audioData.get(bytes);
                                    audioBytes.put(userId, bytes);
                                }
                            });
                        }
                    }
                } else {
                    // For video peers the first video track is enabled and every audio track is
                    // muted.
                    if (mediaStream.videoTracks.size() >= 1) {
                        mediaStream.videoTracks.get(0).setEnabled(true);
                    }
                    for (AudioTrack audioTrack : mediaStream.audioTracks) {
                        audioTrack.setEnabled(false);
                    }
                }
            }

            @Override
            public void onConnectFailed() {
                // The rebuild happens only if the user was not removed in the meantime.
                runOnUIEvent(() -> {
                    if (peers.containsKey(userId)) {
                        addPeerConnection(audio, selfAudio, userId, sdkNo, bindISE, event);
                    }
                });
            }
        });
        // Registered before the offer is posted, so callbacks and setRemoteSDP find the peer; the
        // fresh timestamp gives it a full five seconds before checkStream can rebuild it.
        peers.put(userId, peer);
        picks.put(userId, new CDNPickBean(audio, selfAudio, userId, sdkNo, bindISE, event));
        accountStreamUpdateTimes.put(userId, System.currentTimeMillis());
        runOnUIEvent(peer::createOffer);
    }

    /**
     * Wraps the local offer as JSON and posts an HTTP SDP request from the main thread; a success
     * applies the remote SDP, a failure may report and retry.
     */
    private void requestWSSDP(boolean audio, boolean selfAudio, String userId, String sdkNo, String bindISE, String version, String describe, WebRTCEvent event) {
        SDPHttpBean meOfferBean = new SDPHttpBean(userId, version, new SDPHttpBean.SDP(SessionDescription.Type.OFFER.canonicalForm(), describe));
        runOnUIEvent(() -> {
            // A null context means release has run, so nothing is sent.
            if (mContext == null) {
                return;
            }
            if (isNetworkConnected()) {
                Requester.requestSDP(audio, selfAudio, userId, sdkNo, bindISE, JsonUtil.toJson(meOfferBean), new HttpCallBack<SDPHttpBean>() {
                    @Override
                    public void onSucceed(SDPHttpBean appSdpHttpBean) {
                        super.onSucceed(appSdpHttpBean);
                        if (mContext == null) {
                            return;
                        }
                        // The server may return either an offer or an answer, told apart by its
                        // type string.
                        boolean isOffer = appSdpHttpBean.getRemoteSdp().getType().equals("offer");
                        setRemoteSDP(userId, appSdpHttpBean.getRemoteSdp().getSdp(), isOffer, bindISE);
                    }

                    @Override
                    public void onServerError(int code, String error) {
                        super.onServerError(code, error);
                        VcsLogUtil.getInstance().log("WebRTC" + "   onServerError：" + error + ", code = " + code);
                        // Server errors on video peers are only logged; audio peers report the
                        // error and retry after three seconds.
                        if (!audio) {
                            return;
                        }
                        if (mContext == null) {
                            return;
                        }
                        runOnUIEvent(() -> {
                            if (webinarEvent != null) {
                                webinarEvent.onWebinarError(userId, code, error);
                            }
                        });
                        runOnUIEventDelay(() -> {
                            if (peers.containsKey(userId)) {
                                addPeerConnection(audio, selfAudio, userId, sdkNo, bindISE, event);
                            }
                        }, 3000L);
                    }
                });
            } else {
                // Without a network both audio and video peers report code -1 and retry after
                // three seconds, if still registered.
                runOnUIEvent(() -> {
                    if (webinarEvent != null) {
                        webinarEvent.onWebinarError(userId, -1, "网络断开");
                    }
                });
                runOnUIEventDelay(() -> {
                    if (peers.containsKey(userId)) {
                        addPeerConnection(audio, selfAudio, userId, sdkNo, bindISE, event);
                    }
                }, 3000L);
            }
        });
    }

    /**
     * The peer is looked up when the post runs, so a user removed in between is skipped.
     */
    private void setRemoteSDP(String userId, String sdp, boolean isOffer, String bindISE) {
        runOnUIEvent(() -> {
            Peer peer = peers.get(userId);
            if (peer != null) {
                //设置服务器返回的answer sdp
                SessionDescription sdpRemote;
                if (isOffer) {
                    sdpRemote = new SessionDescription(SessionDescription.Type.OFFER, sdp);
                } else {
                    sdpRemote = new SessionDescription(SessionDescription.Type.ANSWER, sdp);
                }
                peer.setRemoteDescription(sdpRemote, bindISE);
            }
        });
    }

    /**
     * Unknown users are a no-op. Under the lock it cancels HTTP calls keyed by userId, closes the
     * peer and clears that user from all four maps.
     */
    public void removePeerConnection(String userId) {
        if (peers.containsKey(userId)) {
            synchronized (removePeerLock) {
                Peer peer = peers.get(userId);
                if (peer != null) {
                    HttpHelper.cancelCallWithKey(userId);
                    peer.close();
                    peers.remove(userId);
                    picks.remove(userId);
                    accountStreamUpdateTimes.remove(userId);
                    audioBytes.remove(userId);
                }
            }
        }
    }

    public Peer getPeerConnection(String userId) {
        return peers.get(userId);
    }

    /**
     * Order matters: active stops the thread and sinks, the null context makes pending callbacks
     * return, and dropping the handler discards queued and future posts. Since mainHandler is
     * never recreated, posts made after this are discarded.
     */
    public void release() {
        active = false;
        mContext = null;
        checkThread = null;
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        synchronized (removePeerLock) {
            for (Peer peer : peers.values()) {
                HttpHelper.cancelCallWithKey(peer.getUserId());
                peer.close();
            }
        }

        peers.clear();
        picks.clear();
        accountStreamUpdateTimes.clear();
        audioBytes.clear();
    }

    private void runOnUIEventDelay(Runnable runnable, long delayMillis) {
        // Read into a local so a concurrent release nulling the field between the check and the
        // post cannot cause a null dereference.
        Handler handler = mainHandler;
        if (handler != null) {
            handler.postDelayed(runnable, delayMillis);
        }
    }

    private void runOnUIEvent(Runnable runnable) {
        Handler handler = mainHandler;
        if (handler != null) {
            handler.post(runnable);
        }
    }

    /**
     * Runs on the check thread each second. An entry at least five seconds old has its stamp
     * reset, audio picks are skipped, and a video peer is rebuilt if the network is up. A last
     * frame at 0 s triggers at 5.2 s, and the reset means the next rebuild comes no earlier than
     * 10.2 s.
     */
    private void checkStream() {
        long currentTime = System.currentTimeMillis();
        for (Map.Entry<String, Long> entry : accountStreamUpdateTimes.entrySet()) {
            String userId = entry.getKey();
            long ut = entry.getValue();
            if (currentTime - ut >= STREAM_TIMEOUT_CHECK_MS) {
                accountStreamUpdateTimes.put(userId, System.currentTimeMillis());
                if (!picks.containsKey(userId)) {
                    continue;
                }
                CDNPickBean picksBean = picks.get(userId);
                // The pick can be removed between containsKey and get, hence the null check.
                if (picksBean == null) {
                    continue;
                }
                if (picksBean.isAudio()) {
                    continue;
                }
                //get stream
                if (isNetworkConnected()) {
                    runOnUIEvent(() -> {
                        // Rebuilds only if the peer is still registered when the post runs.
                        if (peers.containsKey(userId)) {
                            addPeerConnection(picksBean.isAudio(), picksBean.isRoomAudio(), userId, picksBean.getRoomSdkNo(), picksBean.getTrack(), picksBean.getWebRTCEvent());
                        }
                    });
                }
            }
        }
    }

    /**
     * False before init or after release, when no context is held; otherwise reports whether the
     * active network is available.
     */
    private boolean isNetworkConnected() {
        if (mContext != null) {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNet = cm.getActiveNetworkInfo();
            if (null != activeNet) {
                return activeNet.isAvailable();
            }
        }
        return false;
    }

    private class CheckThread extends Thread {
        private VCSCDNEngine engine;

        CheckThread(VCSCDNEngine engine) {
            this.engine = new WeakReference<>(engine).get();
        }

        @Override
        public void run() {
            super.run();
            // The loop ends within one sleep after release clears active.
            while (active) {
                SystemClock.sleep(1000L);
                if (engine != null && active) {
                    checkStream();
                }
            }
        }
    }


}
