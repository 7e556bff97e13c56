/*
 * Joins one conference room over two channels: protobuf control packets on MQTT topics, and the
 * native VcsApi for media. A caller sets the account, the room and the stream address, then calls
 * open(). open() creates and joins the native room, starts MeetingThread and sends the first enter
 * request. MeetingThread then polls decoded frames every few tens of milliseconds and runs the
 * heartbeat and metric cycle about once a second. Server packets reach onPacket through the
 * MessageManager callback set in setMqttServerId, and native media events arrive in
 * VCS_RoomeVent_Callback. Both update the shared member maps and hand listener calls to
 * runableEvent; in webinar mode member picks are also mirrored to per-member VCSCDNEngine peers.
 */
package com.pellalio.vcs;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.SparseIntArray;

import com.pellalio.vcs.bean.AudioStatusBean;
import com.pellalio.vcs.bean.MediaStatusBean;
import com.pellalio.vcs.bean.PickCDNAudioBean;
import com.pellalio.vcs.bean.PickCDNBean;
import com.pellalio.vcs.bean.RecvInfoBean;
import com.pellalio.vcs.bean.UploadInfoBean;
import com.pellalio.vcs.constants.AudioType;
import com.pellalio.vcs.constants.Constants;
import com.pellalio.vcs.cpu.CpuProfiler;
import com.pellalio.vcs.impl.DownstreamLevelImpl;
import com.pellalio.vcs.impl.ProbeInfoImpl;
import com.pellalio.vcs.impl.StreamStatusEvent;
import com.pellalio.vcs.interfaces.VcsPassThroughListener;
import com.pellalio.vcs.rtc.VCSCDNEngine;
import com.pellalio.vcs.util.AudioFocusManager;
import com.pellalio.vcs.util.CalculateUtil;
import com.pellalio.vcs.util.FileUtil;
import com.pellalio.vcs.util.RemoteLog;
import com.pellalio.vcs.util.TimeUtil;
import com.pellalio.vcs.util.VcsLogUtil;
import com.pellalio.vcs.util.audioRouter.AudioRouterManager;
import com.google.protobuf.Message;
import com.googlecode.protobuf.format.JsonFormat;
import com.norbeza.android.CameraFrame;
import com.norbeza.android.EGL.EGLBackEnv;
import com.norbeza.android.IVCSCB;
import com.norbeza.android.MyScreenStatus;
import com.norbeza.android.VcsApi;
import com.norbeza.android.VCS_EVENT_TYPE;
import com.norbeza.android.ikPlayer.VcsPlayerGlSurfaceView;
import com.norbeza.android.ikPlayer.VcsPlayerGlTextureView;
import com.norbeza.android.realPreviewSize;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Log;
import com.pellalio.vcs.impl.MqttConnectStatusImpl;
import com.pellalio.vcs.impl.WebinarEvent;
import com.pellalio.vcs.util.MMKVUtil;
import com.google.protobuf.InvalidProtocolBufferException;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import com.pellalio.vcs.bean.MetricInfo;
import com.pellalio.vcs.devices.data.StorageData;
import com.pellalio.vcs.log.VCSMetricItemModel;
import com.pellalio.vcs.rtc.WebRTCEvent;
import com.pellalio.vcs.util.JsonUtil;
import com.pellalio.vcs.log.VCSLoggerManager;
import android.os.Build;
import com.pellalio.vcs.menu.StreamPicker;
import com.pellalio.vcs.rtc.Peer;
import android.app.UiModeManager;
import android.content.res.Configuration;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import androidx.core.util.Pair;
import com.pellalio.vcs.menu.StreamFilter;
import com.norbeza.android.InterfaceHelper.IAudioModeListener;
import java.text.DecimalFormat;
import android.content.Intent;
import android.graphics.Point;
import android.media.projection.MediaProjectionManager;
import com.pellalio.vcs.util.ActivityLauncher;
import com.google.protobuf.GeneratedMessageV3;
import com.norbeza.android.AudioRecordOnFrame;
import com.norbeza.android.LocalAudioOnFrame;
import com.norbeza.android.LocalVideoOnFrame;
import com.norbeza.android.UploadUserBean;
import android.content.res.Resources;
import android.os.SystemClock;
import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * 管理会议的客户端
 * 房间模块SDK
 * desc:     视频会议客户端入口，设定音视频体验、音视频输入源
 * Room session client that builds room-server requests and publishes them on ctrlSendTopic through
 * MessageManager, and owns the per-room media, logging and audio resources that close() releases.
 * Holds the local account and media settings for one room (roomHandle, roomSdkNo) and forwards
 * them to VcsApi. Most setters store their value first and then skip the native call when api is
 * null.
 * Room client that wraps VcsApi for camera, screen sharing and stream selection, and dispatches
 * server packets. Almost every call into the api is skipped without error while api is null.
 */
public class RoomClient implements IVCSCB, realPreviewSize, CameraFrame {

    /**
     * Default number of one-second MeetingThread ticks between heartbeats; heartBeatGap starts
     * from it, and heartbeatAndInfo compares its counter sec against heartBeatGap, not against
     * this constant.
     */
    private static final int HEART_BEAT_GAP = 30;//心跳时间
    /**
     * Static, so setHeartBeatGap on any instance changes the heartbeat period for every RoomClient
     * in the process, including ones already open.
     */
    static int heartBeatGap = HEART_BEAT_GAP;

    private static final int VERSION = 2;

    /**
     * Used for the native api, system services, external file paths and the UI thread that
     * listener events run on. close() sets it to null, after which runableUIEvent drops events and
     * getDeviceRotation always returns 0.
     */
    private Activity mActivity;
    /**
     * Exists only after setAttachUIThread(false); runableEvent posts to handler while
     * attachUIThread is false and this thread is alive, and close() quits it.
     */
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * 媒体服务器的地址
     */
    private String streamAddress = "";
    /**
     * 01 状态相关
     */
    private int streamPort; //媒体服务器端口
    /**
     * Non-empty only after setMqttServerId; close() uses it to decide whether the control topics
     * and callbacks must be torn down, then resets it to empty.
     */
    private String meetingServerId = "";
    /**
     * Reported to MMKVUtil.enter by openMMKVConfig; the constructor keeps this default when it is
     * given null.
     */
    private String lineName="默认线路";
    /**
     * Room-server token copied into almost every request built here; set by setSession, the
     * three-argument setStreamAddr or setRoom(String, int, String).
     */
    private String session;
    private int resolutionFps = 25;
    /**
     * Copies resolutionFps once at construction; later changes to either field do not affect the
     * other.
     */
    //音视频主参数
    private int fps = resolutionFps;//帧率
    /**
     * Frame rate of the small stream (id 1) while multiTrack is on; written by setMinVideoOutput
     * and copied into the stream entry by setMultiTrackAccountInfo.
     */
    private int smallFps = 15;//小视频帧率
    /**
     * videoW and videoH are the main camera output size; setVideoOutput rejects odd values, and
     * setMultiTrackAccountInfo derives the small stream width from their ratio.
     */
    private int videoW = 1280;
    private int videoH = 720;
    /**
     * Recomputed by setMultiTrackAccountInfo: the height is rounded up to a multiple of 16, and
     * the width is scaled by the main aspect ratio and rounded up the same way.
     */
    private int smallVideoW = 240;
    private int smallVideoH = 180;
    /**
     * Effective main bitrate in kbps. VCS_XBITRATE events set it to bitRate / 4, bitRate / 2 or
     * back to bitRate, and openMMKVConfig reports this value rather than bitRate.
     */
    private int curBitRate = 900;
    /**
     * Configured main bitrate in kbps, the base that curBitRate is scaled from; initialized once
     * from curBitRate, and setVideoOutput later writes both together.
     */
    private int bitRate = curBitRate;//码率 //kbps/s
    /**
     * In kbps; initVcsApi and setAudioOutput multiply it by 1000 before VCS_CreateAudioOutput, so
     * the default 32 becomes 32000.
     */
    private int audioBitrate = 32;//语音码率 //kbps/s
    private int recordingBitRate = 900;//录屏码率
    private int recordingFps = 0;//录屏帧率
    /**
     * Small stream bitrate in kbps; setMinVideoOutput passes it to the api multiplied by 1024, and
     * setMultiTrackAccountInfo copies it into stream 1.
     */
    private int smallBitRate = 125;//小流码率 //kbps/s
    public static final int DEEP_LEVEL1 = 500;
    public static final int DEEP_LEVEL2 = 1200;
    /**
     * recordWidth, recordHeight, recordFps and recordBitrate are set by initScreenRecorder. They
     * configure the recorder and also describe stream 4 in getRecordingStream and in the local
     * share metric.
     */
    private int recordWidth; // 当前录屏流宽度
    private int recordHeight; // 当前录屏流高度
    /**
     * Size of the last frame received from the sharing member in VCS_ClientFrame_Callback;
     * onNotifyRoom resets both to 0 when the room reports no sharing.
     */
    private int shareWidth;
    private int shareHeight;
    private int recordFps;
    private int recordBitrate;
    /**
     * Volatile because MeetingThread reads it in its loop while close() clears it from another
     * thread. The constructor sets it to false and open() sets it to true; onPacket drops every
     * packet while it is false.
     */
    private volatile boolean active = true;
    /**
     * Cleared by each enterRoomMsg and set by any CMD_Room_Enter reply, successful or not; while
     * it stays false, heartbeatAndInfo resends the enter request every heartBeatGap seconds.
     */
    private boolean enteredFlag = false;//进入会议成功标志
    /**
     * Fixed at construction. True skips initVcsApi, so api stays null and every native call is
     * skipped; remote media then goes through vcscdnEngine instead.
     */
    private boolean isWebinar = false; //是否为直播模式
    /**
     * True only after a RESULT_OK enter or heartbeat reply; heartbeatMsg sends nothing while it is
     * false, so a failed heartbeat stops further heartbeats.
     */
    private boolean entered;

    /**
     * 本端账号信息
     */
    private Models.Account account; //自己的account
    /**
     * 房间信息
     */
    private Models.Room room;
    /**
     * 底层api
     */
    private VcsApi api;

    /**
     * Started once by StartMeetingThread. Its loop ends when active becomes false, and the field
     * is never cleared, so later StartMeetingThread calls start nothing.
     */
    private MeetingThread mThread;
    /**
     * The two GL views and the preview callback are remembered by openCamera, so enableSendVideo
     * can reopen the camera on the same target; onFrame feeds camera frames to whichever are set.
     */
    private VcsPlayerGlSurfaceView cameraSurfaceView;
    private VcsPlayerGlTextureView cameraTextureView;
    private CameraPreview cameraPreview;

    /**
     * Non-null while beauty processing is set up; inputFaceBeautyData passes its presence to
     * VCS_InputData as the final flag.
     */
    private EGLBackEnv eglBackEnv;

    /**
     * agc and aec are applied per roomSdkNo in initVcsApi and reported by openMMKVConfig;
     * setAgcAec changes them only when api exists.
     */
    private int agc = 12000;//3a
    private int aec = 12;

    //音频模式：非共享用户只选音频
    private boolean audioMode = false; //普清视频的模式

    /**
     * Tracks the active camera: setDefaultBackCamera(off) and switchCamera(x) both set it to the
     * negation of their argument. It selects the SEI angle table in VCS_STATIST_SEND and the
     * camera id given to the preview views.
     */
    boolean isFront = true; // 前置摄像头 //记录前后置状态
    int sensorOrientation = -1;
    /**
     * Last device rotation in degrees from getDeviceRotation; VCS_STATIST_SEND compares the
     * current rotation against it to decide whether a new SEI angle must be sent.
     */
    int angle; //相机的正确角度

    /**
     * Listener targets for runableEvent. Most notify handlers forward, and also log, a packet only
     * when the matching listener is set, so a null listener means the notification is parsed and
     * then dropped.
     */
    private RoomEvent roomEvent;
    private RoomHostEvent roomHostEvent;
    private RoomXChatEvent roomXChatEvent;

    /**
     * Fed by the native audio event callback set in open() and, in webinar mode, by MeetingThread
     * every audioStatusCallbackGap milliseconds.
     */
    AudioStatusCallback mAudioStatusCallback;
    // 拉流状态回调
    private StreamStatusEvent streamStatusEvent;
    /**
     * Receives the screen encoder's fps, bitrate divided by 1024, width and height from the
     * callback installed in initVcsApi.
     */
    private MyScreenStatus myScreenStatus;

    /**
     * mqtt相关
     */
    //控制上行消息主题
    String ctrlSendTopic;
    //控制下行消息主题
    String ctrlRecvTopic;
    //会议相关主题
    String ctrlRecvRoomTopic;

    //当前正在共享的用户
    String shareAccountSdkNo = ""; // 共享源成员的sdkNo //只看共享的 //获取到的邀请讲课在线人员的sdkNo
    /**
     * Stream id, as text, on which the sharing member publishes its screen; setUserLabel uses it
     * to take that stream's angle as the sharer's label.
     */
    String shareMask = ""; //获取到的讲课人的mask

    /**
     * Last parsed VCS_STATIST_RECV report; collectMetric reads per-link speeds from it and handles
     * null before the first report.
     */
    RecvInfoBean recvInfoBean; // 设备下行信息
    /**
     * Last parsed VCS_STATIST_SEND report; null until the first one, which collectMetric handles
     * by reporting zero upload figures.
     */
    UploadInfoBean.UploadBean uploadBean; // 设备上行信息

    /**
     * When true, runableEvent dispatches on the Activity's UI thread; when false, on the private
     * handler thread created by setAttachUIThread.
     */
    private boolean attachUIThread = true;

    /**
     * Set on the first VCS_CONNECTED event and cleared by close(). It separates a failed first
     * connect, reported after five bad upload reports, from a later disconnect.
     */
    private boolean hasStreamFirstConnected = false;

    /**
     * Camera id whose frames onFrame forwards to cameraPreview; -1 accepts the first id seen.
     * preViewCameraCount counts consecutive frames from another id before a switch.
     */
    private int preViewCameraId = -1;

    private int preViewCameraCount = 0;


    private static final int STREAM_SUB = 1;
    private static final int STREAM_MAIN = 2;
    private static final int STREAM_SHARE = 4;

    /**
     * Created with the constructing thread's Looper. Message 10 ends a CPU sample and runs
     * collectMetric; any other what is a delayed CDN pick keyed by sdkNo for video or sdkNo +
     * 88888 for audio.
     */
    private final RoomClientHandler mHandler = new RoomClientHandler(this);

    private static final int METRIC_COLLECT_GAP = 10;

    /**
     * When false, every AudioRouter_* method except AudioRouter_getAudioManager does nothing, and
     * close() skips releasing the router.
     */
    private boolean isUseAudioManager = true;//是否使用AudioManager

    /**
     * Created only when no trace server is given; collects native stream logs under the StreamLogs
     * folder and hands each line to sdkLogCallback.
     */
    private RemoteLog remoteLog;

    /**
     * Room number given at construction; the native audio output settings, sendMessage and the
     * webinar CDN peers use it as the room id.
     */
    private int roomSdkNo;
    /**
     * Native room handle: -1 until open() stores the result of VCS_CreateRoom, and -1 again after
     * close(). The send, enable, PLC and xbitrate calls pass it.
     */
    private int roomHandle;
    private static final int COLLECT = 10;

    /**
     * 音频类型
     */
    private AudioType mAudioType = AudioType.COMMUNICATION;

    /**
     * A non-empty value sends the native trace to that server in initVcsApi; an empty or null
     * value uses a local trace plus RemoteLog. releaseApi closes the trace only in the non-empty
     * case.
     */
    private String mTraceSever = "";
    /**
     * Read by the RemoteLog line handler on every line, so clearing it in close() silences lines
     * that arrive afterwards.
     */
    private RemoteLog.SDKLogCallback sdkLogCallback;

    private int topic1Count = 0;
    private int topic2Count = 0;

    /**
     * Recorded only when api exists, then reported by openMMKVConfig.
     */
    private boolean enableSoft3A = false;
    /**
     * 设置深度<br/>
     * 500表示 深度<=500<br/>
     * 500 ~ 1200 表示 500<深度<=1200<br/>
     * 1200 ~ 表示 1200<深度||深度不可知<br/>
     */
    private int deepLevel1 = DEEP_LEVEL1;
    private int deepLevel2 = DEEP_LEVEL2;

    private final int heartBeatErrorCountTime = 4;

    /**
     * Counts one-second ticks; startCpuCollect starts a CPU sample every tenth tick and resets it.
     */
    private int collectSecCount = 0;

    /**
     * Written into every account built by setAccount; setTerminalType also rewrites the current
     * account.
     */
    private int terminalType = VcsServer.deviceType; // 终端类型

    int chatQOS = 0;
    /**
     * Local copy of the last requested watermark state; enableWatermark sends the request whatever
     * the previous value was.
     */
    private boolean enableWatermark = false;

    /**
     * Lazily created by startCpuCollect, started every ten seconds and stopped by mHandler 300 ms
     * later, just before collectMetric reads its system and app figures.
     */
    CpuProfiler cpuProfiler;
    private ProbeInfoImpl mProbeInfoListener;

    //保留媒体操作状态
    private HashMap<Integer, MediaStatusBean> mediaStatusBeans = new HashMap<>(); // key: sdkNo
    /**
     * Consecutive bad upload reports (status -1 or -2, or delay of 0 or less), reset by a good
     * one. The value 5 triggers the first-connect failure, and multiples of 120 can set
     * onEnterCode to RESULT_VtduTimeout.
     */
    private int statusErrorCount = 0;
    /**
     * Current stream-up state, so that the disconnect and reconnect callbacks fire once per
     * transition rather than on every report.
     */
    private boolean connect = false;
    /**
     * Incremented for each enter or heartbeat packet sent and reset by a RESULT_OK reply to
     * either. Once it reaches 4, checkHeartBeatError sets onEnterCode to RESULT_LocalTimeout.
     */
    private int heartBeatErrorCount = 0;
    private final int CONNECT_ERROR_TIME = 4 * 30;
    private DownstreamLevelImpl downstreamLevel;
    /**
     * Last downstream level reported; starting at -1 means the first computed level other than -1
     * is reported, and later ones only when they change.
     */
    private int downNetLevel = -1;
    /**
     * timeSum3 counts receive reports toward the onRecvInfo callback, and timeSum4 counts them
     * toward the downstream level update.
     */
    int timeSum3 = 0;
    int timeSum4 = 0;
    /**
     * Milliseconds between audio status polls in MeetingThread; static like heartBeatGap, so the
     * setter affects every instance.
     */
    static int audioStatusCallbackGap = 3000;
    /**
     * Number of receive reports per downstream level computation; with the default 5, the average
     * is taken on every fifth report.
     */
    int downStreamCallbackGap = 5;
    /**
     * Compared with timeSum3 * 1000, so each receive report counts as one second: 1000 gives a
     * callback per report and 3000 every third report.
     */
    static int recvCallbackGap = 1000; // 主动刷新相关的与会者消息
    /**
     * Replaced as a whole by the native audio report or, in webinar mode, by the CDN engine's
     * status; collectMetric reads the local and remote dB from it.
     */
    List<AudioStatusBean> audioStatusBeans;
    //老板机是否不能接受讲师学生音频, 0 表示能接受
    private int noPickAudio = 1; // 1:只选画面; 其他:默认选音视频
    //frame
    int smScreenFrameCt = 0;
    /**
     * mCurrentFrameCnt counts received share frames toward mMaxFrameCnt. benchmarkFPS turns each
     * batch into a rate using the System.nanoTime value kept in mLastOneHundredFrameTimeStamp.
     */
    private int mCurrentFrameCnt = 0;
    private int mMaxFrameCnt = 10;
    private Long mLastOneHundredFrameTimeStamp = 0l;
    private double shareFps = 0;
    /**
     * Called only for native room event 11.
     */
    BadPerformanceCallback badPerformanceCallback;
    /**
     * Reported in metrics as aac for 0 and opus for any other value; setAudioEncodeType stores it
     * only when api exists.
     */
    private int audioEncodeType = 0;

    /**
     * 1 while the speaker is on; reported by openMMKVConfig, and setSpeakerOn updates it only
     * while api exists.
     */
    private int speak = 1;

    //根据不同的 sdkNo 来获取 handler msg what 值
    private final Map<Integer, PickCDNBean> pickCDNBeanMap = Collections.synchronizedMap(new HashMap<>());
    //根据不同的 sdkNo 来获取 handler audio msg what 值
    private final Map<Integer, PickCDNAudioBean> pickCDNAudioBeanMap = Collections.synchronizedMap(new HashMap<>());

    /**
     * Stored by setXBitrate even when the room handle is not yet valid; open() applies it again
     * after joining.
     */
    private int xBitrate = 5;
    /**
     * Sample rate in Hz for the native audio path; also reported by openMMKVConfig.
     */
    private int audioSampleRate = 48000;

    //本人音视频发送开关
    private boolean sendVideo = true;
    /**
     * sendVideo and sendAudio mirror the requested local send states; within this class they only
     * feed MMKVUtil.enter.
     */
    private boolean sendAudio = true;

    //外部视频帧数据
    private boolean isEnableExternalFrame = false;
    /**
     * Last SEI angle pushed per track for external frames; the push methods call
     * VCS_Set_Sei_Lable_For_Track only when a track's angle is new or different.
     */
    private SparseIntArray externalTrackAngle = new SparseIntArray();
    //多流
    private boolean multiTrack = true;
    /**
     * Track value restored by stopToShare after desktop sharing has forced the track to 4.
     */
    //Mcu
    //带有Mask后缀的为用户设置的track值，用以繁忙录制时临时转而使用，解除繁忙后恢复至此处的值
    int mMcuMask = 1;
    /**
     * Set by the first setMCUTrack call; after that, setMultiTrackAccountInfo no longer overwrites
     * mMcuMask with its default of 2 or 1.
     */
    boolean customMcuMask = false;
    /**
     * Marks members whose saved track was already pushed since they joined; VCS_USER_EVENT_OUT
     * deletes the member's mark.
     */
    private SparseIntArray memberPushInitMap = new SparseIntArray();
    /**
     * Track mask last requested per member through setStreamTrack. It is replayed on connect, on
     * reconnect and on user join, and cleared by reconnect() and on member exit.
     */
    private SparseIntArray memberTrackMap = new SparseIntArray();
    /**
     * Lets pickCDNMemberDone skip reopening a peer when the same mask is already open for that
     * member.
     */
    private SparseIntArray memberCDNTrackMap = new SparseIntArray(); //track对应的memberSdkno <memeberSdkNo,mask>
    /**
     * sdkNo strings that have an open audio-only CDN peer, so a member never gets a second audio
     * peer.
     */
    private List<String> memberAudioCDNTrackList = new ArrayList<>();
    /**
     * Created by setAccount only in webinar mode with a non-empty WS_URL; every CDN path checks it
     * for null first.
     */
    private VCSCDNEngine vcscdnEngine;



    //设置音频状态回调间隔
    public void setAudioStatusCallbackGap(int audioStatusCallbackGap) {
        this.audioStatusCallbackGap = audioStatusCallbackGap;
    }

    //设置音视频分发下行协议回调间隔
    public void setRecvCallbackGap(int recvCallbackGap) {
        this.recvCallbackGap = recvCallbackGap;
    }

    public void setHeartBeatGap(int heartBeatGap) {
        this.heartBeatGap = heartBeatGap;
    }

    /**
     * Null in webinar mode and after close(), since releaseApi drops it.
     */
    public VcsApi getApi() {
        return api;
    }

    /**
     * Each member goes through onNotifyEnter with an empty meeting id, which skips stream id 0 and
     * the local stream id and posts an enter event for the rest.
     */
    public void updateRoomMembers(ArrayList<Models.Account> members) {
        if (members == null) {
            return;
        }
        VcsLogUtil.getInstance().log("updateAccountList, members.size = " + members.size());
        for (Models.Account member : members) {
            onNotifyEnter(member, "");
        }
    }

    private String unicodeFormat(Message message) {
        if (jsonFormat != null) {
            return decode(jsonFormat.printToString(message));
        }
        return "";
    }

    //把 \\uXXXX 转义还原为字符
    private String decode(String text) {
        if (text == null) {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        int length = text.length();
        for (int i = 0; i < length; i++) {
            if (text.charAt(i) == '\\') {
                if (i < length - 5 && (text.charAt(i + 1) == 'u' || text.charAt(i + 1) == 'U')) {
                    try {
                        buffer.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
                        // Together with the loop's own i++, skips the 'u' and the four hex digits
                        // already consumed.
                        i += 5;
                    } catch (NumberFormatException e) {
                        buffer.append(text.charAt(i));
                    }
                } else {
                    buffer.append(text.charAt(i));
                }
            } else {
                buffer.append(text.charAt(i));
            }
        }
        return buffer.toString();
    }

    public void setStreamStatusEvent(StreamStatusEvent streamStatusEvent) {
        this.streamStatusEvent = streamStatusEvent;
    }

    public void setAttachUIThread(boolean attachUIThread) {
        this.attachUIThread = attachUIThread;
        if (!attachUIThread) {
            // Quits any earlier thread before creating a new one, so at most one such thread runs.
            // Setting the flag back to true leaves the thread alive but unused until close() quits
            // it.
            if (handlerThread != null) {
                handlerThread.quit();
            }
            handlerThread = new HandlerThread("HandlerThread");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
    }

    //用于美颜数据输出
    public void initFaceBeautyEnv(int width, int height) {
        // Creates the environment once; later calls with other sizes are ignored until
        // destroyFaceBeautyEnv runs.
        if (eglBackEnv == null) {
            eglBackEnv = new EGLBackEnv(width, height);
            eglBackEnv.setContext(mActivity);
        }
    }
    public void destroyFaceBeautyEnv() {
        if (eglBackEnv != null) {
            eglBackEnv.destroy();
            eglBackEnv = null;
        }
    }

    public void inputFaceBeautyData(byte[] data,int windowWidth,int windowHeight,long timeStamp) {
        // Nothing is sent without api; the last flag tells VCS_InputData whether the beauty
        // environment exists.
        if (api != null) {
            if (eglBackEnv != null){
                //使用了美颜
                api.VCS_InputData(data,windowWidth,windowHeight,timeStamp,true);
            } else {
                api.VCS_InputData(data,windowWidth,windowHeight,timeStamp,false);
            }
        }
    }

    public void enableAudioMode(boolean audioMode) {
        this.audioMode = audioMode;

        // Re-announces every known member, so listeners see video closed for everyone but the
        // sharer while audio mode is on, and the real state again when it is off. Iterating a
        // synchronized map needs its lock.
        synchronized (accountList) {
            for (Models.Account account : accountList.values()) {
                if (audioMode) {
                    //如果是纯音频模式
                    if (shareAccountSdkNo.equals("" + account.getStreamId())) {
                        roomEvent.onNotifyAccount(account);
                    } else {
                        roomEvent.onNotifyAccount(account.toBuilder().setVideoState(Models.DeviceState.DS_Closed).build());
                    }
                } else {
                    roomEvent.onNotifyAccount(account);
                }
            }

        }
        // Re-picks each picked member other than the sharer, so the native picker follows the new
        // mode; pickMember(true) picks audio only for them while audio mode is on.
        synchronized (pickList) {
            for (int id : pickList) {
                if (!shareAccountSdkNo.equals("" + id)) {
                    pickMember(id, true);
                }
            }
        }

    }

    /**
     * Synchronized wrappers make single calls thread-safe; iterating them still needs the map's
     * lock.
     */
    //多流控制
    private final Map<Integer, Models.Account> accountList = Collections.synchronizedMap(new HashMap<>());
    /**
     * Per-member angle taken from one of its streams by setUserLabel; CDN frames from a member
     * without an entry are dropped.
     */
    private final Map<Integer, Integer> accountLabelList = Collections.synchronizedMap(new HashMap<>());
    /**
     * Per-member downstream level from ANYLIVE_EVENT_RCV_NETREPT, set to 0 on enter; collectMetric
     * reads it for the remote net levels.
     */
    private final Map<Integer, Integer> accountLevelList = Collections.synchronizedMap(new HashMap<>());
    /**
     * Members whose media is currently selected. It is replayed on connect and reconnect, cleared
     * by reconnect(), and reduced to one member by PICKER_WITHOUT_ACC.
     */
    private final Set<Integer> pickList = Collections.synchronizedSet(new HashSet<>());
    //录屏
    /**
     * <p>
     * 当前渲染分辨率尺寸
     */
    private int resolutionSizeW = 1280;
    /**
     * resolutionSizeW and resolutionSizeH are the preview size given to setPreViewSize on each
     * openCamera call, so setResolutionSize only takes effect at the next openCamera.
     */
    private int resolutionSizeH = 720;
    /**
     * setMirror passes the inverse of this flag to the api.
     */
    private boolean mirror = true;
    /**
     * Only EncoderMode sends the stream 4 add and remove notifications and reports share mode 2 to
     * MMKVUtil.
     */
    private int recordMode = VCS_EVENT_TYPE.EncoderMode;

    /**
     * Receive reports per link id since the last metric snapshot; calculateDownLoss diffs
     * consecutive entries and then clears the map.
     */
    private final Map<Integer, List<RecvInfoBean.RecvBean>> accountRecvBeanMap = Collections.synchronizedMap(new HashMap<>());

    /**
     * Same id as the fixed screen-sharing stream used by startToShare and getRecordingStream.
     */
    public final int RECORDING_STREAM_ID = 4;
    /**
     * Seconds since the last periodic heartbeat; enableSendVideo and enableSendAudio reset it
     * after sending their own state heartbeat, which pushes the next periodic one back.
     */
    private int sec = 0; //心跳时间的秒
    /**
     * Set to RESULT_LocalTimeout or RESULT_VtduTimeout when those conditions are detected; no code
     * in this class resets it.
     */
    private int onEnterCode = -1;//enter状态码
    /**
     * isMute and isCloseVideo are set by the deprecated enableRecvAudio and enableRecvVideo for
     * sdkNo 0; VCS_USER_JOIN_IN and onNotifyEnter apply them to members who arrive later.
     */
    private boolean isMute = false; //true 静音所有人 //当前老师是否是静音状态
    private boolean isCloseVideo = false; //true 关闭所有人的视频，false则全部开启

    /**
     * Taken from VcsServer at construction; receives numeric event codes together with the
     * account's JSON text.
     */
    private VcsPassThroughListener vcsPassThroughListener;
    private JsonFormat jsonFormat;

    /**
     * Maps upload statistics to an upstream net level and the average receive lrd to a downstream
     * level.
     */
    private CalculateUtil calculateUtil;

    //音频播放工具
    private AudioRouterManager audioRouterManager;
    /**
     * Requested in open() for mAudioType and released first thing in close().
     */
    private AudioFocusManager audioFocusManager;

    public void setSdkLogCallback(RemoteLog.SDKLogCallback sdkLogCallback) {
        this.sdkLogCallback = sdkLogCallback;
    }

    public RoomClient(Activity activity, int roomSdkNo) {
        // An empty trace server makes initVcsApi take the local RemoteLog path.
        this(activity, roomSdkNo, "");
    }

    public RoomClient(Activity activity, int roomSdkNo, String traceSever) {
        // Defaults to audio routing managed here, not a webinar, the default line name and the
        // COMMUNICATION audio type.
        this(activity, roomSdkNo, traceSever, true, false, null,AudioType.COMMUNICATION);
    }

    public RoomClient(Activity activity, int roomSdkNo, String traceSever, boolean isUseAudioManager, boolean isWebinar, String lineName) {
        this(activity, roomSdkNo, traceSever, isUseAudioManager, isWebinar, lineName, AudioType.COMMUNICATION);
    }

    public RoomClient(Activity activity, int roomSdkNo, String traceSever, boolean isUseAudioManager, boolean isWebinar, String lineName,AudioType audioType) {
        this.mActivity = activity;
        if (lineName != null){
            this.lineName = lineName;
        }
        this.isUseAudioManager = isUseAudioManager;
        this.roomSdkNo = roomSdkNo;
        // roomHandle stays -1 until open() creates the native room, so initVcsApi below registers
        // its event callbacks under -1.
        this.roomHandle = -1;
        // Inactive until open(), so control packets that arrive earlier are ignored by onPacket.
        this.active = false;
        this.mTraceSever = traceSever;
        this.mAudioType = audioType;
        vcsPassThroughListener = VcsServer.getInstance().getVcsPassThroughListener();
        jsonFormat = new JsonFormat();
        calculateUtil = new CalculateUtil();
        this.isWebinar = isWebinar;
        // Both managers are built from application-level contexts, so they do not hold the
        // Activity itself.
        if (audioRouterManager == null){
            audioRouterManager = new AudioRouterManager(mActivity.getApplicationContext(),null);
        }
        if (audioFocusManager == null){
            audioFocusManager = new AudioFocusManager(activity.getApplication());
        }

        // Webinar clients skip native setup entirely and leave api null; their media goes through
        // the VCSCDNEngine created in setAccount.
        if (!isWebinar){
            initVcsApi();
        }
    }

    private void initVcsApi() {
        // With a trace server the native trace goes there; otherwise it goes to a local endpoint
        // while RemoteLog gathers the stream logs on the device.
        if (mTraceSever != null && !mTraceSever.isEmpty()){
            api = new VcsApi(mActivity, false);
            api.VCS_openTrace(mTraceSever, 3);
        }else{
            if (remoteLog == null){
                remoteLog = new RemoteLog();
            }
            String StreamLogs = null;
            if (mActivity != null) {
                String path = mActivity.getExternalFilesDir(null).getAbsolutePath();
                    StreamLogs = path + File.separator
                            + "StreamLogs";
                    File file = new File(StreamLogs);
                    // An existing StreamLogs folder is emptied, so each room starts with fresh
                    // logs; a missing one is created.
                    if (!file.exists()) {
                        boolean mkdirs = file.mkdirs();
                        VcsLogUtil.getInstance().log("创建文件夹 result:" + mkdirs + "   path:" + StreamLogs);
                    }else {
                        FileUtil.deleteDirectoryFile(file);
                    }
            }

            // Each log line goes to whatever sdkLogCallback is set at that moment; close() clears
            // it.
            remoteLog.startRemoteLog(roomSdkNo, StreamLogs, line -> {
                if (sdkLogCallback != null){
                    sdkLogCallback.onLog(line);
                }
            });

            api = new VcsApi(mActivity, false);
            api.VCS_openTrace("127.0.0.1", 3);
        }
        //注册
        api.VCS_RegisterSDK();
        //初始化
        api.VCS_Init();
        api.VCS_setAudioChannels(1);

        //创建audio输出
        api.VCS_CreateAudioOutput(audioBitrate * 1000);
        //频移
        api.VCS_FrequencyShifter(1);
        // These output settings are keyed by roomSdkNo, while the event registrations below pass
        // roomHandle, which is still -1 here.
        api.VCS_SetOutPutVad(roomSdkNo, 1);
        api.VCS_SteOutputDen(roomSdkNo, 1);
        api.VCS_SetRoomPlc(roomSdkNo, 2);

        //设置默认摄像头
        setDefaultBackCamera(false);
        //设置默认不上传
        setUnUploadStatus(true);

        api.VCS_SetRoomEvent(roomHandle, this, mActivity);
        api.VCS_SetPicDataEvent(roomHandle, this, mActivity);
        api.VCS_SetRoomXdelay(true);
        api.VCS_SetOutputAgc(roomSdkNo, agc);
        api.VCS_SetOutputAec(roomSdkNo, aec);
        api.VCS_setAudioSamplerate(audioSampleRate);
        api.VCS_MinEncoderSoft(false);

        // Only applied when VCS_getHWSupport reports 1.
        useHwDecoder(true);
        //使用多流布局
        useMultiStream(true);

        calculateUtil = new CalculateUtil();

        // Screen encoder status: the bitrate is divided by 1024 before the listener and stream 4
        // see it, for example 2097152 becomes 2048.
        api.setMmyScreenStatus((fps, bitrate, width, height) -> {
            bitrate = bitrate / 1024;
            if (myScreenStatus != null) {
                myScreenStatus.onScreenEnStatus(fps, bitrate, width, height);
            }
            // Requires an account. The stream 4 entry, if present, is changed in place through its
            // builder, and the whole account is then stored back.
            Models.Account.Builder byUidAndVer = getAccount().toBuilder();
            repeat:
            for (Models.Stream.Builder byStreamId : byUidAndVer.getStreamsBuilderList()) {
                // Only the screen stream (id 4) receives encoder statistics; the camera streams
                // are skipped.
                if (byStreamId.getId() != 4)
                    continue;

                //帧率
                byStreamId.setFps(fps).build();
                //码率
                byStreamId.setBitrate(bitrate).build();
                //分辨率 width
                byStreamId.setWidth(width).build();
                //分辨率 height
                byStreamId.setHeight(height).build();

                break repeat;
            }
            setAccount(byUidAndVer.build());
        });
    }

    //通过参数 0x2004 设置麦克风设备状态
    public void setAudioOpenMicEquipment(boolean audioOpenMicEquipment) {
        if (null != api)
            api.VCS_setParams(VCS_EVENT_TYPE.VCS_JOIN_AUTO_OPEN_MIC, audioOpenMicEquipment ? 1 : 0, 0, "auto");
    }

    public void setSystemTime(long systemTime) {
        TimeUtil.setSystemTime(systemTime);
    }

    public void setMaxVideoStream(int maxVideoStreamCount) {
        // The same count is passed as both native parameters; nothing happens without api.
        if (api != null)
            api.VCS_setParams(VCS_EVENT_TYPE.VCS_MAX_USER, maxVideoStreamCount, maxVideoStreamCount, "maxUser");
    }

    public void setWebinarHost(String ip) {
        // Adds a trailing slash, so "host:8080" becomes "host:8080/"; null stays null. The value
        // is process-wide, and setAccount reads it to decide whether CDN is used.
        if (ip != null && !ip.endsWith("/")) {
            ip = ip + "/";
        }
        Constants.WS_URL = ip;
    }

    @Deprecated
    public void setAudioAutoRelease(boolean audioAutoRelease) {
        if (api != null)
            api.VCS_Audio_CTL(audioAutoRelease);
    }

    public void setAgcAec(int agc, int aec) {
        // Without api the new values are discarded rather than kept for later.
        if (api != null) {
            this.agc = agc;
            this.aec = aec;

            api.VCS_SetOutputAgc(roomSdkNo, agc);
            api.VCS_SetOutputAec(roomSdkNo, aec);
        }
    }

    public void setRoomEvent(RoomEvent roomEvent) {
        this.roomEvent = roomEvent;
    }

    public void setEncoderQuality(int quality) {
        if (api != null)
            api.VCS_setParams(VCS_EVENT_TYPE.VCS_SET_ENQUALITY, quality, 0, "");
    }

    public void setAdaptBitrate(boolean bitrate) {
        if (api != null)
            api.VCS_setParams(VCS_EVENT_TYPE.VCS_SET_ADAPT_BITRATE, bitrate ? 1 : 0, 0, "");
    }

    public void setRoomHostEvent(RoomHostEvent roomHostEvent) {
        this.roomHostEvent = roomHostEvent;
    }


    public void setRoomXChatEvent(RoomXChatEvent roomXChatEvent) {
        this.roomXChatEvent = roomXChatEvent;
    }

    public void setDefaultBackCamera(boolean off) {
        // isFront changes only when the call reaches the api.
        if (api != null) {
            api.setDefaultBackCamera(off);
            isFront = !off;
        }
    }

    public void switchCamera(boolean switchCamera) {
        if (api != null) {
            api.VCS_switchCamera(switchCamera);
        }
        // Unlike setDefaultBackCamera, isFront is updated even when api is null.
        isFront = !switchCamera;
    }


    /**
     * 获取相机旋转角度
     */
    private int getSensorOrientation(Context context, boolean isFrontFacing) {
        // Returns the sensor orientation of the first camera facing the requested way; returns 0
        // when none matches, when the value is missing or when camera access fails.
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String cameraId : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                // 获取相机的朝向（前置或后置）
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing == null) continue;
                // 判断是否是我们想要的相机（前置或后置）
                if ((isFrontFacing && facing == CameraCharacteristics.LENS_FACING_FRONT) ||
                        (!isFrontFacing && facing == CameraCharacteristics.LENS_FACING_BACK)) {
                    // 获取相机的默认预览方向（旋转角度）
                    Integer sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                    if (sensorOrientation != null) {
                        Log.i("RoomClient", "getSensorOrientation: orientation = " + sensorOrientation);
                        return sensorOrientation;
                    }
                }
            }
        } catch (CameraAccessException e) {
            VcsLogUtil.getInstance().meetLog(e.getMessage());
        }
        return 0; // 返回默认值（无旋转）
    }

    /**
     * 计算 SurfaceView 的渲染方向
     *
     * @param cameraId    摄像头ID（0为后置，1为前置）
     * @param deviceAngle 设备当前旋转角度（0,90,180,270）
     * @return 正确的 SurfaceView 渲染方向
     */
    public int calculateCameraDisplayOrientation(int cameraId, int deviceAngle) {
        if (cameraId == 0) {
            // Back camera: deviceAngle 0 gives (360 - 90) % 360 = 270, and deviceAngle 90 gives
            // 180.
            return (360 - (deviceAngle + 90) % 360) % 360; // 后置摄像头
        } else {
            // Front camera: deviceAngle 90 gives 0, and deviceAngle 180 gives (90 - 180 + 360) %
            // 360 = 270.
            return (90 - deviceAngle + 360) % 360; // 前置摄像头
        }
    }

    private void setUnUploadStatus(boolean status) {
        if (api != null) {
            // true sends 1 (hold sending) and false sends 0 (allow sending).
            int no = status ? 1 : 0;
            api.VCS_setParams(VCS_EVENT_TYPE.VCS_SET_DEF_NOSEND, no, 0, "");
        }
    }

    //控制摄像头闪光灯是否点亮
    public void cameraLight(boolean enable) {
        if (api != null) {
            api.VCS_Camera_Light(enable);
        }
    }

    public void setMqttServerId(String meetingServerId, String roomId) {
        setMqttServerId(meetingServerId, roomId, null);
    }

    /**
     * 设置主持人的mqtt客户端id 和房间id
     */
    public void setMqttServerId(String meetingServerId, String roomId, MqttConnectStatusImpl ctrlListener) {
        // An existing account is marked as version 2 before the topics are set up.
        if (getAccount() != null) {
            Models.Account account = getAccount();
            setAccount(account.toBuilder().setVersion(2).build());
        }
        this.meetingServerId = meetingServerId;
        // The send topic carries both the meeting server id and the user token, the client topic
        // only the token, and the room topic only the room id.
        ctrlSendTopic = "vcs/room/" + meetingServerId + "/" + VcsServer.getInstance().getToken();
        ctrlRecvTopic = "vcs/roomclient/" + VcsServer.getInstance().getToken();
        ctrlRecvRoomTopic = "vcs/room-msg/" + roomId;
        // Wraps ctrlListener. On every connectComplete, including the first one, reconnect()
        // clears member state and sends a fresh enter request.
        MessageManager.getInstance().setMqttConnectStatusCallback(new MqttConnectStatusImpl() {
            @Override
            public void connectionLost(Throwable cause) {
                if (ctrlListener != null) {
                    ctrlListener.connectionLost(cause);
                }
            }

            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                if (ctrlListener != null) {
                    ctrlListener.connectComplete(reconnect, serverURI);
                }
                //连接完成后重新同步状态
                RoomClient.this.reconnect();
            }

            @Override
            public void subscribeCtrlTopicFailure(String topic, Throwable cause) {
                if (ctrlListener != null) {
                    ctrlListener.subscribeCtrlTopicFailure(topic, cause);
                }
            }

            @Override
            public void subscribeCtrlTopicSuccess(String topic) {
                if (ctrlListener != null) {
                    ctrlListener.subscribeCtrlTopicSuccess(topic);
                }
            }
        });
        //配置主持人的消息主题
        MessageManager.getInstance().setCtrlInfo(ctrlSendTopic, ctrlRecvTopic, ctrlRecvRoomTopic);
        //订阅主持人控制主题，和会议自定义消息主题
        subscribeTopic(ctrlRecvTopic, ctrlListener);
        subscribeTopic(ctrlRecvRoomTopic, ctrlListener);
        //配置和接受消息解析对外接口
        MessageManager.getInstance().setCtrlCallback(packet -> {
            try {
                onPacket(packet);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Reports each subscription result to ctrlListener; only a failure schedules a retry.
     */
    private void subscribeTopic(String topic, MqttConnectStatusImpl ctrlListener) {
        MessageManager.getInstance().subscribeTopic(topic, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                if (ctrlListener != null) {
                    ctrlListener.subscribeCtrlTopicSuccess(topic);
                }
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                if (ctrlListener != null) {
                    ctrlListener.subscribeCtrlTopicFailure(topic, exception);
                }
                //订阅主题失败，需要延迟重新订阅
                if (MessageManager.getInstance().isConnect() && api != null) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (MessageManager.getInstance().isConnect() && api != null) {
                                subscribeTopic(topic, ctrlListener);
                            }
                        }
                    }, 1000);
                }
            }
        });
    }

    /**
     * 获取自己的 sessionId
     */
    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;

    }

    /**
     * 获取房间信息
     */
    public Models.Room getRoom() {
        // Reads under the instance lock that setRoom, getAccount and the account setters also use.
        synchronized (this) {
            return room;
        }
    }

    /**
     * 设置房间信息
     *
     * @param newRoom 房间信息
     */
    private void setRoom(Models.Room newRoom) {
        // Null rooms and rooms without an id are ignored, so a partial notify never clears the
        // stored room.
        if (newRoom == null) {
            return;
        }
        if (newRoom.getId() == null || newRoom.getId().isEmpty()) {
            return;
        }
        synchronized (this) {
            room = newRoom;
        }
    }

    /**
     * 设置流媒体服务器地址
     *
     * @param streamAddr 流媒体地址
     * @param streamPort 流媒体端口
     */
    public void setStreamAddr(String streamAddr, int streamPort, String session) {
        // With api present, this creates the native room right away, and open() later creates it
        // again and keeps only that second handle.
        streamAddress = streamAddr;
        this.streamPort = streamPort;
        this.session = session;
        if (api != null) {
            api.VCS_CreateRoom(streamAddr, streamPort, roomSdkNo + "", session);
        }
    }

    /**
     * 设置流媒体服务器地址
     */
    public void setStreamAddr(String streamAddr, int streamPort) {
        // Stores the address for open() without touching the api.
        streamAddress = streamAddr;
        this.streamPort = streamPort;
    }

    /**
     * 设置房间信息的接口,只赋值room和session
     *
     * @param newRoom 房间id
     * @param roomSdk 房间sdk编号
     * @param session 会话
     */
    public void setRoom(String newRoom, int roomSdk, String session) {
        // Writes room directly, without the lock or the id check that the private setRoom applies.
        Models.Room.Builder builder = Models.Room.newBuilder();
        builder.setId(newRoom);
        builder.setSdkNo(roomSdk + "");
        this.room = builder.build();
        this.session = session;
    }

    /**
     * 获取账号信息
     */
    public Models.Account getAccount() {
        synchronized (this) {
            return account;
        }
    }

    /**
     * 本端是否为会议创建者(角色 CR_Creator)
     */
    public boolean isCreator() {
        // False while no account is set.
        Models.Account account = getAccount();
        return account != null && account.getRole() == Models.ConferenceRole.CR_Creator;
    }

    public SparseIntArray getMemberTrackMap() {
        // Returns a copy, so callers cannot change the tracks that are replayed on connect and
        // join.
        SparseIntArray sparseIntArray = new SparseIntArray();
        for (int i = 0; i < memberTrackMap.size(); i++) {
            int key = memberTrackMap.keyAt(i);
            int value = memberTrackMap.valueAt(i);
            sparseIntArray.put(key, value);
        }
        return sparseIntArray;
    }

    /**
     * 设置本端用户信息
     *
     * @param id       id
     * @param streamId streamid
     * @param name     名字
     * @param nick     昵称
     * @param port     头像
     */
    public void setAccount(String id, String streamId, String name, String nick, String port) {
        setAccount(id, streamId, name, nick, port, null);
    }

    public void setAccount(String id, String streamId, String name, String nick, String port, String extendInfo) {
        setAccount(id, streamId, name, nick, port, null, extendInfo);
    }

    public void setAccount(String id, String streamId, String name, String nick, String port, String relativePortrait, String extendInfo) {
        setAccount(id, streamId, name, nick, port, relativePortrait, null, extendInfo);
    }


    public void setAccount(String id, String streamId, String name, String nick, String port, String relativePortrait, String tag, String extendInfo) {
        // 研讨会模式下初始化 CDN 引擎
        if (isWebinar){
            // Webinar clients need WS_URL, set through setWebinarHost, before this call; otherwise
            // CDN stays off and every CDN path is skipped.
            if (Constants.WS_URL == null || Constants.WS_URL.isEmpty()) {
                // 不启用 CDN
                VcsLogUtil.getInstance().meetLog("Constants.WS_URL is null or empty, do not enable CDN");
            } else {
                if (vcscdnEngine == null) {
                    vcscdnEngine = new VCSCDNEngine(mAudioType);
                }
                // init runs on every call, reusing the engine created the first time.
                vcscdnEngine.init(mActivity.getApplicationContext(), streamId);
            }
        }

        synchronized (this) {
            // The nickname is also published on VcsServer for other components.
            VcsServer.ROOM_NICKNAME = nick;
            Models.Account.Builder accountBuilder = Models.Account.newBuilder();
            accountBuilder.setId(id);
            // streamId must be a decimal integer; Integer.parseInt throws otherwise.
            accountBuilder.setStreamId(Integer.parseInt(streamId));
            accountBuilder.setName(name);
            accountBuilder.setNickname(nick);
            // Forced fields: net level 4, active audio and video, version 2 and the current
            // terminalType; role and streams are left unset until later updates.
            accountBuilder.setNetLevel(4);
            String portraitStr = port == null ? "" : port;
            accountBuilder.setPortrait(portraitStr);

            String relativePortraitStr = relativePortrait == null ? "" : relativePortrait;
            accountBuilder.setRelativePortrait(relativePortraitStr);

            accountBuilder.setTerminalType(Models.TerminalType.forNumber(terminalType));
            accountBuilder.setVideoState(Models.DeviceState.DS_Active);
            accountBuilder.setAudioState(Models.DeviceState.DS_Active);
            accountBuilder.setVersion(2);
            if (tag != null) {
                accountBuilder.setTag(tag);
            }
            if (extendInfo != null) {
                accountBuilder.setExtendInfo(extendInfo);
            }
            account = accountBuilder.build();
        }
    }

    /**
     * 设置本端用户信息
     *
     * @param builder 构造者
     */
    public void setAccount(Models.Account.Builder builder) {
        // 研讨会模式下初始化 CDN 引擎
        if (isWebinar){
            // Same CDN setup as the string form, keyed by the builder's stream id.
            if (Constants.WS_URL == null || Constants.WS_URL.isEmpty()) {
                // 不启用 CDN
                VcsLogUtil.getInstance().meetLog("Constants.WS_URL is null or empty, do not enable CDN");
            } else {
                if (vcscdnEngine == null) {
                    vcscdnEngine = new VCSCDNEngine(mAudioType);
                }
                vcscdnEngine.init(mActivity.getApplicationContext(),builder.getStreamId() + "");
            }
        }

        synchronized (this) {
            VcsServer.ROOM_NICKNAME = builder.getNickname();
            // Overrides whatever the builder carried for these fields, the same values the string
            // form sets.
            builder.setNetLevel(4);
            builder.setTerminalType(Models.TerminalType.forNumber(terminalType));
            builder.setVideoState(Models.DeviceState.DS_Active);
            builder.setAudioState(Models.DeviceState.DS_Active);
            builder.setVersion(2);
            account = builder.build();
        }
    }
    /**
     * 设置活动
     *
     * @param event 活动
     */
    public void setWebinarEvent(WebinarEvent event){
        // Ignored unless this is a webinar client whose engine already exists.
        if (isWebinar) {
            if (vcscdnEngine != null) {
                vcscdnEngine.setWebinarEvent(event);
            }
        }
    }

    /**
     * 设置account中的tag
     *
     * @param tag 用户标签
     */
    public void setAccountTag(String tag) {
        if (getAccount() != null) {
            // Goes through the private setAccount, so a role or nickname change would also be
            // recorded.
            Models.Account account = getAccount();
            account = account.toBuilder().setTag(tag).build();
            setAccount(account);
        }
    }

    /**
     * 更新账号信息，角色或昵称变化时记录变更
     *
     * @param newAccount 新的user信息的账号
     */
    private void setAccount(Models.Account newAccount) {
        synchronized (this) {
            // Compares numeric role values. A role or nickname change is recorded in MMKVUtil
            // before the account is replaced, which requires an account to be stored already.
            if (newAccount.hasRole() && newAccount.getRole().getNumber() != account.getRole().getNumber()) {
                MMKVUtil.getInstance().roleChange(getAccount().getRole().getNumber(), newAccount.getRole().getNumber());
            }
            if (newAccount.hasNickname() && !newAccount.getNickname().equals(account.getNickname())) {
                MMKVUtil.getInstance().nicknameChange(getAccount().getNickname(), newAccount.getNickname());
            }
            account = newAccount;
        }
    }

    public void enableECPA() {
        if (api != null) {
            api.VCS_setParams(VCS_EVENT_TYPE.ENCRYPT_TRANS, 0, 0, "ECPA");
        }
    }

    /**
     * 设置配置参数
     *
     * @param params 参数
     */
    public void setUnUploadStatus(String params) {
        if (api != null) {
            // Sends params as a VCS_SET_DEEPCONF configuration string, the same parameter that
            // setExtDeep uses.
            api.VCS_setParams(VCS_EVENT_TYPE.VCS_SET_DEEPCONF, 0, 0, params);
        }
    }

    /**
     * 设置播放pcm文件
     *
     * @param filePath 播放文件路径
     */
    public void setPlayPcmFile(String filePath) {
        if (api != null) {
            api.VCS_setParams(VCS_EVENT_TYPE.VCS_SET_PLAYTESTFILE,  0, 0, filePath);
        }
    }

    public void setSoft3A(boolean enable) {
        // Without api the flag is not stored either.
        if (api == null) {
            return;
        }
        enableSoft3A = enable;
        api.VCS_setParams(VCS_EVENT_TYPE.VCS_SET_USESOFTAUDIOPROC, enable ? 1 : 0, 0, "");
    }

    /**
     * 设置存储音频目录
     *
     * @param path 保存目录，为空时使用外部文件目录
     */
    public void setSaveAudioPath(String path) {
        if (api == null) {
            return;
        }
        // Falls back to the app's external files directory; if that is also unavailable, the
        // original null or empty value is passed on.
        if (path == null || path.isEmpty()) {
            File externalDir =mActivity.getExternalFilesDir(null);
            if (externalDir != null) {
                path = externalDir.getAbsolutePath();
            }
        }
        api.VCS_setParams(VCS_EVENT_TYPE.VCS_SET_SAVEPATH, 0, 0, path);
    }

    /**
     * 设置存储pcm音频
     */
    public void setSavePcmAudio() {
        if (api == null) {
            return;
        }
        api.VCS_setParams(VCS_EVENT_TYPE.VCS_SET_SAVERPCM, 0, 0, "");
        api.VCS_setParams(VCS_EVENT_TYPE.VCS_SET_SAVEAECPCM, 0, 0, "");
        api.VCS_setParams(VCS_EVENT_TYPE.VCS_SET_SAVEDENPCM, 0, 0, "");
        api.VCS_setParams(VCS_EVENT_TYPE.VCS_SET_SAVEPROPCM, 0, 0, "");
    }

    /**
     * 保存录音
     */
    public void setSaveRecvAudio() {
        if (api == null) {
            return;
        }
        api.VCS_setParams(VCS_EVENT_TYPE.VCS_SET_SAVERECVAUDIO, 0, 0, "");
        api.VCS_setParams(VCS_EVENT_TYPE.VCS_SET_SAVEDECPCM, 0, 0, "");
        api.VCS_setParams(VCS_EVENT_TYPE.VCS_SET_SAVEMIXPCM, 0, 0, "");
    }

    public void setExtDeep(int level1, int level2) {
        // Without api the levels are not stored either.
        if (api == null) {
            return;
        }
        deepLevel1 = level1;
        deepLevel2 = level2;
        // With the default levels this builds "<conf><extdeep>500,1200</extdeep></conf>".
        String xml = "" +
                "<conf>" +
                "<extdeep>" + deepLevel1 + "," + deepLevel2 + "</extdeep>" +
                "</conf>";
        api.VCS_setParams(VCS_EVENT_TYPE.VCS_SET_DEEPCONF, 0, 0, xml);
    }

    /**
     * 启动会议线程
     */
    private void StartMeetingThread() {
        // Starts the thread at most once per instance.
        if (mThread == null) {
            mThread = new MeetingThread(this);
            mThread.start();
        }
    }

    private void startCpuCollect() {
        // Called each second from MeetingThread. On the tenth call it starts profiling and
        // schedules message 10 at 300 ms, which stops the profiler and runs collectMetric, so a
        // snapshot is taken about every ten seconds.
        collectSecCount++;
        if (collectSecCount >= 10) {
            collectSecCount = 0;
            if (cpuProfiler == null) {
                cpuProfiler = new CpuProfiler();
            }
            cpuProfiler.start();
            // Removing a pending message 10 first keeps a single collection in flight.
            mHandler.removeMessages(10);
            mHandler.sendEmptyMessageDelayed(10, 300);
        }
    }

  /**
   * Builds one metrics snapshot from the last upload and receive reports, the CPU profiler and the
   * member maps, then stores it with MMKVUtil. It runs on mHandler's looper and needs room and
   * account to be set.
   */
  private void collectMetric() {
    VCSMetricItemModel model = new VCSMetricItemModel();
    model.setRoom_no(room.getNo());
    MetricInfo.NetWork net = new MetricInfo.NetWork();
    // calculateDownLoss also empties accountRecvBeanMap, so the loss covers only the reports since
    // the previous snapshot.
    String loss = calculateDownLoss();
    int bitrateUp = 0, lossUp = 0, delay = 0;
    if (uploadBean != null) {
      // Upload bitrate is the sum of the video and audio speeds in the upload report.
      bitrateUp = uploadBean.getSubSpeed() + uploadBean.getSubAudioSpeed();
      lossUp = uploadBean.getLoss_c();
      delay = uploadBean.getDelay();
    }
    net.bitrate_up = bitrateUp;
    int bitrateDown = 0;
    // Download bitrate sums total_speed over every link in the last receive report.
    if (recvInfoBean != null) {
      for (RecvInfoBean.RecvBean bean : recvInfoBean.getRecvinfo()) {
        bitrateDown += bean.getTotal_speed();
      }
    }
    net.bitrate_down = bitrateDown;
    net.lossrate_up = lossUp;
    net.lossrate_down = loss;
    net.delay = delay;
    model.setNetwork(net);
    // device
    MetricInfo.Device device = new MetricInfo.Device();
    StorageData storageData = new StorageData();
    device.mem_system = storageData.mem_system;
    device.mem_app = storageData.mem_app;
    if (cpuProfiler != null) {
      device.cpu_system = this.cpuProfiler.getCpuSystem();
      device.cpu_app = this.cpuProfiler.getCpuApp();
    }
    model.setDevice(device);
    // local audio
    MetricInfo.LocalAudio audio = new MetricInfo.LocalAudio();
    if (getAccount().getAudioState() == Models.DeviceState.DS_Active) {
      if (uploadBean != null) {
        audio.bitrate = "" + uploadBean.getSubAudioSpeed();
      }
      // 0 is reported as aac and any other value as opus.
      audio.codec = audioEncodeType == 0 ? "aac" : "opus";
      if (audioStatusBeans != null) {
        for (AudioStatusBean bean : audioStatusBeans) {
          // Takes the dB of the entry whose stream id is the local one.
          if (bean.getStreamId() == account.getStreamId()) {
            audio.db = "" + bean.getDb();
            break;
          }
        }
      }
    }
    model.setLocal_audio(audio);
    // local videos
    List<MetricInfo.LocalVideo> videos = new ArrayList<>();
    if (getAccount().getVideoState() == Models.DeviceState.DS_Active) {
      int rbr = uploadBean != null ? uploadBean.getSubSpeed() : 0;
      if (multiTrack) {
        MetricInfo.LocalVideo v1 = new MetricInfo.LocalVideo();
        // With two tracks the measured upload speed is split: the small stream is credited up to
        // 128, and the main stream gets the rest once the total reaches 256. For example, 900
        // gives 772 and 128, while 200 gives 200 and 128.
        v1.bitrate = rbr >= 256 ? rbr - 128 : rbr;
        v1.codec = "h264";
        v1.frame_rate = fps;
        v1.width = videoW;
        v1.height = videoH;
        // maskToTrack(2) is 1 and maskToTrack(1) is 0, the track numbers of the main and small
        // camera streams.
        v1.track = maskToTrack(2);
        MetricInfo.LocalVideo v2 = new MetricInfo.LocalVideo();
        v2.bitrate = rbr > 128 ? 128 : rbr;
        v2.codec = "h264";
        v2.frame_rate = smallFps;
        v2.width = smallVideoW;
        v2.height = smallVideoH;
        v2.track = maskToTrack(1);
        videos.add(v1);
        videos.add(v2);
      } else {
        MetricInfo.LocalVideo v = new MetricInfo.LocalVideo();
        v.bitrate = rbr;
        v.codec = "h264";
        v.frame_rate = fps;
        v.width = videoW;
        v.height = videoH;
        v.track = maskToTrack(2);
        videos.add(v);
      }
    }
    model.setLocal_videos(videos);
    // local share
    MetricInfo.LocalShare share = new MetricInfo.LocalShare();
    // Local share figures are filled only while screen recording is busy; otherwise an empty share
    // object is stored.
    if (isBusyRecording()) {
      if (uploadBean != null) {
        share.bitrate = "" + uploadBean.getSubSpeed();
      } else {
        share.bitrate = "" + 0;
      }
      share.codec = "h264";
      share.frame_rate = "" + recordFps;
      share.width = "" + recordWidth;
      share.height = "" + recordHeight;
      share.track = "" + maskToTrack(4);
    }
    model.setLocal_share(share);
    // remote share
    List<MetricInfo.RemoteShare> shares = new ArrayList<>();
    List<MetricInfo.RemoteVideo> videoList = new ArrayList<>();
    List<MetricInfo.RemoteAudio> audioList = new ArrayList<>();
    List<MetricInfo.NetLevel> levelList = new ArrayList<>();
    {
      // The local entry always comes first and carries the account's up level.
      MetricInfo.NetLevel localNetLevel = new MetricInfo.NetLevel();
      localNetLevel.uid = "local";
      localNetLevel.level = getAccount().getUpLevel();
      levelList.add(localNetLevel);
    }
    // Each receive link whose id is a known member adds that member's level, left at its default
    // when no level is recorded.
    synchronized (accountLevelList) {
      if (recvInfoBean != null) {
        for (RecvInfoBean.RecvBean bean : recvInfoBean.getRecvinfo()) {
          MetricInfo.NetLevel remoteLevel = new MetricInfo.NetLevel();
          int streamId = bean.getLinkid();
          Models.Account account = accountList.get(streamId);
          if (account != null) {
            remoteLevel.uid = account.getId();
            Integer level = accountLevelList.get(streamId);
            if (level != null) {
              remoteLevel.level = level;
            }
            levelList.add(remoteLevel);
          }
        }
      }
    }
    synchronized (accountList) {
      // Remote share figures are reported only when another member is sharing and this client is
      // not recording.
      if (!shareAccountSdkNo.isEmpty() && !isBusyRecording()) {
        Models.Account account = null;
        try {
          account = accountList.get(Integer.parseInt(shareAccountSdkNo));
        } catch (Exception e) {
          VcsLogUtil.getInstance().log("collectMetric error, e = " + e.getMessage());
        }
        if (account != null) {
          for (Models.Stream stream : account.getStreamsList()) {
            if (stream.getChannelType() == Models.ChannelType.CT_Screen) {
              MetricInfo.RemoteShare remoteShare = new MetricInfo.RemoteShare();
              remoteShare.uid = account.getId();
              // Any codec other than H264 is reported as h265.
              remoteShare.codec = stream.getCodec() == Models.Codec.Codec_H264 ? "h264" : "h265";
              remoteShare.width = shareWidth;
              remoteShare.height = shareHeight;
              if (recvInfoBean != null) {
                for (RecvInfoBean.RecvBean bean : recvInfoBean.getRecvinfo()) {
                  if (bean.getLinkid() == account.getStreamId()) {
                    // Video bitrate is the link's total speed minus its audio speed.
                    remoteShare.bitrate = bean.getTotal_speed() - bean.getAudio_speed();
                    break;
                  }
                }
              }
              // Frame rate comes from the benchmarkFPS measurements of received share frames.
              remoteShare.frame_rate = (int) getRecvSharingFps();
              int track = maskToTrack(stream.getId());
              remoteShare.track = track;
              shares.add(remoteShare);
              break;
            }
          }
        }
      }
      // remote video
      synchronized (pickList) {
        // For each picked member, every bit from 0 to 6 set in its saved mask yields one entry for
        // the default-channel stream whose id maps to that track. For example, mask 6 (bits 1 and
        // 2) can report streams 2 and 4; a member with no saved mask gets 0 and reports nothing.
        for (int streamId : pickList) {
          Models.Account account = accountList.get(streamId);
          if (account != null) {
            int trackMask = memberTrackMap.get(streamId);
            for (int track = 0; track < 7; track++) {
              if (hasTrack(trackMask, track)) {
                for (Models.Stream stream : account.getStreamsList()) {
                  if (stream.getChannelType() == Models.ChannelType.CT_Default && maskToTrack(stream.getId()) == track) {
                    MetricInfo.RemoteVideo remoteVideo = new MetricInfo.RemoteVideo();
                    remoteVideo.uid = account.getId();
                    remoteVideo.track = track;
                    remoteVideo.width = stream.getWidth();
                    remoteVideo.height = stream.getHeight();
                    if (recvInfoBean != null) {
                      for (RecvInfoBean.RecvBean bean : recvInfoBean.getRecvinfo()) {
                        if (bean.getLinkid() == account.getStreamId()) {
                          remoteVideo.bitrate = bean.getTotal_speed() - bean.getAudio_speed();
                          break;
                        }
                      }
                    }
                    remoteVideo.frame_rate = stream.getFps();
                    remoteVideo.codec = stream.getCodec() == Models.Codec.Codec_H264 ? "h264" : "h265";
                    videoList.add(remoteVideo);
                    break;
                  }
                }
              }
            }
          }
        }
      }
      // remote audio
      if (audioStatusBeans != null) {
        // A fresh AudioStatusBean is placed ahead of the reported ones; like every entry, it is
        // kept only when accountList has an account for its stream id.
        List<AudioStatusBean> list = new ArrayList<>();
        list.add(new AudioStatusBean());
        list.addAll(audioStatusBeans);
        for (AudioStatusBean bean : list) {
          MetricInfo.RemoteAudio audio1 = new MetricInfo.RemoteAudio();
          Models.Account account = accountList.get(bean.getStreamId());
          if (account != null) {
            audio1.uid = account.getId();
            audio1.db = bean.getDb();
            if (recvInfoBean != null) {
              for (RecvInfoBean.RecvBean ele : recvInfoBean.getRecvinfo()) {
                if (ele.getLinkid() == account.getStreamId()) {
                  audio1.bitrate = ele.getAudio_speed();
                  break;
                }
              }
            }
            audio1.codec = "";
            audioList.add(audio1);
          }
        }
      }
    }
    model.setRemote_shares(shares);
    model.setRemote_videos(videoList);
    model.setRemote_audios(audioList);
    model.setNet_level(levelList);
    MMKVUtil.getInstance().addMetric(model);
  }

  private void heartbeatAndInfo() {
    // Runs once a second from MeetingThread and requests the native upload and receive statistics
    // on every tick.
    sec++;
    if (api != null) {
      api.VCS_GetUploadStatus();
      api.VCS_GetRecvStatus();
    }
    // With the default gap of 30, the 30th tick sends one periodic heartbeat (only after
    // entering), resets sec, and resends the enter request if no enter reply has arrived.
    if (sec >= heartBeatGap) {
      if (entered) {
        heartbeatMsg(true);
      }
      sec = 0;
      if (!enteredFlag) {
        enterRoomMsg();
      }
    }
  }

  public void setAudioStatusCallback(AudioStatusCallback callback) {
    mAudioStatusCallback = callback;
  }

  public void setBadPerformanceCallback(BadPerformanceCallback callback) {
    this.badPerformanceCallback = callback;
  }

  /**
   * Needs room and account to be set. Stream entries and audio focus come first, then the native
   * room is created and joined; a failure there calls close() and returns before the thread and
   * the enter request start.
   */
  public void open() {
    // Rebuilds the camera stream entries from the current multiTrack and size settings.
    setMultiTrackAccountInfo();
    active = true;
    if (audioFocusManager != null) {
      int result = audioFocusManager.requestAudioFocus(mAudioType);
      VcsLogUtil.getInstance().log("AudioFocusManager   request audio focus result:" + result);
    }
    // Reads room without a null check, so setRoom must have run.
    VcsServer.ROOM_NO = room.getNo();
    if (api != null) {
      api.VCS_openVoiceExci(true);
      // Native audio reports: speech state is forwarded as parsed, and audio info also replaces
      // audioStatusBeans for the metrics. Empty payloads are ignored.
      api.VCS_SetAudioEventCallback((eventType, roomHandle, uid, data) -> {
        switch (eventType) {
          case VCS_EVENT_TYPE.RPT_SPEECH_STATE:
            // speech state
            if (data.isEmpty()) return;
            if (mAudioStatusCallback != null) mAudioStatusCallback.onSpeechStatus(JsonUtil.jsonToSpeechStatus(data));
            break;
          case VCS_EVENT_TYPE.RPT_AUDIOINF:
            // audio status list
            if (data.isEmpty()) return;
            List<AudioStatusBean> list = JsonUtil.jsonToCastAudioInfo(data).getAudioInfo();
            this.audioStatusBeans = list;
            if (mAudioStatusCallback != null) mAudioStatusCallback.onAudioStatus((ArrayList<AudioStatusBean>) list);
            break;
        }
      });
      // When the native side reports a new angle for a track, the stream whose id is 2^track gets
      // it. If the camera is sending or the screen is being recorded, a state heartbeat then tells
      // the server.
      api.setVideoOrientationInfo((streamId, cbAngle) -> {
        Models.Account.Builder builder = getAccount().toBuilder();
        boolean flag = false;
        for (Models.Stream.Builder streamBuilder : builder.getStreamsBuilderList()) {
          if (streamBuilder.getId() == trackToMask(streamId)) {
            if (streamBuilder.getAngle() != cbAngle) {
              streamBuilder.setAngle(cbAngle).build();
              flag = true;
            }
            break;
          }
        }
        if (flag) {
          angle = getDeviceRotation();
          setAccount(builder.build());
          if (getAccount().getVideoState() == Models.DeviceState.DS_Active || isBusyRecording())
            heartbeatMsg(false);
        }
      });
      // Runs before roomHandle is replaced below, so it still uses the earlier handle; 1 is the
      // value enableSendAudio uses for a non-active state.
      api.VCS_EnableSendAudio(roomHandle, getAccount().getStreamId(), 1);
      // The native room id comes from the stored Room's sdkNo, not from roomSdkNo.
      roomHandle = api.VCS_CreateRoom(streamAddress, streamPort, room.getSdkNo(), session);
      try {
        if (roomHandle >= 0) {
          // Negative results from create or join become exceptions, so one catch block closes
          // everything.
          if (api.VCS_JoniRoom(roomHandle, account.getStreamId()) < 0) {
            throw new Exception("连接流媒体失败");
          }
        } else {
          throw new Exception("创建流媒体句柄失败");
        }
        // Applies xBitrate again now that a valid handle exists.
        setXBitrate(xBitrate);
      } catch (Exception e) {
        close();
        return;
      }
    }
    setSpeakerOn(true);
    StartMeetingThread();
    openMMKVConfig();
    // First enter request; heartbeatAndInfo repeats it until a reply sets enteredFlag.
    enterRoomMsg();
    // Webinar clients open a room-wide peer keyed by roomSdkNo. Once it is created, audio routing
    // is reset to UN_KNOW when routing is managed here.
    if (isWebinar && vcscdnEngine != null) {
      vcscdnEngine.addPeerConnection(true, true, "" + roomSdkNo, "" + roomSdkNo, "", new WebRTCEvent() {
        @Override
        public void onError() {

        }

        @Override
        public void onCreateSuccess() {
          if (isUseAudioManager && audioRouterManager != null) {
            audioRouterManager.switchAudioRouter(AudioRouterManager.AudioOutputDeviceType.UN_KNOW);
          }
        }

        @Override
        public void onRender(String userId, int width, int height, int rotationAngle, byte[] rgbData, String bindIse, int textureColorFormat) {
        }

        @Override
        public void onRender(String id, int width, int height, byte[] y, byte[] u, byte[] v, String status) {

        }
      });
    }
  }

  private void openMMKVConfig() {
    MMKVUtil.getInstance().audioConfig(audioSampleRate, audioBitrate, audioEncodeType, agc, aec, enableSoft3A);
    // Two video configurations (small, then main) are reported with multiTrack and one otherwise;
    // the trailing numbers are passed as given.
    if (multiTrack) {
      MMKVUtil.getInstance().videoConfig(smallFps, smallBitRate, smallVideoW, smallVideoH, 0, 1, 1);
      MMKVUtil.getInstance().videoConfig(fps, curBitRate, videoW, videoH, 1, 0, 1);
    } else {
      MMKVUtil.getInstance().videoConfig(fps, curBitRate, videoW, videoH, 0, 0, 0);
    }
    MMKVUtil.getInstance().enter(sendAudio ? 1 : 0, sendVideo ? 1 : 0, speak, lineName);
  }

  public void setTerminalType(int terminalType) {
    this.terminalType = terminalType;
    // Needs an account already; rewrites its terminal type as well as the field used for future
    // accounts.
    setAccount(getAccount().toBuilder().setTerminalType(Models.TerminalType.forNumber(terminalType)).build());
  }

  private void releaseApi() {
    // Releases the camera, the screen recorder and the native state in that order before dropping
    // api; the trace is closed only when a remote trace server was opened.
    destroyFaceBeautyEnv();
    if (api != null) {
      api.VCS_CloseCamera();
      api.releaseScreenRecord();
      api.VCS_Cleanup();
      if (mTraceSever != null && !mTraceSever.isEmpty()) {
        api.VCS_closeTrace();
      }
      api = null;
    }
  }

    public void close() {
        // 释放焦点
        if (audioFocusManager != null) {
            // Audio focus is released before any media is torn down.
            audioFocusManager.releaseAudioFocus();
        }

        if (isWebinar) {
            if (vcscdnEngine != null) {
                vcscdnEngine.release();
                vcscdnEngine = null;
            }
        }

        if (cpuProfiler != null) {
            cpuProfiler.stop();
            cpuProfiler = null;
        }

        sdkLogCallback = null;
        streamStatusEvent = null;
        hasStreamFirstConnected = false;

        // Cancels pending delayed CDN picks and the metric timer.
        mHandler.removeCallbacksAndMessages(null);

        // Turns log upload back on, since a bitrate reduction may have turned it off.
        VCSLoggerManager.getInstance().enableUploadLogs(true);

        VcsServer.ROOM_NO = "";
        VcsServer.ROOM_NICKNAME = "";

        // Stops MeetingThread's loop and makes onPacket ignore further packets.
        active = false;
        // Screen recording is stopped while api still exists, because releaseApi below sets it to
        // null.
        if (this.isBusyRecording()) {
            this.stopScreenRecording();
        }

        // 关闭之前停止handler死循环机制
        if (handlerThread != null) {
            // handler exists whenever handlerThread does; queued events are dropped before the
            // thread quits.
            handler.removeCallbacksAndMessages(null);
            handlerThread.quit();
        }

        releaseApi();

        // 路由
        if (this.isUseAudioManager) {
            if (audioRouterManager != null) {
                audioRouterManager.release(true);
            }
        }

        // message接口
        if (!meetingServerId.isEmpty()) {
            MessageManager.getInstance().unSubscribeTopic(ctrlRecvTopic);
            MessageManager.getInstance().unSubscribeTopic(ctrlRecvRoomTopic);
            MessageManager.getInstance().setCtrlInfo("", "", "");
            MessageManager.getInstance().setCtrlCallback(null);
            MessageManager.getInstance().setMqttConnectStatusCallback(null);
            meetingServerId = "";
        }
        // 移除房间 log接口
        if (remoteLog != null) {
            remoteLog.stopRemoteLog();
            remoteLog = null;
            // Stream logs are uploaded only after the collector has stopped.
            VCSLoggerManager.getInstance().triggerStreamLogUpload();
        }

        // View and Activity references are dropped, so later UI-thread events are ignored.
        roomHandle = -1;
        this.mActivity = null;
        this.cameraPreview = null;
        this.cameraSurfaceView = null;
        this.cameraTextureView = null;

    }


    public void close(boolean isDoDestroy) {
        // Sends code 2011 with the current account to the pass-through listener before the full
        // close.
        if (isDoDestroy) {
            if (vcsPassThroughListener != null) {
                vcsPassThroughListener.onMsgEvent(2011, unicodeFormat(account));
            }
        }
        close();
    }

    private void enterRoomMsg() {

        // Clears enteredFlag, so heartbeatAndInfo keeps retrying until some enter reply arrives.
        // The full account and room are sent, so both must already be set.
        enteredFlag = false;

        // room & account
        RoomServer.EnterRoomRequest.Builder builder = RoomServer.EnterRoomRequest.newBuilder();
        builder.setAccount(getAccount());
        builder.setRoom(getRoom());
        builder.setToken(session);

        // build
        RoomServer.EnterRoomRequest data = builder.build();
        Packet pck = new Packet(Models.Command.CMD_Room_Enter, data.toByteArray());

        // then send
        sendPck(pck);
    }



    private void sendPck(Packet pck) {
        // Every enter or heartbeat send counts toward heartBeatErrorCount, and a RESULT_OK reply
        // to either resets it, so four sends without one set the local timeout code.
        MessageManager.getInstance().publishMessage(pck.toBytesArray(), ctrlSendTopic,null);
        if(pck.getCommand() == Models.Command.CMD_Room_Heartbeat || pck.getCommand() == Models.Command.CMD_Room_Enter) {
            heartBeatErrorCount++;
            checkHeartBeatError();
        }
    }

    private void sendChatPck(Packet pck,int chatPoolLevel) {
        // Chat is published through the pool-level overload and does not count toward heartbeat
        // errors.
        MessageManager.getInstance().publishMessage(pck.toBytesArray(), ctrlSendTopic, chatPoolLevel,null);

    }

    private void sendHeartBeatPck(Packet pck) {
        // Heartbeats use a dedicated publish call but count errors the same way as sendPck.
        MessageManager.getInstance().publishRoomHeartBeatMessage(pck.toBytesArray(),ctrlSendTopic,null);
        if(pck.getCommand() == Models.Command.CMD_Room_Heartbeat || pck.getCommand() == Models.Command.CMD_Room_Enter) {
            heartBeatErrorCount++;
            checkHeartBeatError();
        }
    }



    //房间用户退出房间发起的信息
    private void exitRoomMsg() {
        // account
        Models.Account account = this.getAccount();
        // Returns without sending when no account or no room is set.
        if (account == null) {
            return;
        }

        // room
        Models.Room room = this.getRoom();
        if (room == null) {
            return;
        }

        // do exit request
        RoomServer.ExitRoomRequest.Builder builder = RoomServer.ExitRoomRequest.newBuilder();
        builder.setAccountId(account.getId());
        builder.setRoomId(room.getId());
        builder.setToken(session);
        // Unlike the other requests here, exit also carries the VcsServer access token.
        builder.setAccessToken(VcsServer.getInstance().getToken());

        // build
        RoomServer.ExitRoomRequest data = builder.build();
        Packet pck = new Packet(Models.Command.CMD_Room_Exit, data.toByteArray());

        // then send
        sendPck(pck);

    }

    // room/conference server 的心跳消息
    private void heartbeatMsg(Boolean isHeartBeat) {
        // condition
        if (!this.entered) {
            // Heartbeats go out only after a successful enter or heartbeat reply.
            return;
        }

        // account & room & type
        Models.Account account = this.getAccount();
        Models.Room room = this.getRoom();

        // do heartbeat request
        RoomServer.HeartbeatRequest.Builder builder = RoomServer.HeartbeatRequest.newBuilder();
        builder.setAccount(account);
        builder.setRoomId(room.getId());
        builder.setToken(session);
        // heartbeatAndInfo passes true for the periodic beat; every state-change caller in this
        // class passes false.
        builder.setIsHeartbeat(isHeartBeat);

        // build
        RoomServer.HeartbeatRequest data = builder.build();
        Packet pck = new Packet(Models.Command.CMD_Room_Heartbeat, data.toByteArray());

        // then send
        sendHeartBeatPck(pck);

    }

    public void handUp(Models.HandUpStatus hus) {
        // Stores the new status locally, tells the pass-through listener with code 2003, and
        // pushes it with a state heartbeat, which sends nothing before entering.
        Models.Account updatedAccount = getAccount().toBuilder().setHus(hus).build();
        setAccount(updatedAccount);
        if (this.vcsPassThroughListener != null) {
            this.vcsPassThroughListener.onMsgEvent(2003, unicodeFormat(getAccount()));
        }
        heartbeatMsg(false);
    }

    public void hostHandleHandUp(String target, Models.HandUpStatus hus, boolean agree) {


        // build 普通 request
        RoomServer.HandUpRequest.Builder builder = RoomServer.HandUpRequest.newBuilder();
        builder.setAccountId(getAccount().getId());
        builder.setTargetId(target);
        builder.setHus(hus);
        // 0 means agreed and 1 means refused.
        builder.setResult(agree ? 0 : 1);
        builder.setRoomId(room.getId());
        builder.setToken(session);


        RoomServer.HandUpRequest req = builder.build();
        Packet pck = new Packet(Models.Command.CMD_Room_HandUp, req.toByteArray());

        // then send
        sendPck(pck);
    }


    public void hostHandleHandUp(String target, Models.HandUpStatus hus, int role, boolean agree) {


        // build 普通 request
        RoomServer.HandUpRequest.Builder builder = RoomServer.HandUpRequest.newBuilder();
        builder.setAccountId(getAccount().getId());
        builder.setTargetId(target);
        // Same request as the overload above, with the role to give the target.
        builder.setRole(role);
        builder.setHus(hus);
        builder.setResult(agree ? 0 : 1);
        builder.setRoomId(room.getId());
        builder.setToken(session);

        RoomServer.HandUpRequest req = builder.build();
        Packet pck = new Packet(Models.Command.CMD_Room_HandUp, req.toByteArray());

        // then send
        sendPck(pck);
    }

    public void hostRoomCtrl(Models.DeviceState ds, Models.DeviceState as, Models.WebinarState wcs, Models.WebinarState wss) {
        // Null arguments leave those room states out of the request.
        Models.Account account = this.getAccount();
        Models.Room room = this.getRoom();

        // build
        RoomServer.SetRoomStateRequest.Builder builder = RoomServer.SetRoomStateRequest.newBuilder();
        builder.setAccountId(account.getId());
        builder.setToken(session);
        builder.setRoomId(room.getId());
        if (ds != null) {
            builder.setVideoState(ds);
        }
        if (as != null) {
            builder.setAudioState(as);
        }
        if (wcs != null) {
            builder.setWebinarChat(wcs);
        }
        if (wss != null) {
            builder.setWebinarScreenShot(wss);
        }

        RoomServer.SetRoomStateRequest data = builder.build();
        Packet pck = new Packet(Models.Command.CMD_Room_SetRoomState, data.toByteArray());
        // then send
        sendPck(pck);
    }

    public void hostMemberCtrl(List<String> ts, Models.DeviceState ds, Models.DeviceState as, Models.DeviceState ws) {
        Models.Account account = this.getAccount();
        Models.Room room = this.getRoom();

        // targetIds
        if (ts == null) {
            return;
        }

        // build request
        RoomServer.SetMemberStateRequest.Builder builder = RoomServer.SetMemberStateRequest.newBuilder();
        builder.setAccountId(account.getId());
        builder.setToken(session);
        builder.setRoomId(room.getId());
        builder.addAllTargetids(ts);
        if (ds != null) {
            builder.setVideoState(ds);
        }
        if (as != null) {
            builder.setAudioState(as);
        }
        // The third state is sent as the members' chat state.
        if (ws != null) {
            builder.setChatState(ws);
        }

        RoomServer.SetMemberStateRequest data = builder.build();
        Packet pck = new Packet(Models.Command.CMD_Room_SetMemberState, data.toByteArray());
        // then send
        sendPck(pck);
    }

    public void setMemberNickname(String target, String nickname) {
        // Sends the request only; the local member map changes later through the resulting account
        // notify, if any.
        Models.Account account = this.getAccount();
        Models.Room room = this.getRoom();

        // build request
        RoomServer.SetMemberNameHostRequest.Builder builder = RoomServer.SetMemberNameHostRequest.newBuilder();
        builder.setAccountId(account.getId());
        builder.setToken(session);
        builder.setRoomId(room.getId());
        builder.setTargetId(target);
        builder.setTargetNickname(nickname);

        RoomServer.SetMemberNameHostRequest data = builder.build();
        Packet pck = new Packet(Models.Command.CMD_Room_SetMemberNameHost, data.toByteArray());
        // then send
        sendPck(pck);
    }

    public void hostKickOut(String target) {
        // Server-side kick-out, unlike streamKickOut, which removes the member at the media layer.
        Models.Account account = this.getAccount();
        Models.Room room = this.getRoom();

        // build request
        RoomServer.HostKickoutRequest.Builder builder = RoomServer.HostKickoutRequest.newBuilder();
        builder.setAccountId(account.getId());
        builder.setToken(session);
        builder.setRoomId(room.getId());
        builder.setTargetId(target);

        RoomServer.HostKickoutRequest data = builder.build();
        Packet pck = new Packet(Models.Command.CMD_Room_HostKickout, data.toByteArray());
        // then send
        sendPck(pck);
    }


    public boolean sendStreamChangedNotify(Models.Operation operation, Models.Stream stream) {

        // Updates the local account first and then tells the server. Add replaces an entry with
        // the same id, Update replaces only an existing one, and Remove deletes the first match;
        // the method always returns true.
        Models.Account.Builder builderAccount = getAccount().toBuilder();
        Models.Room room = this.getRoom();

        // Set when Add finds an existing id, so the stream replaces that entry instead of being
        // appended a second time.
        boolean removed = false;
        // 本地数据事先修改
        if (operation == Models.Operation.Operation_Add) {
            for (int i = 0; i < builderAccount.getStreamsList().size(); i++) {
                if (builderAccount.getStreamsList().get(i).getId() == stream.getId()) {
                    builderAccount.setStreams(i, stream);
                    removed = true;
                    break;
                }
            }
            if (!removed) {
                builderAccount.addStreams(stream);
            }
        } else if (operation == Models.Operation.Operation_Update) {
            for (int i = 0; i < builderAccount.getStreamsList().size(); i++) {
                if (builderAccount.getStreamsList().get(i).getId() == stream.getId()) {
                    builderAccount.setStreams(i, stream);
                    break;
                }
            }
        } else if (operation == Models.Operation.Operation_Remove) {
            for (int i = 0; i < builderAccount.getStreamsList().size(); i++) {
                if (builderAccount.getStreamsList().get(i).getId() == stream.getId()) {
                    builderAccount.removeStreams(i);
                    break;
                }
            }
        }
        this.setAccount(builderAccount.build());

        // build request
        RoomServer.StreamChangedRequest.Builder builder = RoomServer.StreamChangedRequest.newBuilder();
        builder.setAccountId(builderAccount.getId());
        builder.setToken(session);
        builder.setRoomId(room.getId());
        builder.setOperation(operation);
        builder.setStream(stream);

        RoomServer.StreamChangedRequest data = builder.build();
        Packet pck = new Packet(Models.Command.CMD_Room_StreamChanged, data.toByteArray());

        // then send
        sendPck(pck);

        return true;
    }


    public void sendRoomMemberExtendWithTargetId(String targetId, String extendInfo) {

        Models.Account account = getAccount();
        Models.Room room = getRoom();

        // Host request that writes the target member's extend info.
        RoomServer.SetMemberExtendInfoHostRequest.Builder builder = RoomServer.SetMemberExtendInfoHostRequest.newBuilder();

        builder.setRoomId(room.getId());
        builder.setAccountId(account.getId());
        builder.setToken(session);
        builder.setTargetId(targetId);
        builder.setExtendInfo(extendInfo);

        Packet pck = new Packet(Models.Command.CMD_Room_SetMemberExtendInfoHost, builder.build().toByteArray());

        sendPck(pck);

    }

    public void sendCustomMsg(String targetId, String msg) {
        Models.Account account = this.getAccount();
        Models.Room room = this.getRoom();

        // Unlike most requests, no session token is set; a null target leaves the target field
        // out.
        RoomServer.PassthroughRequest.Builder builder = RoomServer.PassthroughRequest.newBuilder();
        builder.setAccountId(account.getId());
        builder.setRoomId(room.getId());


        builder.setMessage(msg);
        if (targetId != null) {
            builder.setTargetId(targetId);
        }


        RoomServer.PassthroughRequest data = builder.build();
        Packet pck = new Packet(Models.Command.CMD_Room_Passthrough, data.toByteArray());

        sendPck(pck);
    }

    public void sendChatMsg(String targetId, String msg, Models.MessageType type, int chatPoolLevel) {

        Models.Account account = this.getAccount();
        Models.Room room = this.getRoom();

        // The local nickname and portrait travel with each message; a null target leaves the
        // target field out.
        RoomServer.ChatRequest.Builder builder = RoomServer.ChatRequest.newBuilder();
        builder.setAccountId(account.getId());
        builder.setAccountName(account.getNickname());
        builder.setAccountPortrait(account.getPortrait());
        builder.setToken(session);
        builder.setType(type);
        builder.setRoomId(room.getId());

        builder.setMessage(msg);
        if (targetId != null) {
            builder.setTargetId(targetId);
        }


        RoomServer.ChatRequest data = builder.build();
        Packet pck = new Packet(Models.Command.CMD_Room_Chat, data.toByteArray());

        sendChatPck(pck,chatPoolLevel);
    }

    public void startToShare(Models.SharingType type, String url) {
        Models.Account account = this.getAccount();
        Models.Room room = this.getRoom();

        // Only the sharing type and an optional picture URL are sent; the desktop form below also
        // fixes the stream id.
        RoomServer.StartToShareRequest.Builder builder = RoomServer.StartToShareRequest.newBuilder();
        builder.setAccountId(account.getId());
        builder.setRoomId(room.getId());
        builder.setToken(session);
        builder.setSharingType(type);
        if (url != null) {
            builder.setSharingPicUrl(url);
        }

        RoomServer.StartToShareRequest data = builder.build();
        Packet pck = new Packet(Models.Command.CMD_Room_StartToShare, data.toByteArray());

        // then send
        sendPck(pck);
    }

    public void startToShare(Models.SharingType type, String absoluteUrl, String relativeUrl) {
        Models.Account account = this.getAccount();
        Models.Room room = this.getRoom();

        // Either URL may be null and is then left out.
        RoomServer.StartToShareRequest.Builder builder = RoomServer.StartToShareRequest.newBuilder();
        builder.setAccountId(account.getId());
        builder.setRoomId(room.getId());
        builder.setToken(session);
        builder.setSharingType(type);
        if (absoluteUrl != null) {
            builder.setSharingPicUrl(absoluteUrl);
        }
        if (relativeUrl != null) {
            builder.setSharingRelativePicUrl(relativeUrl);
        }

        RoomServer.StartToShareRequest data = builder.build();
        Packet pck = new Packet(Models.Command.CMD_Room_StartToShare, data.toByteArray());

        // then send
        sendPck(pck);
    }

    /**
     * @param b false 不开启水印   true 开启水印
     */
    public void enableWatermark(boolean b) {
        this.enableWatermark = b;

        // Sent whatever the previous watermark state was.
        RoomServer.SetWaterMark.Builder builder = RoomServer.SetWaterMark.newBuilder();
        builder.setAccountId(getAccount().getId());
        builder.setRoomId(getRoom().getId());
        builder.setToken(session);
        builder.setWatermark(b);

        RoomServer.SetWaterMark data = builder.build();
        Packet pck = new Packet(Models.Command.CMD_Room_SetWaterMark, data.toByteArray());
        // then send
        sendPck(pck);
    }

    /**
     * Desktop sharing always announces stream 4 and switches the local MCU default track to 4.
     * setMCUTrack does not store 4 in mMcuMask, so stopToShare can restore the earlier value.
     */
    private void startToShare() {
        Models.Account account = this.getAccount();
        Models.Room room = this.getRoom();

        RoomServer.StartToShareRequest.Builder builder = RoomServer.StartToShareRequest.newBuilder();
        builder.setAccountId(account.getId());
        builder.setRoomId(room.getId());
        builder.setToken(session);
        builder.setSharingType(Models.SharingType.ST_Desktop);

        // 桌面共享的流id固定为4
        String streamId = "4";
        builder.setSharingStreamId(streamId);

        // 本端修改为4
        setMCUTrack(Integer.parseInt(streamId));

        RoomServer.StartToShareRequest data = builder.build();
        Packet pck = new Packet(Models.Command.CMD_Room_StartToShare, data.toByteArray());

        // then send
        sendPck(pck);
    }

    public void stopToShare() {
        // Restores the MCU track to mMcuMask before the stop request is published.
        Models.Account account = this.getAccount();
        Models.Room room = this.getRoom();

        RoomServer.StopSharingRequest.Builder builder = RoomServer.StopSharingRequest.newBuilder();
        builder.setAccountId(account.getId());
        builder.setRoomId(room.getId());
        builder.setToken(session);

        // 停止分享，同时恢复等距
        setMCUTrack(mMcuMask);

        RoomServer.StopSharingRequest data = builder.build();
        Packet pck = new Packet(Models.Command.CMD_Room_StopSharing, data.toByteArray());

        // then send
        sendPck(pck);
    }

    public void changeHost(String targetId) {
        // account & room
        Models.Account account = this.getAccount();
        Models.Room room = this.getRoom();

        // Hands the host role from the local account to targetId.
        RoomServer.SetRoomMoveHostRequest.Builder builder = RoomServer.SetRoomMoveHostRequest.newBuilder();
        builder.setRoomId(room.getId());
        builder.setSourceId(account.getId());
        builder.setTargetId(targetId);
        builder.setToken(session);

        RoomServer.SetRoomMoveHostRequest req = builder.build();
        Packet pck = new Packet(Models.Command.CMD_Room_SetRoomMoveHost, req.toByteArray());

        sendPck(pck);
    }

    public void setUnionHost(String targetId, boolean state) {
        // account & room
        Models.Account account = this.getAccount();
        Models.Room room = this.getRoom();

        // build request
        RoomServer.SetRoomUnionHostRequest.Builder builder = RoomServer.SetRoomUnionHostRequest.newBuilder();
        // state true grants and false withdraws union-host rights for targetId.
        builder.setRoomId(room.getId());
        builder.setSourceId(account.getId());
        builder.setTargetId(targetId);
        builder.setState(state);
        builder.setToken(session);

        RoomServer.SetRoomUnionHostRequest req = builder.build();
        Packet pck = new Packet(Models.Command.CMD_Room_SetRoomUnionHost, req.toByteArray());

        sendPck(pck);
    }

    public void setRoomRelieveState(Models.RelieveAstate state) {
        Models.Room room = this.getRoom();

        // Sends the room's relieve state on behalf of the local account.
        RoomServer.SetRoomRelieveAstateRequest.Builder builder = RoomServer.SetRoomRelieveAstateRequest.newBuilder();
        builder.setRoomId(room.getId());
        builder.setAccountId(this.getAccount().getId());
        builder.setRelieveAstate(state);
        builder.setToken(session);

        RoomServer.SetRoomRelieveAstateRequest req = builder.build();
        Packet pck = new Packet(Models.Command.CMD_Room_SetRelieveAstate, req.toByteArray());

        sendPck(pck);

    }

    public void reconnect() {
        // 清理部分标识
        pickList.clear();
        memberTrackMap.clear();
        memberCDNTrackMap.clear();
        memberAudioCDNTrackList.clear();

        accountList.clear();
        accountLabelList.clear();

        enterRoomMsg();
    }

    /**
     * 向服务器回收主持人权限
     *
     * @param id
     *            成员id
     */
    public void recycleHost(String id) {
        // A null id leaves the target out of the request.
        Models.Room room = this.getRoom();

        RoomServer.SetRoomRecoveryHostRequest.Builder builder = RoomServer.SetRoomRecoveryHostRequest.newBuilder();
        builder.setRoomId(room.getId());
        builder.setAccountId(this.getAccount().getId());
        if (id != null) {
            builder.setTargetId(id);
        }
        builder.setToken(session);

        RoomServer.SetRoomRecoveryHostRequest req = builder.build();
        Packet packet = new Packet(Models.Command.CMD_Room_SetRoomRecoveryHost, req.toByteArray());

        sendPck(packet);
    }

    public void setDownstreamLevelEvent(DownstreamLevelImpl downstreamLevelEvent) {
        // Receives the average receive lrd on every computation and the level only when it
        // changes.
        downstreamLevel = downstreamLevelEvent;
    }

    public void setScreenEnStatusInfo(MyScreenStatus screenEnStatusInfo) {
        myScreenStatus = screenEnStatusInfo;
    }

    public void setDownStreamCallbackGap(int downStreamCallbackGap) {
        this.downStreamCallbackGap = downStreamCallbackGap;
    }

    /**
     * Native room events arrive here; listener calls go through runableEvent, or runableUIEvent
     * where noted. param2 is the member sdkNo for the per-member events.
     */
    @Override
    public void VCS_RoomeVent_Callback(int event, int param1, int param2, String strJson) {

        VcsLogUtil.getInstance().meetLog("RoomeVent:::event:"+event+"   lParam:"+param1+"   wParam:"+param2+"   ptr:"+strJson);

        switch (event) {
            case VCS_EVENT_TYPE.ANYLIVE_EVENT_RCV_NETREPT:
                // The payload is '|'-separated and its first field is the level for member param2,
                // so "3|..." stores 3; a non-numeric first field is only printed.
                String[] parts = strJson.split("\\|");
                int level;
                try {
                    level = Integer.parseInt(parts[0]);
                    accountLevelList.put(param2, level);
                    int finalLevel = level;
                    runableEvent(() -> {
                        if (roomEvent != null)
                            roomEvent.onRecvStatus(finalLevel, param2);
                    });
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case VCS_EVENT_TYPE.VCS_XBITRATE:
                switch (param1) {
                    // -3 is handled like a quarter-bitrate step. Reduced rates also pause log
                    // uploads, and recovery resumes them; with bitRate 900, curBitRate becomes 225
                    // or 450.
                    case -3:
                    case VCS_EVENT_TYPE.VCS_BITRATE_QUARTER_BITRATE:
                        VCSLoggerManager.getInstance().enableUploadLogs(false);
                        curBitRate = bitRate / 4;
                        break;
                    case VCS_EVENT_TYPE.VCS_BITRATE_HALF_BITRATE:
                        VCSLoggerManager.getInstance().enableUploadLogs(false);
                        curBitRate = bitRate / 2;
                        break;
                    case VCS_EVENT_TYPE.VCS_BITRATE_RECOVERED:
                        VCSLoggerManager.getInstance().enableUploadLogs(true);
                        curBitRate = bitRate;
                        break;
                }
                runableEvent(() -> {
                    if (roomEvent != null)
                        roomEvent.onXBitrate(param1, param2);
                });
                // Every value except 1000 becomes the account's up level.
                if (param1 != 1000) {
                    setAccount(getAccount().toBuilder()
                            .setUpLevel(param1)
                            .build());
                }
                break;
            case VCS_EVENT_TYPE.VCS_USER_JOIN_IN: // 与会者进来
                // A member gets a default media state only the first time; an existing state
                // survives a rejoin.
                if (!mediaStatusBeans.containsKey(param2)) mediaStatusBeans.put(param2, new MediaStatusBean());
                // With noPickAudio 1, only members already in pickList are re-enabled with audio
                // and video. Otherwise a known member gets its saved state filtered by the global
                // mute and video-off flags, and an unknown member gets the global flags.
                if (noPickAudio == 1) {
                    if (pickList.contains(param2)) {
                        enableRecv(param2, true, true);
                    }
                } else {
                    if (accountList.containsKey(param2)) {
                        MediaStatusBean mediaStatusBean = mediaStatusBeans.get(param2);
                        if (mediaStatusBean != null) {
                            enableRecv(param2, mediaStatusBean.isVideo() && !isCloseVideo, mediaStatusBean.isAudio() && !isMute);
                        } else {
                            enableRecv(param2, !isCloseVideo, !isMute);
                        }
                    } else {
                        enableRecv(param2, !isCloseVideo, !isMute);
                    }
                }
                // A saved track is pushed once per stay; VCS_USER_EVENT_OUT clears the marker so a
                // member who re-enters gets it again.
                if (memberTrackMap.get(param2, -1) != -1 && memberPushInitMap.get(param2, -1) == -1) {
                    memberPushInitMap.put(param2, 1);
                    setStreamTrack(param2, memberTrackMap.get(param2));
                }
                break;
            case VCS_EVENT_TYPE.VCS_USER_EVENT_OUT: // 与会者离开
                memberPushInitMap.delete(param2);
                break;
            case VCS_EVENT_TYPE.VCS_EVENT_PROBE_INFO: // 测速后
                runableEvent(() -> {
                    if (roomEvent != null)
                        roomEvent.onTestSpeed(strJson);
                });
                runableUIEvent(() -> {
                    if (mProbeInfoListener != null)
                        mProbeInfoListener.info(strJson);
                });
                break;
            case 11:
                if (badPerformanceCallback != null)
                    badPerformanceCallback.onBadPerformance();
                break;
            case VCS_EVENT_TYPE.VCS_CONNECT_EVENT: // 推流连接状态
                // VCS_CONNECTED is the first connection and VCS_RE_CONNECTED repeats the picker and
                // track setup; keep their picker steps in step with each other.
                if (param1 == VCS_EVENT_TYPE.VCS_CONNECTED) { // 第一次连接上
                    hasStreamFirstConnected = true;
                    connect = true;
                    if (streamStatusEvent != null) streamStatusEvent.onStreamConnected(true);
                    Models.Account myAc = getAccount();
                    // Video sending follows the account: 0 (send) when video is active or screen
                    // recording is busy, otherwise 1, and the camera preview and capture are
                    // stopped whenever video is not active.
                    if (myAc != null) {
                        if (myAc.getVideoState() == Models.DeviceState.DS_Active)
                            api.VCS_EnableSendVideo(roomHandle, myAc.getStreamId(), 0);
                        else {
                            if (isBusyRecording())
                                api.VCS_EnableSendVideo(roomHandle, myAc.getStreamId(), 0);
                            else
                                api.VCS_EnableSendVideo(roomHandle, myAc.getStreamId(), 1);
                            stopCameraPreview();
                            stopCapture();
                        }
                    }
                    // noPickAudio, the MCU track and a room-wide audio/video picker (sdkNo 0) are
                    // applied first; then every picked member is re-picked and given its saved
                    // track.
                    api.VCS_No_Pick_Audio(noPickAudio);
                    updateMCUTrack();
                    api.VCS_set_picker(StreamPicker.PICKER_AUDIO_VIDEO.ordinal(), 0);
                    VcsLogUtil.getInstance().meetLog("setPicker:::sdkNo:" + 0 + "   streamPicker:" + StreamPicker.PICKER_AUDIO_VIDEO);
                    synchronized (pickList) {
                        for (Integer item : pickList) {
                            pickMember(item, true);
                            if (memberTrackMap.get(item, -1) != -1) {
                                setStreamTrack(item, memberTrackMap.get(item));
                            }
                        }
                    }
                } else if (param1 == VCS_EVENT_TYPE.VCS_RE_CONNECTED) {
                    // Same picker and track replay as the first connect, without touching the send
                    // state.
                    api.VCS_No_Pick_Audio(noPickAudio);
                    updateMCUTrack();
                    api.VCS_set_picker(StreamPicker.PICKER_AUDIO_VIDEO.ordinal(), 0);
                    VcsLogUtil.getInstance().meetLog("setPicker:::sdkNo:" + 0 + "   streamPicker:" + StreamPicker.PICKER_AUDIO_VIDEO);
                    synchronized (pickList) {
                        for (Integer item : pickList) {
                            pickMember(item, true);
                            if (memberTrackMap.get(item, -1) != -1) {
                                setStreamTrack(item, memberTrackMap.get(item));
                            }
                        }
                    }
                }
                break;
            case VCS_EVENT_TYPE.VCS_STATIST_SEND: // 上行信息
                uploadBean = JsonUtil.jsonToCastUploadInfo(strJson);
                // After exactly ten bad reports, a non-negative delay while the account still
                // holds a negative one resends the enter request and restarts the heartbeat
                // counter.
                if (statusErrorCount == 10 && getAccount().getDelay() < 0 && uploadBean.getDelay() >= 0) {
                    sec = 0;
                    enterRoomMsg();
                }
                // Each report refreshes the account's net level, upstream loss, upstream rate and
                // delay.
                setAccount(getAccount()
                        .toBuilder()
                        .setNetLevel(calculateUtil.calcNetLevel(uploadBean))
                        .setUpLost(uploadBean.getLoss_r())
                        .setUpRate(uploadBean.getSubSpeed())
                        .setDelay(uploadBean.getDelay())
                        .build());
                // Status -1 or -2, or a delay of 0 or less, counts as bad. At each multiple of 120
                // bad reports, with roomEvent set, onEnterCode becomes RESULT_VtduTimeout.
                if (uploadBean.getStatus() == -2 || uploadBean.getStatus() == -1 || uploadBean.getDelay() <= 0) {
                    if (++statusErrorCount % 120 == 0 && roomEvent != null && onEnterCode != Models.Result.RESULT_VtduTimeout.getNumber())
                        onEnterCode = Models.Result.RESULT_VtduTimeout.getNumber();
                } else statusErrorCount = 0;
                // Before any connect, the fifth bad report signals a failed connect. After a
                // connect, the first bad report signals a disconnect and the next good one a
                // reconnect.
                if (streamStatusEvent != null) {
                    if (statusErrorCount > 0) {
                        if (!hasStreamFirstConnected && statusErrorCount == 5)
                            streamStatusEvent.onStreamConnected(false);
                        else if (hasStreamFirstConnected && connect) {
                            connect = false;
                            streamStatusEvent.onStreamDisconnect();
                        }
                    } else if (hasStreamFirstConnected && !connect) {
                        connect = true;
                        streamStatusEvent.onStreamReconnected();
                    }
                }
                // When the rotation changed since the last report, a new SEI angle is sent. Front
                // camera: 0→270, 90→0, 180→90, 270→180; back camera: 0→90, 90→0, 180→270, 270→180.
                int currentRotation = getDeviceRotation();
                if (angle != currentRotation && api != null) {
                    if (isFront) {
                        switch (currentRotation) {
                            case 0:
                                api.VCS_Update_SEI(270);
                                break;
                            case 90:
                                api.VCS_Update_SEI(0);
                                break;
                            case 180:
                                api.VCS_Update_SEI(90);
                                break;
                            case 270:
                                api.VCS_Update_SEI(180);
                                break;
                        }
                    } else {
                        switch (currentRotation) {
                            case 0:
                                api.VCS_Update_SEI(90);
                                break;
                            case 90:
                                api.VCS_Update_SEI(0);
                                break;
                            case 180:
                                api.VCS_Update_SEI(270);
                                break;
                            case 270:
                                api.VCS_Update_SEI(180);
                                break;
                        }
                    }
                }
                // Stored even without api, so the next report compares against the latest
                // rotation.
                angle = currentRotation;
                runableEvent(() -> {
                    if (roomEvent != null)
                        roomEvent.onSendInfo(strJson);
                });
                break;
            case VCS_EVENT_TYPE.VCS_STATIST_RECV:
                // Receive reports are parsed on the UI thread, whatever attachUIThread says, and
                // only while roomEvent is set.
                runableUIEvent(() -> {
                    if (roomEvent != null)
                        recvInfo(strJson);
                });
                break;
        }
    }

    private void recvInfo(String strJson) { // 解析下行信息并按间隔回调
        // Runs once per receive report: stores it for the metrics, appends its links for the loss
        // calculation, and throttles two callbacks by report count.
        timeSum3++;
        recvInfoBean = JsonUtil.jsonToCastRecvInfo(strJson);
        addRecvBeans2Map(recvInfoBean.getRecvinfo());
        // With recvCallbackGap 3000, onRecvInfo fires on every third report.
        if (timeSum3 * 1000 >= recvCallbackGap) {
            if (roomEvent != null) {
                roomEvent.onRecvInfo(strJson);
            }
            timeSum3 = 0;
        }
        timeSum4++;
        if (timeSum4 >= downStreamCallbackGap) {
            timeSum4 = 0;
            List<RecvInfoBean.RecvBean> networkLevels = recvInfoBean != null ? recvInfoBean.getRecvinfo() : new ArrayList<>();
            float netLevelsSum = 0;
            for (RecvInfoBean.RecvBean bean : networkLevels) {
                netLevelsSum += bean.getLrd();
            }
            int recvLevel = 0;
            if (networkLevels.isEmpty()) {
                if (downstreamLevel != null) {
                    downstreamLevel.onAverageLrd(0);
                }
            } else {
                // The average lrd across links is mapped by calculateUtil.cal; with no links, the
                // average reported is 0 and the level stays 0.
                recvLevel = calculateUtil.cal(netLevelsSum / networkLevels.size());
                if (downstreamLevel != null) {
                    downstreamLevel.onAverageLrd(netLevelsSum / networkLevels.size());
                }
            }
            // A level of -1 is never reported; other levels are reported only when they change.
            if (recvLevel != -1 && recvLevel != downNetLevel) {
                downNetLevel = recvLevel;
                if (downstreamLevel != null) {
                    downstreamLevel.onDownstreamLevel(recvLevel);
                    VcsLogUtil.getInstance().meetLog("onDownstreamLevel:" + downNetLevel);
                }
            }
        }
    }

    public void setProbeInfoListener(ProbeInfoImpl listener) {
        mProbeInfoListener = listener;
    }

    public void setNoPickAudio(boolean noPickAudio) { // true:订阅画面; false:订阅音视频
        // Used at the next connect, when VCS_No_Pick_Audio is sent, and immediately by the join,
        // enter and cleanPicker decisions.
        this.noPickAudio = noPickAudio ? 1 : 0;
    }

    public int trackToMask(int track) {
        // Track n maps to mask 2^n, so track 2 gives 4.
        return (int) Math.pow(2, track);
    }

    public int maskToTrack(int mask) {
        // Inverse of trackToMask through a base-2 logarithm, so mask 4 gives 2.
        return (int) (Math.log(mask) / Math.log(2));
    }

    private boolean isSMSpecialDevices() {
        // True for one specific device model and brand; used to drop the first share frames on
        // that device.
        return Build.MODEL.contains("SM-A716") && Build.BRAND.equals("samsung");
    }

    @Override
    public void VCS_ClientFrame_Callback(byte[] yBuf, byte[] uBuf, byte[] vBuf, int width, int height, int format, int sdkNo, int track, int label, int stamp) {
        // Frames are discarded outright while no room listener is set.
        if (roomEvent == null) return;
        // Native tracks arrive as numbers and are reported to listeners as masks, so track 1
        // becomes 2.
        final int trackMask = trackToMask(track);
        // Frames from the sharing member also feed the share size and the fps measurement.
        if (!shareAccountSdkNo.isEmpty() && shareAccountSdkNo.equals(sdkNo + "")) {
            shareWidth = width;
            shareHeight = height;
            benchmarkFPS();
            Models.Account account = accountList.get(sdkNo);
            if (account != null) { // 会议内
                // On that device the first seven share frames (counter 0 to 6) are dropped: only
                // from an iOS sharer when the sharer is a known member, and from any sharer
                // otherwise.
                if (smScreenFrameCt <= 6 && isSMSpecialDevices() && account.getTerminalType() == Models.TerminalType.Terminal_Ios) {
                    smScreenFrameCt++;
                    return;
                }
            } else { // 不在会议内
                if (smScreenFrameCt <= 6 && isSMSpecialDevices()) {
                    smScreenFrameCt++;
                    return;
                }
            }
        }
        MediaStatusBean mediaStatusBean = mediaStatusBeans.get(sdkNo);
        if (mediaStatusBean != null) {
            // With no one sharing, frames from a member whose saved state has video off are
            // dropped, and so are frames whose mask equals the room's sharing stream id.
            if (!mediaStatusBean.isVideo() && shareAccountSdkNo.isEmpty()) return;
            if (shareAccountSdkNo.isEmpty() && room.getSharingStreamId().equals(trackMask + "")) {
                return;
            }
        }
        roomEvent.onFrame(yBuf, uBuf, vBuf, width, height, format, sdkNo, trackMask, label, stamp);
    }

    public double getRecvSharingFps() {
        // Recomputes the rate from the frames counted since the last batch once at least a second
        // has passed; 8 frames over 2 s gives 4. Values between 0.8 and 1 are rounded to 1.
        long duration = System.nanoTime() - mLastOneHundredFrameTimeStamp;
        if (duration >= 1000000000L)
            shareFps = (1000000000.00d * mCurrentFrameCnt / duration);
        if (shareFps < 1 && shareFps > 0.8)// 接近1帧时按1帧处理
            shareFps = 1;
        return shareFps;
    }

    private void benchmarkFPS() {
        // On every tenth frame the elapsed time becomes a rate, so 10 frames in 0.5 s gives 20,
        // and the batch restarts.
        mCurrentFrameCnt++;
        if (mCurrentFrameCnt == mMaxFrameCnt) {
            mCurrentFrameCnt = 0;
            long duration = System.nanoTime() - mLastOneHundredFrameTimeStamp;
            shareFps = (1000000000.00d * mMaxFrameCnt / duration);
            mLastOneHundredFrameTimeStamp = System.nanoTime();
        }
    }

    public void setProbe(int probe, int a1, int a2, int a3) {
        if (api != null) api.VCS_Probe(probe, a1, a2, a3);
    }

    public void setAudioEncodeType(int audioEncodeType) {
        if (api != null) {
            this.audioEncodeType = audioEncodeType;
            api.VCS_setAudioEncodeType(audioEncodeType);
        }
    }

    public void setDebugLog(String debugLog) {
        if (api != null) api.VCS_setDebugLog(debugLog);
    }

    public void saveDebugStream() { // 保存调试流
        // Needs mActivity; when the external files directory is unavailable nothing is saved.
        File f = mActivity.getExternalFilesDir(null);
        if (f != null && api != null)
            api.VCS_setSaveFrameForTest(1, f.getAbsolutePath());
    }

    public void setSpeakerOn(boolean is) {
        // speak is stored only with api. In webinar mode the engine's speaker and the first remote
        // audio track of the room peer follow the same flag.
        if (api != null) {
            this.speak = is ? 1 : 0;
            api.VCS_setSpeakerOn(is);
        }
        if (isWebinar && vcscdnEngine != null) {
            vcscdnEngine.setSpeaker(is);
            Peer peer = vcscdnEngine.getPeerConnection(roomSdkNo + "");
            if (peer != null && peer.remoteStream != null && peer.remoteStream.audioTracks.size() > 0)
                peer.remoteStream.audioTracks.get(0).setEnabled(is);
        }
    }


    /**
     * 设备开关
     */
    public boolean enableSendVideo(Models.DeviceState state) {
        boolean ret = true;
        Models.Account acc = getAccount();
        synchronized (this) {
            if (acc == null) {
                VcsLogUtil.getInstance().meetLog("account is null------");
                return false;
            }
        }
        // Code 2001 goes out only on a real state change and carries the account as it was before.
        if ((vcsPassThroughListener != null)&&(state!=acc.getVideoState())){
            vcsPassThroughListener.onMsgEvent(2001, unicodeFormat(acc));
        }
        int openCamera = state == Models.DeviceState.DS_Active ? 1 : 0;
        sendVideo = openCamera == 1;

        // Reopening uses the last target passed to openCamera, preferring the texture view, then
        // the surface view, then no view; a registered cameraPreview is passed along.
        if (openCamera==1){
            if (cameraPreview!=null){
                if (cameraTextureView!=null){
                    openCamera(cameraTextureView,cameraPreview);
                } else if (cameraSurfaceView!=null){
                    openCamera(cameraSurfaceView,cameraPreview);

                } else {
                    openCamera(null,cameraPreview);
                }
            }else{
                if (cameraTextureView!=null){
                    openCamera(cameraTextureView);
                } else if (cameraSurfaceView!=null){
                    openCamera(cameraSurfaceView);
                } else {
                    openCamera(null);
                }
            }
        }else{
            // Preview and capture stop before the camera itself closes.
            stopCameraPreview();
            stopCapture();
            closeCamera();
        }

        // Native send flag: active sends 0 (openCamera ^ 1); inactive sends 0 while screen
        // recording still needs video, else 1. A null api or a negative result makes ret false.
        if (api == null || (state == Models.DeviceState.DS_Active?api.VCS_EnableSendVideo(roomHandle, acc.getStreamId(), (openCamera ^ 1)):isBusyRecording()?api.VCS_EnableSendVideo(roomHandle, acc.getStreamId(),0):api.VCS_EnableSendVideo(roomHandle, acc.getStreamId(),1))< 0) ret = false;
        // The account state is updated even when the native call failed.
        setAccount(acc.toBuilder().setVideoState(state).build());
        // Only a successful switch restarts the heartbeat countdown and pushes the new state.
        if (ret) {
            sec = 0;
            heartbeatMsg(false);
        }
        return ret;
    }

    public boolean enableSendAudio(Models.DeviceState dst) {
        int ret = 0;
        Models.Account acc = getAccount();
        // Code 2000 goes out only on a real state change.
        if ((vcsPassThroughListener != null)&&(dst!=acc.getAudioState())){
            vcsPassThroughListener.onMsgEvent(2000, unicodeFormat(acc));
        }
        sendAudio = dst == Models.DeviceState.DS_Active ? true : false;
        // 0 sends and 1 holds; a null api counts as failure, but the account state below is still
        // updated.
        if (api == null || (api.VCS_EnableSendAudio(roomHandle, acc.getStreamId(), dst == Models.DeviceState.DS_Active ? 0 : 1) < 0)) ret = -1;
        setAccount(acc.toBuilder().setAudioState(dst).build());
        if (ret == 0) {
            sec = 0;
            heartbeatMsg(false);
            return true;
        }
        return false;
    }

    /**
     * 开关视频接收
     *
     * @param i sdkNo 0 表示全部
     * @param b true表示开启视频，false 表示关闭视频
     */
    @Deprecated
    public void enableRecvVideo(int i, boolean b) {
        // The local stream is never picked.
        if (i == getAccount().getStreamId())  return;
        // sdkNo 0 applies to every known member. Video on keeps each member's saved audio choice,
        // and video off leaves audio as saved; members without saved state get audio on.
        if (i == 0) {//全体
            synchronized (accountList) {
                for (Map.Entry<Integer, Models.Account> oneEntry : accountList.entrySet()) {
                    MediaStatusBean mediaStatusBean = mediaStatusBeans.get(oneEntry.getKey());
                    if (mediaStatusBean!=null){
                        if (b){
                            if (mediaStatusBean.isAudio()){
                                setPicker(oneEntry.getKey(), StreamPicker.PICKER_AUDIO_VIDEO);//开视频，开音频
                            }else {
                                setPicker(oneEntry.getKey(), StreamPicker.PICKER_VIDEO);//开视频不开音频
                            }
                        }else {
                            if (mediaStatusBean.isAudio()){
                                setPicker(oneEntry.getKey(), StreamPicker.PICKER_AUDIO);//关视频开音频
                            }else {
                                setPicker(oneEntry.getKey(), StreamPicker.PICKER_CLOSE);//关视频不开音频
                            }
                        }
                    }else{
                        if (b){
                            setPicker(oneEntry.getKey(), StreamPicker.PICKER_AUDIO_VIDEO);//开视频，开音频
                        }else {
                            setPicker(oneEntry.getKey(), StreamPicker.PICKER_AUDIO);//关视频开音频
                        }
                    }
                }
            }
            // Remembered for members who join later.
            isCloseVideo = !b;
        } else {
            // A single member gets the same mapping based on its saved audio state, or audio on
            // when nothing is saved.
            if (mediaStatusBeans.containsKey(i)){
                MediaStatusBean mediaStatusBean = mediaStatusBeans.get(i);
                if (mediaStatusBean!=null){
                    if (b){
                        if (mediaStatusBean.isAudio()){
                            setPicker(i, StreamPicker.PICKER_AUDIO_VIDEO);//开视频，开音频
                        }else {
                            setPicker(i, StreamPicker.PICKER_VIDEO);//开视频不开音频
                        }
                    }else {
                        if (mediaStatusBean.isAudio()){
                            setPicker(i, StreamPicker.PICKER_AUDIO);//关视频开音频
                        }else {
                            setPicker(i, StreamPicker.PICKER_CLOSE);//关视频不开音频
                        }
                    }
                }
            }else{
                if (b){
                    setPicker(i, StreamPicker.PICKER_AUDIO_VIDEO);//开视频，开音频
                }else {
                    setPicker(i, StreamPicker.PICKER_AUDIO);//关视频开音频
                }
            }
        }
    }

    /**
     * 开关所有人的音频，（包括主席和共享）
     */
    @Deprecated
    public void enableRecvAudio(int i, boolean b) {
        if (i == getAccount().getStreamId())
            return;

        // Mirror of enableRecvVideo for audio: each member's saved video choice is kept, and
        // members without saved state keep video on.
        if (i == 0) {
            isMute = !b;
            synchronized (accountList) {
                for (Map.Entry<Integer, Models.Account> oneEntry : accountList.entrySet()) {
                    MediaStatusBean mediaStatusBean = mediaStatusBeans.get(oneEntry.getKey());
                    if (mediaStatusBean!=null) {
                        if (b){
                            if (mediaStatusBean.isVideo()){
                                setPicker(oneEntry.getKey(), StreamPicker.PICKER_AUDIO_VIDEO);//开视频，开音频
                            }else {
                                setPicker(oneEntry.getKey(), StreamPicker.PICKER_AUDIO);//开音频不开视频
                            }
                        }else {
                            if (mediaStatusBean.isVideo()){
                                setPicker(oneEntry.getKey(), StreamPicker.PICKER_VIDEO);//开视频关音频
                            }else {
                                setPicker(oneEntry.getKey(), StreamPicker.PICKER_CLOSE);//关视频不开音频
                            }
                        }
                    } else {
                        if (b){
                            setPicker(oneEntry.getKey(), StreamPicker.PICKER_AUDIO_VIDEO);
                        }else {
                            setPicker(oneEntry.getKey(), StreamPicker.PICKER_VIDEO);
                        }
                    }
                }
            }
        } else {
            if (mediaStatusBeans.containsKey(i)){
                MediaStatusBean mediaStatusBean = mediaStatusBeans.get(i);
                if (mediaStatusBean!=null){
                    if (b){
                        if (mediaStatusBean.isVideo()){
                            setPicker(i, StreamPicker.PICKER_AUDIO_VIDEO);//开视频，开音频
                        }else {
                            setPicker(i, StreamPicker.PICKER_AUDIO);//开音频不开视频
                        }
                    }else {
                        if (mediaStatusBean.isVideo()){
                            setPicker(i, StreamPicker.PICKER_VIDEO);//开视频关音频
                        }else {
                            setPicker(i, StreamPicker.PICKER_CLOSE);//关视频不开音频
                        }
                    }
                }
            }else{
                if (b){
                    setPicker(i, StreamPicker.PICKER_AUDIO_VIDEO);
                }else {
                    setPicker(i, StreamPicker.PICKER_VIDEO);
                }
            }
        }
    }

    public void cleanPicker(int i) {
        // With noPickAudio 1, the local id resets the room-wide picker to audio and video, and any
        // other id makes that member the only one picked through PICKER_WITHOUT_ACC.
        if (noPickAudio == 1) {//仅在 noPickAudio 为 1 时重置选流
            if (i == getAccount().getStreamId())
                setPicker(0, StreamPicker.PICKER_AUDIO_VIDEO);
            else
                setPicker(i, StreamPicker.PICKER_WITHOUT_ACC);
        }
    }

    /**
     * 针对于单个条目的开关
     */
    public void enableRecv(int sdkNo, boolean video, boolean audio) {

        // Maps the two flags to one picker; in audio mode, only the sharer keeps video when both
        // are requested.
        if (!video && !audio)
            setPicker(sdkNo, StreamPicker.PICKER_CLOSE);

        if (video && audio) {
            if (audioMode) {
                if (shareAccountSdkNo.equals(sdkNo + ""))
                    setPicker(sdkNo, StreamPicker.PICKER_AUDIO_VIDEO);
                else
                    setPicker(sdkNo, StreamPicker.PICKER_AUDIO);//普清模式下非共享的只开音频
            } else {
                setPicker(sdkNo, StreamPicker.PICKER_AUDIO_VIDEO);
            }
        }

        if (!video && audio) {
            setPicker(sdkNo, StreamPicker.PICKER_AUDIO);//开音频，不开视频
        }


        if (video && !audio) {
            setPicker(sdkNo, StreamPicker.PICKER_VIDEO);//开视频，不开音频
        }
    }

    /**
     * 只看某人
     *b 为true   只看
     */
    public void pickMember(int sdkNo,boolean b) {
        // true selects audio and video, or audio only for non-sharers in audio mode; false closes
        // the member.
        if (b) {

            if (audioMode)
                if (shareAccountSdkNo.equals(sdkNo + ""))
                    setPicker(sdkNo, StreamPicker.PICKER_AUDIO_VIDEO);
                else
                    setPicker(sdkNo, StreamPicker.PICKER_AUDIO);//普清模式下非共享的只开音频
            else
                setPicker(sdkNo, StreamPicker.PICKER_AUDIO_VIDEO);
        } else
            setPicker(sdkNo, StreamPicker.PICKER_CLOSE);
    }

    private String formatAudioSdkNo(int streamId) {
        // Appends the digits 8888 to form the audio peer id, so 1234 becomes "12348888".
        return streamId + "8888";
    }

    private String formatAudioSdkNo(String streamId) {
        return streamId + "8888";
    }

    private void pickCDNAudioMember(int i, boolean b) {
        // Debounces audio picks per member: a pending pick is cancelled, a new pick is applied 250
        // ms later through mHandler, and an unpick is applied at once.
        if (!isWebinar || vcscdnEngine == null)
            return;

        PickCDNAudioBean pickCDNAudioBean = new PickCDNAudioBean(i, b);
        if (pickCDNAudioBeanMap.containsKey(i)) {
            // Audio messages use sdkNo + 88888 as their what value, kept apart from video picks
            // keyed by the plain sdkNo.
            mHandler.removeMessages(formatAudioHandlerMsgSdkNo(i));//批量
        }

        pickCDNAudioBeanMap.put(i, pickCDNAudioBean);

        if (b) {
            mHandler.sendEmptyMessageDelayed(formatAudioHandlerMsgSdkNo(i), 250);//250ms延迟 开启
        } else
            pickCDNAudioMemberDone(i, b);
    }

    private void pickCDNAudioMemberDone(int i, boolean b) {
        // Clears the pending entry even when CDN is off. A pick opens an audio-only peer once per
        // member, and an unpick removes it.
        pickCDNAudioBeanMap.remove(i);
        String streamId = formatAudioSdkNo(i);

        if (!isWebinar || vcscdnEngine == null)
            return;

        if (b) {
            if (!memberAudioCDNTrackList.contains(i + "")) {
                memberAudioCDNTrackList.add(i + "");
                vcscdnEngine.addPeerConnection(true, false, streamId, roomSdkNo + "", "", null);
            }
        } else {
            vcscdnEngine.removePeerConnection(streamId);
            memberAudioCDNTrackList.remove(i + "");
        }
    }

    private void pickCDNMember(int i, boolean b, final int mask) {
        // Without isSameMask, an unchanged mask does not reopen the peer.
        pickCDNMember(i, b, mask, false);
    }

    private void pickCDNMember(int i, boolean b, final int mask, boolean isSameMask) {
        // A pick with mask -1, meaning no saved track, is dropped before any debounce.
        if (b && mask == -1) {
            return;
        }

        if (!isWebinar  || vcscdnEngine == null)
            return;

        PickCDNBean pickCDNBean = new PickCDNBean(i, b, mask, isSameMask);
        // A newer request for the same member cancels the pending one, so quick toggles within 250
        // ms collapse into the last request.
        if (pickCDNBeanMap.containsKey(i)) {
            mHandler.removeMessages(i);
        }

        pickCDNBeanMap.put(i, pickCDNBean);
        VcsLogUtil.getInstance().LoggerLog("pickCDNMember" + "   mask:" + mask + "   cover:" + isSameMask + "   sdkNo:" + i + "   pick:" + b);
        if (b) {
            mHandler.sendEmptyMessageDelayed(i, 250);//250ms延迟 开启
        } else
            pickCDNMemberDone(i, b, mask, isSameMask);
    }

    private void pickCDNMemberDone(final int sdkNo, boolean b, final int targetMask, final boolean isSameMask) {
        VcsLogUtil.getInstance().LoggerLog("pickCDNMember1" + "   mask:" + memberCDNTrackMap.get(sdkNo, -1) + "   targetMask:" + targetMask + "   share:" + !shareAccountSdkNo.equals(sdkNo + "") + "   cover:" + isSameMask);
        pickCDNBeanMap.remove(sdkNo);

        if (!isWebinar  || vcscdnEngine == null) return;
        if (b) {
            if (targetMask == -1)       return;//-1代表不取流

            Models.Account acc = accountList.get(sdkNo);
            // Non-sharers whose video is not active get no video peer; members not yet known are
            // still allowed.
            if (!shareAccountSdkNo.equals(sdkNo + "")&& (acc != null) && (acc.getVideoState() != Models.DeviceState.DS_Active)){
                return; //非共享且未开视频时不取流
            }
            // A peer is opened only when the mask changed or isSameMask forces it; the track
            // passed is log2 of the mask.
            if (memberCDNTrackMap.get(sdkNo, -1) != targetMask || isSameMask) {
                memberCDNTrackMap.put(sdkNo, targetMask);
                vcscdnEngine.addPeerConnection(false, false, sdkNo + "", roomSdkNo + "", maskToTrack(targetMask) + "", new WebRTCEvent() {
                    @Override
                    public void onRender(String streamId, int width, int height, byte[] dataY, byte[] dataU, byte[] dataV, String userData) {
                        if (roomEvent != null) {
                            // Frames are dropped until setUserLabel has given the member a label.
                            Integer label = accountLabelList.get(sdkNo);
                            if (label == null) {
                                VcsLogUtil.getInstance().log("WebRTC   没有角度   sdkNo:" + sdkNo);
                            } else
                                roomEvent.onFrame(dataY, dataU, dataV, width, height, 808596553, sdkNo, targetMask, label, 0);
                        }
                    }

                    @Override
                    public void onRender(String streamId, int width, int height, int rotationAngle, byte[] data, String userData, int textureColorFormat) {
                        if (roomEvent != null) {
                            Integer label = accountLabelList.get(sdkNo);
                            if (label == null) {
                                VcsLogUtil.getInstance().log("WebRTC   没有角度   sdkNo:" + sdkNo);
                            } else
                                roomEvent.onFrame(data, width, height, rotationAngle, textureColorFormat, sdkNo, targetMask, label, 0);
                        }
                    }

                    @Override
                    public void onCreateSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        } else {
            // Unpicking removes the peer and forgets its mask, so the next pick always reopens it.
            vcscdnEngine.removePeerConnection(sdkNo + "");
            memberCDNTrackMap.delete(sdkNo);
        }
    }

    private Models.Stream getStreamFromMask(int sdkNo, int mask) {
        Models.Account acc = accountList.get(sdkNo);
        if (acc!=null)
            for (Models.Stream stream : acc.getStreamsList()) {
                if (stream.getId() == mask)
                    return stream;
            }
        return null;
    }

    public void setPlc(int enablePlcFlag) {
        // Uses roomHandle, whereas the PLC set in initVcsApi used roomSdkNo.
        if (api!=null)
            api.VCS_SetRoomPlc(roomHandle, enablePlcFlag);
    }

    public void setXBitrate(int bitrate) {
        // Stored even without api; open() applies it again after joining.
        xBitrate = bitrate;
        if (api!=null)
            api.VCS_SetRoomXBitrate(roomHandle, bitrate);
    }

    public void setMinEncoderSoft(boolean soft) {
        if (api!=null)
            api.VCS_MinEncoderSoft(soft);
    }

    public void setFPSPrintDebug(boolean soft) {
        if (api!=null)
            api.VCS_FPSPrintDebug(soft);
    }

    public void enableXDelay(boolean enable) {
        if (api==null)
            return;
        api.VCS_SetRoomXdelay(enable);
    }

    public void setAudioSampleRate(int sampleRate) {
        // Stored even without api.
        audioSampleRate = sampleRate;
        if (api==null)
            return;
        api.VCS_setAudioSamplerate(sampleRate);
    }

    public void setAudioChannels(int l) {
        if (api==null)
            return;
        api.VCS_setAudioChannels(l);
    }

    /**
     * @param w     视频宽   必须是2的倍数的分辨率
     * @param h     视频高   必须是2的倍数的分辨率
     * @param fps   帧率    默认25
     * @param bitrate 码率
     */
    public void setVideoOutput(int w, int h, int fps, int bitrate) {
        // Odd sizes throw before anything is stored. Bitrate is in kbps and is multiplied by 1024
        // for the api, so 900 becomes 921600; the stored values also shape the stream entries on
        // the next open().
        if (w % 2 != 0 || h % 2 != 0)
            throw new ArithmeticException("width和height必须是偶数");

        videoW = w;
        videoH = h;
        this.bitRate = bitrate;
        curBitRate = bitrate;

        this.fps = fps;
        if (api==null)
            return;
        api.setCameraFPS(fps);
        api.VCS_CreateVideoOutput(videoW, videoH, fps, bitrate * 1024, 1);
    }


    /**
     * @param h       视频高   必须是2的倍数的分辨率
     * @param bitrate   码率
     * @param fps     帧率
     */
    public void setMinVideoOutput(int h, int bitrate, int fps) {
        // Only the height is given; setMultiTrackAccountInfo derives the width from the main
        // aspect ratio.
        if (h % 2 != 0)
            throw new ArithmeticException("height必须是偶数");
        smallVideoH = h;
        smallBitRate = bitrate;
        this.smallFps = fps;
        if (api==null)
            return;
        api.VCS_setMinStreamInfo(h, bitrate * 1024, fps);
    }


    /**
     * 设置硬解
     */
    public void useHwDecoder(boolean hw) {
        if (api==null)
            return;
        // Hardware decoding is requested only when VCS_getHWSupport reports 1.
        if (api.VCS_getHWSupport() == 1)
            api.VCS_setUseHwDecoder(hw);
    }


    public void setSoftEncoderLevel(int level) {
        if (api==null)
            return;
        api.VCS_setSoftEncoderLevel(level);
    }

    /**
     * @param usesoft 是否启用软编码，不需要硬编
     */
    public void useSoftEncoder(boolean usesoft) {
        if (api==null)
            return;
        api.VCS_UserSoftEncoder(usesoft);
    }

    /**
     * 获取当前的解码器，api 为空时返回 -1
     */
    public int getCurrentDecoder() {
        if (api==null)
            return -1;
        return api.VCS_getCurrentDecoder();
    }

    private void sendMessage(String msg) {
        if (api==null)
            return;
        api.VCS_SendMessage(roomSdkNo, getAccount().getStreamId(), msg);
    }

    public void setAudioOutput(int bitrate) {

        // In kbps; stored for reporting even without api.
        audioBitrate = bitrate;
        if (api == null)
            return;
        api.VCS_CreateAudioOutput(bitrate * 1000);
    }


    //设置默认标签
    public void setDefaultLabel(int index) {

        // Forwards the index to VCS_setDefaultLable unchanged; nothing happens without api.
        if (api != null)
            api.VCS_setDefaultLable(index);
    }

    //默认是否进会启动本人视频
    public void setDefaultSendSelfVideo(boolean state) {

        // Only changes the account's declared state and the reported flag; no native call is made.
        sendVideo = state;
        if (getAccount() != null) {
            setAccount(getAccount().toBuilder().setVideoState(state ? Models.DeviceState.DS_Active : Models.DeviceState.DS_Closed).build());
        }
    }

    //默认是否进会发送本人声音
    public void setDefaultSendSelfAudio(boolean state) {

        // Only changes the account's declared state and the reported flag; no native call is made.
        sendAudio = state;
        if (getAccount() != null) {
            setAccount(getAccount().toBuilder().setAudioState(state ? Models.DeviceState.DS_Active : Models.DeviceState.DS_Closed).build());
        }
    }

    public void setCenterInside(boolean centerInside) {

        if (api == null)
            return;
        api.VCS_Use_Center_Inside(centerInside);
    }

    @Deprecated
    public void setAudioCurrentModeCallback(IAudioModeListener audioRouteCB) {

        if (api != null)
            api.setAudioCurrentModeCallback(audioRouteCB);
    }

    //AudioOutputRouter
    public void AudioRouter_setCheckParams(int count, int time) {

        // Router settings apply only while routing is managed here and the manager exists.
        if (isUseAudioManager && audioRouterManager != null) {
            audioRouterManager.setCheckTimesAndGap(count, time);
        }
    }

    public void AudioRouter_setAutoChange(boolean auto) {

        if (isUseAudioManager && audioRouterManager != null) {
            audioRouterManager.setAutoChangeAudioRouter(auto);
        }
    }

    public void AudioRouter_setAutoChange(boolean auto, boolean isAutoUseWiredHeadset, boolean isAutoUseBluetoothAdapter) {

        if (isUseAudioManager && audioRouterManager != null) {
            audioRouterManager.setAutoChangeAudioRouter(auto, isAutoUseWiredHeadset, isAutoUseBluetoothAdapter);
        }
    }

    public void AudioRouter_setAudioMode(int modePhone) {

        if (isUseAudioManager && audioRouterManager != null) {
            audioRouterManager.setMode(modePhone);
        }
    }

    public void AudioRouter_start(AudioRouterManager.AudioRouterCallback callback) {
        if (isUseAudioManager && audioRouterManager != null) {
            // The callback is registered before init runs.
            audioRouterManager.setAudioRouterCalllback(callback);
            audioRouterManager.init();
        }
    }

    public void AudioRouter_switchRouter(AudioRouterManager.AudioOutputDeviceType outputDeviceType) {
        if (isUseAudioManager && audioRouterManager != null) {
            audioRouterManager.switchAudioRouter(outputDeviceType);
        }
    }

    public HashMap<AudioRouterManager.AudioOutputDeviceType, AudioDeviceInfo> AudioRouter_getExitAudioOutputDevices() {

        if (isUseAudioManager && audioRouterManager != null) {
            return audioRouterManager.getExitAudioOutputDevices();
        }
        return null;
    }

    public Pair<AudioRouterManager.AudioOutputDeviceType, AudioDeviceInfo> AudioRouter_getActiveAudioOutputDevice() {

        if (isUseAudioManager && audioRouterManager != null) {
            return audioRouterManager.getActiveAudioOutputDevice();
        }
        return null;
    }

    public AudioFocusManager getAudioFocusManager() {
        return audioFocusManager;
    }

    public AudioRouterManager.AudioRouterCallback AudioRouter_getAudioRouterCallback() {
        if (isUseAudioManager && audioRouterManager != null) {
            return audioRouterManager.getAudioRouterCallback();
        }
        return null;
    }

    public AudioManager AudioRouter_getAudioManager() {

        // Unlike the other router accessors, this one ignores isUseAudioManager.
        if (audioRouterManager != null) {
            return audioRouterManager.getAudioManager();
        }
        return null;
    }

    public void enableExternalFrame(boolean enable) {
        this.isEnableExternalFrame = enable;
        // The flag is stored even when api is null.
        if (api != null)
            api.VCS_ExternalFrame(enable);
    }

    public void setSEILabelForTrack(int track, int angle) {

        // Records the angle, so later pushes on this track do not send the same value again.
        externalTrackAngle.put(track, angle);
        if (api != null)
            api.VCS_Set_Sei_Lable_For_Track(track, angle);
    }

    public void pushEncodeFrame(long stream, int track, byte[] data, int angle) {

        if (api != null) {
            this.api.VCS_Push_Encode_Frame(stream, track, data);

            // Sends the SEI angle only when it is the first for the track or differs from the last
            // one; angles 90, 90, 180 send 90 and then 180.
            int _angle = externalTrackAngle.get(track, -1);
            if (_angle == -1) {
                externalTrackAngle.put(track, angle);
                this.api.VCS_Set_Sei_Lable_For_Track(track, angle);
            } else if (_angle != angle) {
                externalTrackAngle.put(track, angle);
                this.api.VCS_Set_Sei_Lable_For_Track(track, angle);
            }
        }
    }

    public void addStreamInfo(Models.Stream stream) {

        // Replaces a stream with the same id or appends it, then pushes the change with a state
        // heartbeat.
        Models.Account.Builder builder = getAccount().toBuilder();
        boolean hasId = false;
        for (int i = 0; i < builder.getStreamsList().size(); i++) {
            if (builder.getStreamsList().get(i).getId() == stream.getId()) {//已存在id就更新
                builder.setStreams(i, stream);
                hasId = true;
                break;
            }
        }
        //不存在就添加
        if (!hasId) {
            builder.addStreams(stream);
        }
        setAccount(builder.build());
        heartbeatMsg(false);
    }

    public void addStreamsInfo(Iterable<? extends Models.Stream> streamlist) {

        // Appends every entry as given, without the id check that addStreamInfo does.
        Models.Account.Builder builder = getAccount().toBuilder();
        builder.addAllStreams(streamlist);
        setAccount(builder.build());
        heartbeatMsg(false);
    }

    public boolean removeStreamInfo(int streamId) {

        Models.Account.Builder builder = getAccount().toBuilder();
        // Removes the first stream with that id; returns false and sends nothing when none
        // matches.
        for (int i = 0; i < builder.getStreamsList().size(); i++) {
            if (builder.getStreamsList().get(i).getId() == streamId) {
                builder.removeStreams(i);
                setAccount(builder.build());
                heartbeatMsg(false);
                return true;
            }
        }
        return false;
    }

    public void clearStreamInfo() {

        // Removes every stream entry and pushes the empty list with a state heartbeat.
        Models.Account.Builder builder = getAccount().toBuilder();
        builder.clearStreams();
        setAccount(builder.build());
        heartbeatMsg(false);
    }

    public void pushCameraHighFrame(long stream, byte[] data, int angle) {
        if (api != null) {
            // High frames use track 1 with multiTrack and track 0 otherwise; low frames always use
            // track 0 and record frames track 2.
            int track = multiTrack ? 1 : 0;
            this.api.VCS_Push_Encode_Frame(stream, track, data);

            int _angle = externalTrackAngle.get(track, -1);
            if (_angle == -1) {
                externalTrackAngle.put(track, angle);
                this.api.VCS_Set_Sei_Lable_For_Track(track, angle);
            } else if (_angle != angle) {
                externalTrackAngle.put(track, angle);
                this.api.VCS_Set_Sei_Lable_For_Track(track, angle);
            }
        }
    }

    public void pushCameraLowFrame(long stream, byte[] data, int angle) {
        if (api != null) {
            // Same angle caching as pushEncodeFrame, fixed to track 0.
            this.api.VCS_Push_Encode_Frame(stream, 0, data);
            int _angle = externalTrackAngle.get(0, -1);
            if (_angle == -1) {
                externalTrackAngle.put(0, angle);
                this.api.VCS_Set_Sei_Lable_For_Track(0, angle);
            } else if (_angle != angle) {
                externalTrackAngle.put(0, angle);
                this.api.VCS_Set_Sei_Lable_For_Track(0, angle);
            }
        }
    }

    public void pushRecordFrame(long stream, byte[] data, int angle) {
        if (api != null) {
            // Same angle caching as pushEncodeFrame, fixed to track 2.
            this.api.VCS_Push_Encode_Frame(stream, 2, data);
            int _angle = externalTrackAngle.get(2, -1);
            if (_angle == -1) {
                externalTrackAngle.put(2, angle);
                this.api.VCS_Set_Sei_Lable_For_Track(2, angle);
            } else if (_angle != angle) {
                externalTrackAngle.put(2, angle);
                this.api.VCS_Set_Sei_Lable_For_Track(2, angle);
            }
        }
    }

    //判断低端机型
    private boolean isLowEncoder() {
        // Returns false without an Activity.
        if (mActivity == null)
            return false;
        // The UI mode only changes the text prefix of the encoder list.
        UiModeManager uiModeManager = (UiModeManager) mActivity.getSystemService(Context.UI_MODE_SERVICE);
        StringBuilder avcEncoders = new StringBuilder();
        //获取所有编码器的数量
        int numCodecs = MediaCodecList.getCodecCount();
        int index = 0;
        if (uiModeManager != null) {
            int uiModeType = uiModeManager.getCurrentModeType();
            if (uiModeType == Configuration.UI_MODE_TYPE_TELEVISION) {
                avcEncoders.append("TV Device support encoder::[ ");
            } else {
                avcEncoders.append("Device support video/avc encoder:");
            }
        }
        //遍历所有的编解码器
        for (int i = 0; i < numCodecs; i++) {
            //获取当前编解码器的信息
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            //只筛选编码器
            if (!codecInfo.isEncoder()) {
                continue;
            }
            //所有支持的类型
            String[] types = codecInfo.getSupportedTypes();
            //根据所有类型分析对应的编码器
            for (String type : types) {
                //筛选出AVC编码器
                if (type.equalsIgnoreCase("video/avc")) {
                    // Counts AVC encoders and lists their names; the final check matches two
                    // specific encoder sets by count and name.
                    index++;
                    avcEncoders.append("\n").append(index).append(". ").append(codecInfo.getName());
                }
            }
        }

        //可建立条件匹配以满足特定机型
        if (index == 2 && avcEncoders.toString().contains("OMX.IMG.TOPAZ.VIDEO.Encoder") && avcEncoders.toString().contains("OMX.google.h264.encoder"))
            return true;
        else return index == 1 && avcEncoders.toString().contains("OMX.MTK.VIDEO.ENCODER.AVC");
    }

    /**
     * 设置默认多流配置
     */
    public void useMultiStream(boolean multiStream) {
        // Recognized low-end encoder sets force single-stream mode whatever the argument says.
        if (isLowEncoder()) {
            multiTrack = false;
        } else {
            this.multiTrack = multiStream;
        }

        if (api != null) {
            this.api.VCS_Use_MultiStream(multiTrack);
        }

        setMultiTrackAccountInfo();
    }

    //多流处理-信息提交到Account里面
    private void setMultiTrackAccountInfo() {
        // Does nothing until an account exists; open() calls it again later.
        if (account == null)
            return;

        Models.Account.Builder builder = getAccount().toBuilder();
        // Camera streams 1 and 2 are rebuilt below, so earlier entries are removed first.
        for (int i = builder.getStreamsCount() - 1; i >= 0; i--) {
            int streamId = builder.getStreams(i).getId();
            if (streamId == 1 || streamId == 2) {
                builder.removeStreams(i);
            }
        }
        if (multiTrack) {
            //小码流宽高按16对齐，宽度随大码流宽高比计算
            smallVideoH = (smallVideoH + 15) / 16 * 16;
            smallVideoW = (int) (smallVideoH * ((float) videoW / videoH));
            smallVideoW = (smallVideoW + 15) / 16 * 16;

            Models.Stream.Builder smallStreamBuilder = Models.Stream.newBuilder();
            smallStreamBuilder.setId(1);
            smallStreamBuilder.setChannel(1);
            smallStreamBuilder.setFps(smallFps);
            smallStreamBuilder.setBitrate(smallBitRate);
            smallStreamBuilder.setWidth(smallVideoW);
            smallStreamBuilder.setHeight(smallVideoH);
            smallStreamBuilder.setName("小码流");
            smallStreamBuilder.setType(Models.StreamType.Stream_Sub);

            Models.Stream.Builder mainStreamBuilder = Models.Stream.newBuilder();
            mainStreamBuilder.setId(2);
            mainStreamBuilder.setChannel(1);
            mainStreamBuilder.setBitrate(bitRate);
            mainStreamBuilder.setFps(fps);
            mainStreamBuilder.setWidth(videoW);
            mainStreamBuilder.setHeight(videoH);
            mainStreamBuilder.setName("大码流");
            mainStreamBuilder.setType(Models.StreamType.Stream_Main);

            builder.addStreams(smallStreamBuilder);
            builder.addStreams(mainStreamBuilder);
            // mMcuMask defaults to the main stream id (2 with two streams, 1 with one) unless
            // setMCUTrack was used.
            if (!customMcuMask) {
                mMcuMask = 2;
            }
        } else {
            Models.Stream.Builder mainStreamBuilder = Models.Stream.newBuilder();
            mainStreamBuilder.setId(1);
            mainStreamBuilder.setChannel(1);
            mainStreamBuilder.setBitrate(bitRate);
            mainStreamBuilder.setFps(fps);
            mainStreamBuilder.setWidth(videoW);
            mainStreamBuilder.setHeight(videoH);
            mainStreamBuilder.setName("大码流");
            mainStreamBuilder.setType(Models.StreamType.Stream_Main);
            builder.addStreams(mainStreamBuilder);
            if (!customMcuMask) {
                mMcuMask = 1;
            }
        }

        setAccount(builder.build());
    }

    //选流部分
    public void closeHighStream(boolean close) {
        if (api == null)
            return;
        api.VCS_Close_High_Stream(close);
    }

    //设置MCU默认轨道
    public void setMCUTrack(int track) {
        // customMcuMask is set even without api, but mMcuMask and the native track change only
        // with api.
        customMcuMask = true;
        if (api != null) {
            if (track != 4) {//4为繁忙录制时使用，不进行记录
                mMcuMask = track;
            }
            api.VCS_MCUDefaultTrack(track);
        }
    }

    private void updateMCUTrack() {

        // Without api nothing is applied.
        if (api == null)
            return;

        // While screen recording, the MCU default is the screen stream 4; otherwise it is the
        // saved mask.
        if (isBusyRecording()) {
            api.VCS_MCUDefaultTrack(4);
        } else {
            api.VCS_MCUDefaultTrack(mMcuMask);
        }
    }

    //选流
    private void setPicker(int sdkNo, StreamPicker streamPicker) {
        VcsLogUtil.getInstance().meetLog("setPicker:::sdkNo:" + sdkNo + "   streamPicker:" + streamPicker + "   audioMode:" + audioMode);
        // The local stream is never picked.
        if (sdkNo == getAccount().getStreamId()) {//自己的视频不进行任何操作
            return;
        }

        // Exclusive pick: the native picker gets 8192 for this member, every other picked member's
        // CDN video closes, pickList becomes just this member, and every other member's saved
        // state becomes audio-only.
        if (streamPicker == StreamPicker.PICKER_WITHOUT_ACC) {
            if (api != null) {
                api.VCS_set_picker(8192, sdkNo);
            }

            synchronized (pickList) {
                for (int index : pickList) {
                    if (sdkNo == index)
                        continue;
                    pickCDNMember(index, false, 0);
                }
                pickList.clear();
                pickList.add(sdkNo);
            }

            synchronized (accountList) {
                for (Map.Entry<Integer, Models.Account> entry : accountList.entrySet()) {
                    MediaStatusBean mediaStatusBean = mediaStatusBeans.get(entry.getKey());
                    if (sdkNo == entry.getKey().intValue() || mediaStatusBean == null)
                        continue;
                    mediaStatusBean.setVideo(false);
                    mediaStatusBean.setAudio(true);
                }
            }

            //sdkNo为0
        } else if (sdkNo == 0) {
            if (noPickAudio == 1) {
                if (api != null) {
                    api.VCS_set_picker(streamPicker.ordinal(), sdkNo);
                }

                for (int index : pickList) {
                    pickCDNMember(index, false, 0);
                }
                if (streamPicker == StreamPicker.PICKER_AUDIO_VIDEO) {
                    pickList.clear();
                }
            }

        } else {//正常指定sdkNo的选流操作
            // Per-member picks record the saved media state and keep pickList in step with it.
            if (streamPicker == StreamPicker.PICKER_AUDIO_VIDEO) {
                mediaStatusBeans.put(sdkNo, new MediaStatusBean(true, true));
                pickList.add(sdkNo);
            } else if (streamPicker == StreamPicker.PICKER_CLOSE) {
                mediaStatusBeans.put(sdkNo, new MediaStatusBean(false, false));
                pickList.remove(sdkNo);
                // Closing also drops the member's CDN video and, when noPickAudio is not 1, its
                // CDN audio.
                pickCDNMember(sdkNo, false, 0);
                if (noPickAudio != 1)
                    pickCDNAudioMember(sdkNo, false);
            } else if (streamPicker == StreamPicker.PICKER_AUDIO) {
                mediaStatusBeans.put(sdkNo, new MediaStatusBean(true, false));
                pickCDNMember(sdkNo, false, 0);
                pickList.add(sdkNo);
            } else if (streamPicker == StreamPicker.PICKER_VIDEO) {
                mediaStatusBeans.put(sdkNo, new MediaStatusBean(false, true));
                pickList.add(sdkNo);
            }

            if (api != null) {
                // In audio mode, a non-sharer asked for audio and video gets audio only at the
                // native picker, although its saved state records both.
                if (audioMode) {
                    if (shareAccountSdkNo.equals(sdkNo + "")) {
                        api.VCS_set_picker(streamPicker.ordinal(), sdkNo);
                    } else if (streamPicker == StreamPicker.PICKER_AUDIO_VIDEO) {
                        api.VCS_set_picker(StreamPicker.PICKER_AUDIO.ordinal(), sdkNo);
                    } else {
                        api.VCS_set_picker(streamPicker.ordinal(), sdkNo);
                    }
                } else {
                    api.VCS_set_picker(streamPicker.ordinal(), sdkNo);
                }
            }
        }

    }

    //过滤
    private void setFilter(int sdkNo, StreamFilter _filter) {
        if (api == null)
            return;
        api.VCS_set_filter(_filter.ordinal(), sdkNo);
    }

    private void addRecvBeans2Map(List<RecvInfoBean.RecvBean> recvList) {
        // Appends each link's report to that link's history for calculateDownLoss.
        for (RecvInfoBean.RecvBean recvBean : recvList) {
            List<RecvInfoBean.RecvBean> beanList = accountRecvBeanMap.get(recvBean.getLinkid());
            if (beanList == null) {
                beanList = new ArrayList<>();
            }
            beanList.add(recvBean);
            accountRecvBeanMap.put(recvBean.getLinkid(), beanList);
        }
    }

    /**
     * Sums the positive deltas of the recv, losf and comp counters between consecutive reports per
     * link. Loss percent = (lost + comp) / (recv + lost + comp) × 100, so deltas 90, 6 and 4 give
     * "10.00".
     */
    private String calculateDownLoss() {

        DecimalFormat format = new DecimalFormat("#0.00");
        //丢包率
        int allLinkRecv = 0;
        int allLinkLost = 0;
        int allLinkComp = 0;

        for (Map.Entry<Integer, List<RecvInfoBean.RecvBean>> entry : accountRecvBeanMap.entrySet()) {
            List<RecvInfoBean.RecvBean> recvBeanList = entry.getValue();

            for (int index = 1; index < recvBeanList.size(); index++) {
                int diffRecv = 0;
                int diffLost = 0;
                int diffComp = 0;

                RecvInfoBean.RecvBean lastRecvBean = recvBeanList.get(index - 1);
                RecvInfoBean.RecvBean currentRecvBean = recvBeanList.get(index);

                diffRecv = (currentRecvBean.getRecv() - lastRecvBean.getRecv());
                diffLost = (currentRecvBean.getLosf() - lastRecvBean.getLosf());
                diffComp = (currentRecvBean.getComp() - lastRecvBean.getComp());

                if (diffRecv > 0) {
                    allLinkRecv = allLinkRecv + diffRecv;
                }

                if (diffLost > 0) {
                    allLinkLost = allLinkLost + diffLost;
                }

                if (diffComp > 0) {
                    allLinkComp = allLinkComp + diffComp;
                }

            }
        }

        double droppedRate = 0;
        int allLink = allLinkRecv + allLinkLost + allLinkComp;
        if ((allLink) > 0) {

            droppedRate = (double) (allLinkLost + allLinkComp) * 1.0 / (allLink) * 100;

        }

        // Histories are cleared after each call, so a link needs two reports within one window to
        // count.
        accountRecvBeanMap.clear();

        return format.format(droppedRate);
    }

    public void setDuplicateUploadConfig(List<UploadUserBean> list) {
        if (this.api == null) {
            return;
        }
        this.api.VCS_setDuplteUploadConfif(list);
    }

    public void setUseThread(boolean useThread) {
        if (this.api == null) {
            return;
        }
        this.api.VCS_setUseThread(useThread);
    }

    public void setTrackUpload(int track, int upload) {
        if (this.api == null) {
            return;
        }
        this.api.VCS_set_track_upload(track, upload);
    }

    public void setXBitrate(int index, int bitrate) {
        if (this.api == null) {
            return;
        }
        this.api.VCS_setXbitate(index, bitrate);
    }

    public void setCameraFocus(Point point) {
        if (this.api == null) {
            return;
        }
        this.api.VCS_setCameraFocus(point);
    }

    public void setResolutionSize(int resolutionSizeW, int resolutionSizeH) {
        this.resolutionSizeW = resolutionSizeW;
        this.resolutionSizeH = resolutionSizeH;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        if (this.api == null) {
            return;
        }
        // The api receives the inverse of the flag.
        this.api.setMirror(!mirror);
    }

    /**
     * 打开摄像头并预览
     *
     * @param surfaceOrsurfaceView
     */
    public void openCamera(Object surfaceOrsurfaceView) {
        // Starts the preview at once and registers no preview callback.
        openCamera(surfaceOrsurfaceView, true, null);
    }

    public void openCamera(Object surfaceOrsurfaceView, CameraPreview previewCallback) {
        openCamera(surfaceOrsurfaceView, true, previewCallback);
    }

    /**
     * 打开摄像头
     *
     * @param surfaceOrsurfaceView
     * @param startPreview         是否立即预览
     */
    public void openCamera(Object surfaceOrsurfaceView, boolean startPreview, CameraPreview previewCallback) {
        // Any other object type is still passed to the api, but is not remembered as a view.
        if (null != surfaceOrsurfaceView) {
            if (surfaceOrsurfaceView instanceof VcsPlayerGlTextureView) {
                this.cameraTextureView = (VcsPlayerGlTextureView) surfaceOrsurfaceView;
            }
            if (surfaceOrsurfaceView instanceof VcsPlayerGlSurfaceView) {
                this.cameraSurfaceView = (VcsPlayerGlSurfaceView) surfaceOrsurfaceView;
            }
        }
        // A null callback clears any earlier cameraPreview.
        this.cameraPreview = previewCallback;
        if (this.api != null) {
            this.api.setPreViewSize(this.resolutionSizeW, this.resolutionSizeH);
            this.api.VCS_SetCameraCallbak(this);
            // The second argument is true with a callback, and otherwise only when a GL view has
            // been stored.
            if (previewCallback != null) {
                this.api.VCS_InitCamera(surfaceOrsurfaceView, true);
            } else {
                this.api.VCS_InitCamera(surfaceOrsurfaceView, null != cameraSurfaceView || null != cameraTextureView);
            }
            this.api.VCS_SetRealSizeListen(this);
            if (startPreview) {
                openCameraAndPreview(surfaceOrsurfaceView);
            }
        }
    }

    private void openCameraAndPreview(Object surfaceOrsurfaceView) {
        if (this.api != null) {
            // Opens the camera, then starts preview, then capture.
            this.api.OpenCamera();
            this.api.startCameraPreview();
            this.api.startCapture();
        }
    }

    /**
     * 主动开启采集
     */
    public void startCapture() {
        if (this.api != null) {
            this.api.startCapture();
        }
    }

    /**
     * 主动关闭采集
     */
    public void stopCapture() {
        if (this.api != null) {
            this.api.stopCapture();
        }
    }

    /**
     * 主动开启采集和渲染
     */
    public void startCameraPreview() {
        if (this.api != null) {
            this.api.startCameraPreview();
        }
    }

    /**
     * 主动关闭采集和渲染
     */
    public void stopCameraPreview() {
        if (this.api != null) {
            this.api.stopCameraPreview();
        }
    }

    /**
     * 设置本地流
     */
    public void sendVideoStream(int st) {
        if (this.api != null) {
            this.api.VCS_SendVideoStream(st);
        }
    }

    public void setRoomMuteMode(Models.MuteState muteState) {
        // Fire-and-forget room mute request; the result is not read here.
        RoomServer.SetMemberMuteRequest.Builder mem = RoomServer.SetMemberMuteRequest.newBuilder();
        mem.setMute(muteState);
        mem.setAccountId(getAccount().getId());
        mem.setRoomId(room.getId());
        mem.setToken(session);
        sendPck(new Packet(Models.Command.CMD_Room_SetMute, mem.build().toByteArray()));
    }

    /*设置本地流状态*/
    public void enableSendVideoStream(boolean enable) {
        // Enabling turns multi-send on and passes 7; disabling passes 4.
        if (enable) {
            if (this.api != null) {
                api.VCS_setParams(VCS_EVENT_TYPE.VCS_SET_ENABLE_MULTISEND, 1, 0, "");
            }
            sendVideoStream(7);
        } else {
            sendVideoStream(4);
        }
    }

    /**
     * 恢复摄像头
     */
    public void onResumeCamera() {
        if (this.api != null) {
            this.api.onResumeCamera();
        }
    }

    /**
     * 初始化桌面录屏对象
     *
     * @param showNotification Boolean 是否展示录屏通知
     */
    public void initScreenRecorder(boolean showNotification, int rate, int fps, int weight, int height) {
        // Bitrate is in kbps and is multiplied by 1024 for the encoder. Nothing is stored without
        // api, and getRecordingStream later describes stream 4 from these values.
        if (this.api != null) {
            this.api.VCS_InitScreenRecorder(mActivity);
            this.api.shouldShowNotification(showNotification);
            this.api.setScreenRecoderMode(recordMode);
            recordBitrate = rate;
            recordFps = fps;
            this.api.setVideoBitrate(recordBitrate * 1024);
            this.api.setVideoFrameRate(recordFps);
            recordWidth = weight;
            recordHeight = height;
            this.api.setScreenDimensions(recordWidth, recordHeight);
            this.api.setSizealterable(true);
            int mode = 0;
            // The shared mode is 2 only when recordMode is EncoderMode, and 0 for every other mode.
            if (recordMode == VCS_EVENT_TYPE.EncoderMode)
                mode = 2;
            MMKVUtil.getInstance().shareConfig(recordFps, recordBitrate, recordWidth, recordHeight, mode, 0);
        }
    }

    /**
     * 配置录屏通知
     *
     * @param iconId      Int 通知的小图标
     * @param title       String 通知标题
     * @param description String 通知消息内容
     * @param buttonText  String 系统通知红条停止按钮文本内容
     */
    public void setRecordNotification(int iconId, String title, String description, String buttonText) {
        if (this.api != null) {
            this.api.setNotificationSmallIcon(iconId);
            this.api.setNotificationTitle(title);
            this.api.setNotificationDescription(description);
            this.api.setNotificationButtonText(buttonText);
        }
    }

    /**
     * 桌面录屏状态监听
     */
    public void setScreenRecordListener(VcsApi.ScreenRecordListener listener) {
        if (this.api != null) {
            this.api.setScreenRecordListener(listener);
        }
    }

    public void setAudioPriority(boolean enable, int mode) {
        if (this.api != null) {
            this.api.SetAudioPriority(enable, mode);
        }
    }

    /**
     * 关闭摄像头
     */
    public void closeCamera() {
        if (this.api != null) {
            this.api.VCS_CloseCamera();
        }
    }

    /**
     * @return Boolean 共享屏幕是否在录制中
     */
    public boolean isBusyRecording() {
        if (this.api != null) {
            return this.api.isBusyRecording();
        }
        return false;
    }

    /**
     * Describes the screen stream: id 4, channel 2, screen channel type, and the sizes and rates
     * from initScreenRecorder.
     */
    private Models.Stream getRecordingStream() {
        Models.Stream.Builder stream = Models.Stream.newBuilder();
        stream.setId(4);
        stream.setChannel(2);
        stream.setChannelType(Models.ChannelType.CT_Screen);
        stream.setBitrate(recordBitrate);
        stream.setFps(recordFps);
        stream.setWidth(recordWidth);
        stream.setHeight(recordHeight);
        stream.setName("录屏");
        stream.setType(Models.StreamType.Stream_Main);
        stream.setAngle(VCS_EVENT_TYPE.VIDEO_SCREEN_0);
        return stream.build();
    }

    /**
     * 请求录屏权限，成功后开启录屏共享
     */
    public void startScreenRecording() {
        // Does nothing while already recording. On RESULT_OK, video sending is set to 0, recording
        // starts, stream 4 is announced in EncoderMode, sharing starts, and the state heartbeat
        // goes out.
        if (this.api != null) {
            //屏幕录制是否在繁忙状态
            if (!this.isBusyRecording()) {
                //获取MediaProjectionManager
                MediaProjectionManager mMediaProjectionManager =
                        (MediaProjectionManager) mActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                if (mMediaProjectionManager != null) {
                    //获取录屏请求
                    Intent permissionIntent = mMediaProjectionManager.createScreenCaptureIntent();
                    //发起录屏请求
                    ActivityLauncher.init(mActivity).startActivityForResult(permissionIntent, (resultCode, data) -> {
                        //若resultCode 等于 -1 则代表请求权限开启录屏成功
                        if (resultCode == Activity.RESULT_OK) {
                            // 关闭摄像头视频发送
                            this.api.VCS_EnableSendVideo(roomHandle, getAccount().getStreamId(), 0);
                            //启动录屏
                            this.api.startScreenRecording(data, resultCode, mActivity);
                            // The stream notification is sent only in EncoderMode, the same
                            // condition stopScreenRecording uses for the removal notification.
                            if (recordMode == VCS_EVENT_TYPE.EncoderMode) {
                                sendStreamChangedNotify(Models.Operation.Operation_Add, getRecordingStream());
                            }
                            startToShare();
                            this.heartbeatMsg(false);
                        }
                    });
                }
            }
        }
    }

    /**
     * 停止屏幕录制
     */
    public void stopScreenRecording() {
        // Camera sending goes back to hold (1) unless the camera is active; stream 4 is removed
        // only if recording was running, but stopToShare is sent either way.
        if (this.api != null) {
            if (getAccount().getVideoState() != Models.DeviceState.DS_Active) {
                //恢复摄像头视频发送
                api.VCS_EnableSendVideo(roomHandle, getAccount().getStreamId(), 1);
            }
            if (this.isBusyRecording()) {
                this.api.stopScreenRecording();
                if (recordMode == VCS_EVENT_TYPE.EncoderMode) {
                    sendStreamChangedNotify(Models.Operation.Operation_Remove, getRecordingStream());
                }
            }
            this.stopToShare();
            this.heartbeatMsg(false);
        }
    }

    /**
     * 设置本地视频数据回调
     *
     * @param localVideoOnFrame
     */
    public void setLocalVideo(LocalVideoOnFrame localVideoOnFrame) {
        if (this.api != null) {
            this.api.setLocalVideoOnFrame(localVideoOnFrame);
        }
    }

    /**
     * 打开并设置本地音频数据回调
     *
     * @param localAudioOnFrame
     */
    public void setLocalAudio(LocalAudioOnFrame localAudioOnFrame) {
        if (this.api != null) {
            this.api.openLocalAudioFrame(true);
            this.api.setLocalAudioOnFrame(localAudioOnFrame);
        }
    }

    /**
     * 本地音频数据回调
     *
     * @param audioOnFrame
     */
    public void setAudioRecordCallback(AudioRecordOnFrame audioOnFrame) {
        if (this.api != null) {
            this.api.VCS_setAudioRecordCallback(audioOnFrame);
        }
    }

    public void streamKickOut(String accountId) {
        if (this.api != null) {
            // Finds the member's sdkNo by account id; 0, meaning not found, sends nothing.
            int handle = 0;
            synchronized (accountList) {
                for (Map.Entry<Integer, Models.Account> integerAccountEntry : accountList.entrySet()) {
                    if (integerAccountEntry.getValue().getId().equals(accountId)) {
                        handle = integerAccountEntry.getKey();
                        break;
                    }
                }
            }
            if (handle != 0) {
                this.api.VCS_kickout(handle);
            }
        }
    }

    /**
     * Returns the id of the first stream matching channel type and stream type, plus channel when
     * the stream has one; returns 1 when none matches.
     */
    public int getStreamMask(Models.Account member, int channel, Models.ChannelType type, Models.StreamType streamType) {
        synchronized (member.getStreamsList()) {
            for (Models.Stream stream : member.getStreamsList()) {
                if (stream.hasChannel()) {
                    if (stream.getChannel() == channel && stream.getChannelType() == type && stream.getType() == streamType) {
                        return stream.getId();
                    }
                } else if (stream.getChannelType() == type && stream.getType() == streamType) {
                    return stream.getId();
                }
            }
        }
        return 1;

    }

    /**
     * 设置指定用户的流，setStreamTrack为同步直接返回状态，setStreamTrackAsync 为异步返回状态
     *
     * @param streamID
     * @param streamMask
     * @return
     */
    public boolean setStreamTrack(int streamID, int streamMask) {
        VcsLogUtil.getInstance().meetLog("setStreamTrack:::streamId:" + streamID + "   mask:" + streamMask
                + "   result:" + (this.api != null));
        // The local stream is refused with false.
        if (streamID == getAccount().getStreamId()) {
            return false;
        }
        if (this.api != null) {
            this.api.VCS_set_track_sync(streamMask, streamID);
        }
        // The CDN path gets the same mask after its 250 ms debounce, and the mask is saved for
        // replay on connect and rejoin.
        pickCDNMember(streamID, true, streamMask);
        memberTrackMap.put(streamID, streamMask);
        return true;
    }

    public boolean setStreamTrackAsync(int streamID, int streamMask) {
        // Same as setStreamTrack, but through the native asynchronous call.
        VcsLogUtil.getInstance().meetLog("setStreamTrackAsync:::streamId:" + streamID + "   mask:" + streamMask);
        if (streamID == getAccount().getStreamId()) {
            return false;
        }
        if (this.api != null) {
            this.api.VCS_set_track(streamMask, streamID);
        }
        pickCDNMember(streamID, true, streamMask);
        memberTrackMap.put(streamID, streamMask);
        return true;
    }

    /**
     * 指定accountId 和通道来设置显示哪个人的视频流
     *
     * @param accountId
     * @param acc
     */
    public int pickStream(String accountId, int acc, Models.ChannelType type, Models.StreamType streamType) {
        // Searches by account id and returns the mask it picked, or 1 without picking when the id
        // is unknown.
        synchronized (accountList) {
            for (Map.Entry<Integer, Models.Account> integerAccountEntry : accountList.entrySet()) {
                Models.Account member = integerAccountEntry.getValue();
                if (!member.getId().equals(accountId))
                    continue;
                int mask = getStreamMask(member, acc, type, streamType);
                // 流存在的情况，取流
                if (mask > 0) {
                    setStreamTrack(member.getStreamId(), mask);
                }
                return mask;
            }
        }
        return 1;
    }

    /**
     * Looks the member up by sdkNo; returns 1 when it is absent.
     */
    public int pickStream(Integer handle, int acc, Models.ChannelType type, Models.StreamType streamType) {
        synchronized (accountList) {
            Models.Account account = accountList.get(handle);
            int mask = 1;
            if (account != null) {
                mask = getStreamMask(account, acc, type, streamType);
                // 流存在的情况，取流
                if (mask > 0) {
                    setStreamTrack(account.getStreamId(), mask);
                }
            }
            return mask;
        }
    }

    public int pickStreamAsync(String accountId, int acc, Models.ChannelType type, Models.StreamType streamType) {
        synchronized (accountList) {
            for (Map.Entry<Integer, Models.Account> integerAccountEntry : accountList.entrySet()) {
                Models.Account member = integerAccountEntry.getValue();
                if (!member.getId().equals(accountId))
                    continue;
                int mask = getStreamMask(member, acc, type, streamType);
                // 流存在的情况，取流
                if (mask > 0) {
                    setStreamTrackAsync(member.getStreamId(), mask);
                }
                return mask;
            }
        }
        return 1;
    }

    /**
     * 简化取主流函数
     *
     * @param accountId
     * @return
     */
    public int pickStreamMain(String accountId) {
        return pickStream(accountId, 1, Models.ChannelType.CT_Default, Models.StreamType.Stream_Main);
    }

    /**
     * 简化取主流函数
     *
     * @param handle
     * @return
     */
    public int pickStreamMain(Integer handle) {
        return pickStream(handle, 1, Models.ChannelType.CT_Default, Models.StreamType.Stream_Main);
    }

    /**
     * 简化取主流函数
     *
     * @param accountId
     * @return
     */
    public int pickStreamMainAsync(String accountId) {
        return pickStreamAsync(accountId, 1, Models.ChannelType.CT_Default, Models.StreamType.Stream_Main);
    }

    /**
     * 简化取辅流函数
     *
     * @param accountId
     * @return
     */
    public int pickStreamSub(String accountId) {
        return pickStream(accountId, 1, Models.ChannelType.CT_Default, Models.StreamType.Stream_Sub);
    }

    /**
     * 简化取辅流函数
     *
     * @param handle
     * @return
     */
    public int pickStreamSub(Integer handle) {
        return pickStream(handle, 1, Models.ChannelType.CT_Default, Models.StreamType.Stream_Sub);
    }

    /**
     * 简化取辅流函数
     *
     * @param accountId
     * @return
     */
    public int pickStreamSubAsync(String accountId) {
        return pickStreamAsync(accountId, 1, Models.ChannelType.CT_Default, Models.StreamType.Stream_Sub);
    }

    public int getEncoderCounts() {
        if (this.api != null) {
            return this.api.VCS_getEncoderCounts();
        } else {
            return -1;
        }
    }

    /**
     * @param p 服务器的包
     * @desc 按命令分发处理服务器下发的包
     */
    private void onPacket(final Packet p) throws InvalidProtocolBufferException {
        // Every packet is dropped before open() and after close().
        if (!active) {
            return;
        }
        long start = System.currentTimeMillis();
        final Models.Command cmd = p.getCommand();
        GeneratedMessageV3 msg = null;
        // Enter reply: sets entered from the result, marks the reply as received, and reports the
        // code even on failure; on success the listed members, the room and the own account are
        // applied.
        if (cmd == Models.Command.CMD_Room_Enter) {
            this.entered = (p.getResult() == Models.Result.RESULT_OK);
            if (this.entered) {
                heartBeatErrorCount = 0;
            }
            enteredFlag = true;
            eventOnEnter(p.getResult().getNumber());
            RoomServer.EnterRoomResponse res = null;
            try {
                res = RoomServer.EnterRoomResponse.parseFrom(p.getData());
                msg = res;
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            // Time from arrival to parse, logged with the room message id.
            long consume = System.currentTimeMillis() - start;
            if (null != msg) {
                String msgID = res.getRoom().getMsgId();
                if (this.entered) {
                    for (Models.Account acc : res.getMembersList()) {
                        onNotifyEnter(acc, msgID);
                    }
                    onNotifyRoom(res.getRoom());
                    onNotifyMyAccount(res.getMe(), true);
                }
                // The no-send hold set in initVcsApi is lifted once any enter reply parses.
                setUnUploadStatus(false);
                String roomInfo = JsonUtil.toJson(msg);
                putMMKV(p, roomInfo);
                putMMKVSDKLog(p, roomInfo, msgID, consume);
            }
        } else if (cmd == Models.Command.CMD_Room_Exit) {
            RoomServer.ExitNotify exit = null;
            try {
                exit = RoomServer.ExitNotify.parseFrom(p.getData());
                msg = exit;
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            // The exit result code reaches onExit even when the body fails to parse.
            putMMKV(p, msg);
            runableEvent(() -> {
                if (roomEvent != null) {
                    roomEvent.onExit(p.getResult().getNumber());
                }
            });
        } else if (cmd == Models.Command.CMD_Room_Heartbeat) {
            onHeartbeat(p);
        } else if (cmd == Models.Command.CMD_Room_NotifyAccount) {
            onNotifyAccount(p);
        } else if (cmd == Models.Command.CMD_Room_NotifyRoom) {
            onNotifyRoom(p);
        } else if (cmd == Models.Command.CMD_Room_NotifyBegin) {
            onNotifyBegin(p);
        } else if (cmd == Models.Command.CMD_Room_NotifyEnded) {
            onNotifyEnd(p);
        } else if (cmd == Models.Command.CMD_Room_NotifyEnter) {
            onNotifyEnter(p);
        } else if (cmd == Models.Command.CMD_Room_NotifyExit) {
            onNotifyExit(p);
        } else if (cmd == Models.Command.CMD_Room_NotifyKickout) {
            onNotifyKickOut(p);
        } else if (cmd == Models.Command.CMD_Room_NotifyMyAccount) {
            onNotifyMyAccount(p);
        } else if (cmd == Models.Command.CMD_Room_NotifyStreamChanged) {
            onNotifyStreamChanged(p);
        } else if (cmd == Models.Command.CMD_Room_NotifyPassthrough) {
            onNotifyPassThrough(p);
        } else if (cmd == Models.Command.CMD_Room_NotifyHostCtrlStream) {
            onNotifyHostCtrlStream(p);
        } else if (cmd == Models.Command.CMD_Room_NotifyChat) {
            onNotifyChat(p);
        } else if (cmd == Models.Command.CMD_Room_NotifyHandUp) {
            onNotifyHandUp(p);
        } else if (cmd == Models.Command.CMD_Room_NotifyRoomRecoveryHost) {
            onNotifyRecoveryHost(p);
        } else if (cmd == Models.Command.CMD_Room_NotifyRoomMoveHost) {
            onNotifyMoveHost(p);
        } else if (cmd == Models.Command.CMD_Room_NotifyRoomUnionHost) {
            onNotifyUnionHost(p);
        } else if (cmd == Models.Command.CMD_Room_XChat_Event) {
            onNotifyXChat(p);
        } else if (cmd == Models.Command.CMD_Room_McuStatus) {
            onNotifyMCU(p);
        } else if (cmd == Models.Command.CMD_Webinar_Notify_Role) {
            onNotifyWebinarRole(p);
        } else if (cmd == Models.Command.CMD_Webinar_Notify_Audience_Num) {
            onNotifyAudienceNum(p);
        } else if (cmd == Models.Command.CMD_Room_NotifySpeechError) {
            onNotifySpeechError(p);
        } else if (cmd == Models.Command.CMD_Room_Identity_Verify_Required_Notify) {
            onNotifyIdentityVerifyRequired(p);
        } else if (cmd == Models.Command.CMD_Room_NotifyDetectionResult) {
            onNotifyDetectionResult(p);
        } else if (cmd == Models.Command.CMD_Room_NotifyBanResult) {
            onNotifyBanResult(p);
        } else if (cmd == Models.Command.CMD_Room_Mcu_Record_Follow_Notify) {
            onNotifyRoomMcuRecordFollow(p);
        }
    }

    private void eventOnEnter(int code){
        runableEvent(()->{
            if (roomEvent != null){
                roomEvent.onEnter(code);
            }
        });
    }

    private void onHeartbeat(Packet packet){
        // A failed heartbeat clears entered, so heartbeats stop until another enter reply
        // succeeds, and the code is reported through onEnter.
        if (packet.getResult() == Models.Result.RESULT_OK){
            entered = true;
            heartBeatErrorCount = 0;
        }else {
            entered = false;
            int code = packet.getResult().getNumber();
            eventOnEnter(code);
            //心跳次数大于多少次就判定超时
            checkHeartBeatError();
        }
        putMMKV(packet,"");
    }

    private void checkHeartBeatError(){
        // Four or more unanswered enter or heartbeat sends set the local timeout code.
        if (heartBeatErrorCount >= 4){
            onEnterCode = Models.Result.RESULT_LocalTimeout.getNumber();
        }
    }


    private void onNotifyAccount(Packet packet){
        RoomServer.AccountNotify accountNotify = null;
        try {
            accountNotify = RoomServer.AccountNotify.parseFrom(packet.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        // Account updates are applied on the event thread through eventOnNotifyAccount; a failed
        // parse drops the packet.
        if(accountNotify != null){
            putMMKV(packet,accountNotify);
            Models.Account notifyAccount = accountNotify.getAccount();
            runableEvent(()->{
                eventOnNotifyAccount(notifyAccount);
            });
        }
    }


    private void onNotifyMyAccount(Models.Account account,boolean relaunch){
        RoomServer.MyAccountNotify.Builder myAccountNotify = RoomServer.MyAccountNotify.newBuilder();
        myAccountNotify.setAccount(account);

        //更新自己的信息
        updateAccount(account);

        // After an enter (relaunch true), audio sending is enabled again when both the local state
        // and the server's state are active.
        if (api != null  && relaunch){
            //自己的音频与通知中的音频都处于开启状态
            if (getAccount().getAudioState()==Models.DeviceState.DS_Active &&
                    account.getAudioState() == Models.DeviceState.DS_Active){
                api.VCS_EnableSendAudio(roomHandle,getAccount().getStreamId(),0);
            }
        }

        runableEvent(()->{
            if (roomEvent != null){
                roomEvent.onNotifyMyAccount(myAccountNotify.build(),relaunch);
            }
        });

    }

    private void onNotifyMyAccount(Packet packet){
        RoomServer.MyAccountNotify myAccountNotify = null;
        try {
            myAccountNotify = RoomServer.MyAccountNotify.parseFrom(packet.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        if(roomEvent != null && myAccountNotify != null){
            putMMKV(packet,myAccountNotify);
            // Pushed notifies never count as a relaunch.
            boolean relaunch = false;
            //更新自己的信息
            onNotifyMyAccount(myAccountNotify.getAccount(),relaunch);
        }
    }

    private void updateAccount(Models.Account account) {
        VcsServer.ROOM_NICKNAME = account.getNickname();
        // Only fields present in the server's account are copied onto the local one; any change is
        // stored and pushed back with a state heartbeat.
        Models.Account.Builder local = getAccount().toBuilder();

        boolean update = false;
        if (account.hasExtendInfo()){
            local.setExtendInfo(account.getExtendInfo());
            update = true;
        }
        if (account.hasNickname()){
            local.setNickname(account.getNickname());
            update = true;
        }
        if (account.hasName()){
            local.setName(account.getName());
            update = true;
        }
        if (account.hasTag()){
            local.setTag(account.getTag());
            update = true;
        }
        if (account.hasMode()){
            local.setMode(account.getMode());
            update = true;
        }
        if (account.hasAddress()){
            local.setAddress(account.getAddress());
            update = true;
        }
        if (account.hasDeviceAddress()){
            local.setDeviceAddress(account.getDeviceAddress());
            update = true;
        }
        if (account.hasErrMsg()){
            local.setErrMsg(account.getErrMsg());
            update = true;
        }
        if (account.hasRelativePortrait()){
            local.setRelativePortrait(account.getRelativePortrait());
            update = true;
        }
        if (account.hasSharedPicture()){
            local.setSharedPicture(account.getSharedPicture());
            update = true;
        }
        if (account.hasRole()){
            local.setRole(account.getRole());
            //角色变更，通知透传监听
            if (vcsPassThroughListener != null){
                vcsPassThroughListener.onMsgEvent(2002,unicodeFormat(account));
            }
            update = true;
        }
        if (account.hasChatState()){
            local.setChatState(account.getChatState());
            update = true;
        }
        if (account.hasHus()){
            local.setHus(account.getHus());
            update = true;
        }

        if (update){
            setAccount(local.build());
            heartbeatMsg(false);
        }
    }

    private void onNotifyRoom(Models.Room room){
        setRoom(room);
        // Sharing type number 3 starts tracking a sharer, 0 clears it and closes its CDN video,
        // and other values leave the sharing state unchanged.
        switch (room.getSharingType().getNumber()){
            case 3:
                smScreenFrameCt = 0;
                shareAccountSdkNo = room.getSharingSdkno();
                shareMask = room.getSharingStreamId();
                // A non-numeric sharing sdkNo is rethrown as an unchecked exception.
                try {
                    //更新共享者的姓名
                    Models.Account tmp = accountList.get(Integer.parseInt(shareAccountSdkNo));
                    setUserLabel(tmp);
                } catch (NumberFormatException e) {
                    throw new RuntimeException(e);
                }
                break;
            case 0:
                //停止当前低码流
                if (!shareAccountSdkNo.isEmpty()){
                    pickCDNMember(Integer.parseInt(shareAccountSdkNo),false,0);
                }
                shareAccountSdkNo = "";
                shareMask = "";
                shareWidth = 0;
                shareHeight = 0;
                shareFps = 0;
                break;
        }

        //设置有MCU topo的
        if (room.getMcuMode() != Models.McuMode.McuMode_None){
            // Any MCU mode reapplies the default track.
            updateMCUTrack();
        }
        runableEvent(()->{
            if (roomEvent != null){
                roomEvent.onNotifyRoom(room);
            }
        });
    }

    private void onNotifyRoom(Packet packet){
        RoomServer.RoomNotify roomNotify = null;
        try {
            roomNotify = RoomServer.RoomNotify.parseFrom(packet.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        // The room notify is dropped entirely when roomEvent is null, so the stored room is not
        // updated either.
        if(roomEvent != null && roomNotify != null){
            putMMKV(packet,roomNotify);
            onNotifyRoom(roomNotify.getRoom());
        }
    }


    private void onNotifyStreamChanged(Packet packet){
        RoomServer.StreamNotify streamNotify = null;
        try {
            streamNotify = RoomServer.StreamNotify.parseFrom(packet.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        if(roomEvent != null && streamNotify != null){
            putMMKV(packet,streamNotify);
            //自己的不回调
            if (streamNotify.getAccountId().equals(getAccount().getId())){
                return;
            }
            RoomServer.StreamNotify finalStreamNotify = streamNotify;
            runableEvent(()->{
                if (roomEvent != null){
                    roomEvent.onNotifyStreamChanged(finalStreamNotify);
                }
            });
        }
    }


    private void onNotifyPassThrough(Packet packet){
        RoomServer.PassthroughNotify passthroughNotify = null;
        try {
            passthroughNotify = RoomServer.PassthroughNotify.parseFrom(packet.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        if(roomEvent != null && passthroughNotify != null){
            putMMKV(packet,passthroughNotify);
            RoomServer.PassthroughNotify finalPassthroughNotify = passthroughNotify;
            runableEvent(()->{
                if (roomEvent != null){
                    roomEvent.onNotifyPassThough(finalPassthroughNotify);
                }
            });
        }
    }

    private void onNotifyHostCtrlStream(Packet packet){
        RoomServer.HostCtrlStreamNotify hostCtrlStreamNotify = null;
        try {
            hostCtrlStreamNotify = RoomServer.HostCtrlStreamNotify.parseFrom(packet.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        if(roomEvent != null && hostCtrlStreamNotify != null){
            putMMKV(packet,hostCtrlStreamNotify);
            RoomServer.HostCtrlStreamNotify finalHostCtrlStreamNotify = hostCtrlStreamNotify;
            runableEvent(()->{
                if (roomEvent != null){
                    roomEvent.onNotifyHostCtrlStream(finalHostCtrlStreamNotify);
                }
            });
        }
    }

    private void onNotifyBegin(Packet packet){
        RoomServer.RoomBeginNotify roomBeginNotify = null;
        try {
            roomBeginNotify = RoomServer.RoomBeginNotify.parseFrom(packet.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        if(roomEvent != null && roomBeginNotify != null){
            putMMKV(packet,roomBeginNotify);
            RoomServer.RoomBeginNotify finalRoomBeginNotify = roomBeginNotify;
            runableEvent(()->{
                if (roomEvent != null){
                    roomEvent.onNotifyBegin(finalRoomBeginNotify.getRoomId());
                }
            });
        }
    }

    private void onNotifyEnd(Packet packet){
        RoomServer.RoomEndedNotify roomEndNotify = null;
        try {
            roomEndNotify = RoomServer.RoomEndedNotify.parseFrom(packet.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        if(roomEvent != null && roomEndNotify != null){
            putMMKV(packet,roomEndNotify);
            RoomServer.RoomEndedNotify finalRoomEndNotify = roomEndNotify;
            runableEvent(()->{
                if (roomEvent != null){
                    roomEvent.onNotifyEnd(finalRoomEndNotify.getRoomId());
                }
            });
        }
    }


    private void onNotifyChat(Packet packet){
        RoomServer.ChatNotify chatNotify = null;
        try {
            chatNotify = RoomServer.ChatNotify.parseFrom(packet.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        if(roomEvent != null && chatNotify != null){
            putMMKV(packet,chatNotify);
            //自己的不回调
            if (chatNotify.getAccountId().equals(getAccount().getId())){
                return;
            }

            RoomServer.ChatNotify finalChatNotify = chatNotify;
            runableEvent(()->{
                if (roomEvent != null){
                    roomEvent.onNotifyChat(finalChatNotify);
                }
            });
        }
    }

    private void onNotifyHandUp(Packet packet){
        RoomServer.HandUpNotify handUpNotify = null;
        try {
            handUpNotify = RoomServer.HandUpNotify.parseFrom(packet.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        if(roomEvent != null && handUpNotify != null){
            putMMKV(packet,handUpNotify);
            RoomServer.HandUpNotify finalHandUpNotify = handUpNotify;
            runableEvent(()->{
                if (roomEvent != null){
                    //设置自己的举手状态为None
                    handUp(Models.HandUpStatus.HUS_None);
                    roomEvent.onNotifyHandUp(finalHandUpNotify);
                }
            });
        }
    }


    private void onNotifyRecoveryHost(Packet packet){
        RoomServer.RoomRecoveryHostNotify recoveryHostNotify = null;
        try {
            recoveryHostNotify = RoomServer.RoomRecoveryHostNotify.parseFrom(packet.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        // Host notifications are dropped when roomHostEvent is null.
        if(roomHostEvent != null && recoveryHostNotify != null){
            putMMKV(packet,recoveryHostNotify);
            RoomServer.RoomRecoveryHostNotify finalRecoveryHostNotify = recoveryHostNotify;
            runableEvent(()->{
                if (roomHostEvent != null){
                    roomHostEvent.onNotifyRecoveryHost(finalRecoveryHostNotify);
                }
            });
        }
    }


    private void onNotifyMoveHost(Packet packet){
        RoomServer.RoomMoveHostNotify moveHostNotify = null;
        try {
            moveHostNotify = RoomServer.RoomMoveHostNotify.parseFrom(packet.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        if(roomHostEvent != null && moveHostNotify != null){
            putMMKV(packet,moveHostNotify);
            RoomServer.RoomMoveHostNotify finalMoveHostNotify = moveHostNotify;
            runableEvent(()->{
                if (roomHostEvent != null){
                    roomHostEvent.onNotifyMoveHost(finalMoveHostNotify);
                }
            });
        }
    }

    private void onNotifyUnionHost(Packet packet){
        RoomServer.RoomUnionHostNotify unionHostNotify = null;
        try {
            unionHostNotify = RoomServer.RoomUnionHostNotify.parseFrom(packet.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        if(roomHostEvent != null && unionHostNotify != null){
            putMMKV(packet,unionHostNotify);
            RoomServer.RoomUnionHostNotify finalUnionHostNotify = unionHostNotify;
            runableEvent(()->{
                if (roomHostEvent != null){
                    roomHostEvent.onNotifyUnionHost(finalUnionHostNotify);
                }
            });
        }
    }


    private void onNotifyXChat(Packet packet){
        RoomServer.XChatEvent chatEvent = null;
        try {
            chatEvent = RoomServer.XChatEvent.parseFrom(packet.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        // XChat notifications are dropped when roomXChatEvent is null.
        if(roomXChatEvent != null && chatEvent != null){
            putMMKV(packet,chatEvent);
            RoomServer.XChatEvent finalChatEvent = chatEvent;
            runableEvent(()->{
                if (roomXChatEvent != null){
                    roomXChatEvent.onNotifyXChat(finalChatEvent);
                }
            });
        }
    }

    private void onNotifyMCU(Packet packet) {
        RoomServer.McuRunStateNotify mcuState = null;
        try {
            mcuState = RoomServer.McuRunStateNotify.parseFrom(packet.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        if(roomEvent != null && mcuState != null){
            putMMKV(packet,mcuState);
            RoomServer.McuRunStateNotify finalMcuState = mcuState;
            runableEvent(()->{
                if (roomEvent != null){
                    roomEvent.onMcuRunStateNotify(finalMcuState);
                }
            });
        }
    }

    private void onNotifyAudienceNum(Packet packet){
        RoomServer.WebinarAudienceNumNotify audienceNum = null;
        try {
            audienceNum = RoomServer.WebinarAudienceNumNotify.parseFrom(packet.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        if(roomEvent != null && audienceNum != null){
            putMMKV(packet,audienceNum);
            RoomServer.WebinarAudienceNumNotify finalAudienceNum = audienceNum;
            runableEvent(()->{
                if (roomEvent != null){
                    roomEvent.onNotifyAudienceNum(finalAudienceNum);
                }
            });
        }
    }

    private void onNotifyWebinarRole(Packet packet){
        RoomServer.WebinarRoleNotify webinarRole = null;
        try {
            webinarRole = RoomServer.WebinarRoleNotify.parseFrom(packet.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        if(roomEvent != null && webinarRole != null){
            putMMKV(packet,webinarRole);
            RoomServer.WebinarRoleNotify finalWebinarRole = webinarRole;
            runableEvent(()->{
                if (roomEvent != null){
                    roomEvent.onNotifyWebinarRole(finalWebinarRole);
                }
            });
        }
    }


    //发言错误通知
    private void onNotifySpeechError(Packet packet){
        RoomServer.RoomSpeechErrorNotify errorNotify = null;
        try {
            errorNotify = RoomServer.RoomSpeechErrorNotify.parseFrom(packet.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        if(roomEvent != null && errorNotify != null){
            putMMKV(packet,errorNotify);
            RoomServer.RoomSpeechErrorNotify finalErrorNotify = errorNotify;
            runableEvent(()->{
                if (roomEvent != null){
                    roomEvent.onNotifySpeechError(finalErrorNotify);
                }
            });
        }
    }

    //身份信息校验需求通知
    private void onNotifyIdentityVerifyRequired(Packet packet){
        RoomServer.IdentityVerifyRequiredNotify required = null;
        try {
            required = RoomServer.IdentityVerifyRequiredNotify.parseFrom(packet.getData());
        } catch (InvalidProtocolBufferException e) {
            // A parse failure here throws instead of being printed.
            throw new RuntimeException(e);
        }
        if(roomEvent != null && required != null){
            putMMKV(packet,required);
            RoomServer.IdentityVerifyRequiredNotify finalRequired = required;
            runableEvent(()->{
                if (roomEvent != null){
                    roomEvent.onNotifyIdentityVerifyRequired(finalRequired);
                }
            });
        }
    }

    //检测结果通知
    private void onNotifyDetectionResult(Packet packet){
        RoomServer.CmdRoomDetectionResultNotify notify = null;
        try {
            notify = RoomServer.CmdRoomDetectionResultNotify.parseFrom(packet.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        if(roomEvent != null && notify != null){
            putMMKV(packet,notify);
            RoomServer.CmdRoomDetectionResultNotify finalResultNotify = notify;
            runableEvent(()->{
                if (roomEvent != null){
                    roomEvent.onNotifyDetectionResult(finalResultNotify);
                }
            });
        }
    }

    //检测禁止通知
    private void onNotifyBanResult(Packet packet){
        RoomServer.CmdRoomDetectionBanNotify notify = null;
        try {
            notify = RoomServer.CmdRoomDetectionBanNotify.parseFrom(packet.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        if(roomEvent != null && notify != null){
            putMMKV(packet,notify);
            RoomServer.CmdRoomDetectionBanNotify finalNotify = notify;
            runableEvent(()->{
                if (roomEvent != null){
                    roomEvent.onNotifyDetectionBan(finalNotify);
                }
            });
        }
    }


    //跟随布局通知
    private void onNotifyRoomMcuRecordFollow(Packet packet){
        RoomServer.RoomMcuRecordFollowNotify followNotify = null;
        try {
            followNotify = RoomServer.RoomMcuRecordFollowNotify.parseFrom(packet.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        if(roomEvent != null && followNotify != null){
            putMMKV(packet,followNotify);
            RoomServer.RoomMcuRecordFollowNotify finalFollowNotify = followNotify;
            runableEvent(()->{
                if (roomEvent != null){
                    roomEvent.onNotifyRoomMcuRecordFollow(finalFollowNotify);
                }
            });
        }
    }


    private void putMMKV(Packet packet, Message ma){
        // Stores the command, the JSON body, the result and the packet type numbers for each
        // packet.
        MMKVUtil.getInstance().msg(packet.getCommand().getNumber(), JsonUtil.toJson(ma),packet.getResult().getNumber(),packet.getPacketType().getNumber());
    }

    private void putMMKV(Packet packet, String ma){
        MMKVUtil.getInstance().msg(packet.getCommand().getNumber(), ma,packet.getResult().getNumber(),packet.getPacketType().getNumber());
    }

    /**
     * Holds the client weakly, so pending delayed picks do not keep it reachable.
     */
    private static class RoomClientHandler extends Handler {

        private final WeakReference<RoomClient> helperWeakReference;

        public RoomClientHandler(RoomClient helper) {
            helperWeakReference = new WeakReference<>(helper);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            RoomClient roomClient = helperWeakReference.get();

            if (roomClient != null) {
                // what 10 marks the end of a CPU sample; any other value is tried both as a video
                // pick key and, minus 88888, as an audio pick key.
                if (msg.what != 10) {
                    VcsLogUtil.getInstance().LoggerLog("pickCDNMember   what:" + msg.what + "   exist:"
                            + roomClient.pickCDNBeanMap.containsKey(msg.what));
                    // A request that was cancelled or already applied has left the map, so a late
                    // message finds nothing to do.
                    if (roomClient.pickCDNBeanMap.containsKey(msg.what)) {
                        PickCDNBean pickCDNBean = roomClient.pickCDNBeanMap.get(msg.what);
                        if (pickCDNBean != null) {
                            roomClient.pickCDNMemberDone(pickCDNBean.getSdkNo(),
                                    pickCDNBean.isPick(),
                                    pickCDNBean.getMask(),
                                    pickCDNBean.isCoverMask());
                        }
                    }

                    if (roomClient.pickCDNAudioBeanMap.containsKey(roomClient.getAudioHandlerMsgSdkNo(msg.what))) {
                        PickCDNAudioBean pickCDNAudioBean = roomClient.pickCDNAudioBeanMap.get(roomClient.getAudioHandlerMsgSdkNo(msg.what));
                        if (pickCDNAudioBean != null) {
                            roomClient.pickCDNAudioMemberDone(pickCDNAudioBean.getSdkNo(),
                                    pickCDNAudioBean.isPick());
                        }
                    }

                } else {
                    //CPU 采集结束, 上报指标
                    if (roomClient.cpuProfiler != null) {
                        roomClient.cpuProfiler.stop();
                    }
                    roomClient.collectMetric();
                }
            }
        }
    }

    //根据 handler audio msg what 值获取 sdkNo
    public int getAudioHandlerMsgSdkNo(int what) {
        // Inverse of formatAudioHandlerMsgSdkNo, so what 90122 gives sdkNo 1234.
        return what - 88888;
    }

    //根据sdkNo 获取 handler audio msg what 值
    private int formatAudioHandlerMsgSdkNo(int what) {
        return what + 88888;
    }

    private void putMMKVSDKLog(Packet packet, String dataInfo, String msgId, long costTime) {
        MMKVUtil.getInstance().sdkLog(packet.getCommand().getNumber(), dataInfo, msgId, costTime);
    }

    private void putSDKLog(String log) {
        MMKVUtil.getInstance().sdkLog(log);
    }

    public Map<Integer, Models.Account> getAccountList() {
        // Returns the live synchronized map; iterate it while holding its lock.
        return accountList;
    }

    private void onNotifyEnter(Models.Account account, String meetingId) {
        int streamId = account.getStreamId();

        // Stream id 0 and the local stream are ignored. A member with saved state who is already
        // picked is re-picked with the global mute applied before the enter event is posted.
        if (streamId == 0 || streamId == getAccount().getStreamId()) return;

        MediaStatusBean mediaStatusBean = mediaStatusBeans.get(streamId);

        if (mediaStatusBean != null) {
            if (pickList.contains(streamId)) {
                enableRecv(streamId, mediaStatusBean.isVideo(), mediaStatusBean.isAudio() && !isMute);
            }
        }
        runableEvent(() -> {
            if (roomEvent != null) {
                eventOnNotifyEnter(account, meetingId);
            }
        });
    }

    private void onNotifyEnter(Packet packet) {

        // The parse and logging time is recorded with the message id.
        long preProccess = System.currentTimeMillis();

        RoomServer.EnterNotify enter = null;
        try {
            enter = RoomServer.EnterNotify.parseFrom(packet.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }

        if (enter != null) {
            String dataInfo = JsonUtil.toJson(enter);
            putMMKV(packet, dataInfo);
            long postProccess = System.currentTimeMillis() - preProccess;
            putMMKVSDKLog(packet, dataInfo, enter.getMsgId(), postProccess);
            onNotifyEnter(enter.getAccount(), enter.getMsgId());
        }
    }

    private void eventOnNotifyExit(Models.Account account) {
        if (account == null)
            return;
        // Only known remote members are handled: their media is closed and listeners are told
        // before every per-member entry is removed.
        if (account.getStreamId() == getAccount().getStreamId()) return;
        if (!accountList.containsKey(account.getStreamId())) return;
        pickMember(account.getStreamId(), false);
        if (vcsPassThroughListener != null)
            vcsPassThroughListener.onMsgEvent(2005, unicodeFormat(account));
        if (roomEvent != null) {
            roomEvent.onNotifyExit(account);
        }
        try {
            accountList.remove(account.getStreamId());
            accountLevelList.remove(account.getStreamId());
            accountLabelList.remove(account.getStreamId());
            memberTrackMap.delete(account.getStreamId());
            mediaStatusBeans.remove(account.getStreamId());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void onNotifyExit(Packet packet) {
        RoomServer.ExitNotify exitNotify = null;
        try {
            exitNotify = RoomServer.ExitNotify.parseFrom(packet.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }

        if (exitNotify != null) {
            putMMKV(packet, exitNotify);
            Models.Account account = exitNotify.getAccount();
            runableEvent(() -> {
                if (roomEvent != null) {
                    eventOnNotifyExit(account);
                }
            });
        }
    }

    private void eventOnNotifyAccount(Models.Account account) {
        if (account == null)
            return;

        VcsLogUtil.getInstance().meetLog("onNotifyAccountStreams:" + JsonUtil.toJson(account));

        int streamId = account.getStreamId();

        // Stream id 0 and the local stream are ignored.
        if (streamId == 0 || streamId == getAccount().getStreamId()) return;

        // An account not yet known is treated as an enter first: with noPickAudio 0 its saved
        // media state is applied again, and an enter event with a random meeting id is posted.
        if (!accountList.containsKey(streamId)) {

            MediaStatusBean mediaStatusBean = mediaStatusBeans.get(streamId);

            //获取先前推流成功的消息 如果老板机有noPickAudio就不用接收之前发的拉流信息了 之后的enter和account还是正常弹出view
            if (noPickAudio == 0 && mediaStatusBean != null) {
                enableRecv(streamId, mediaStatusBean.isVideo(), mediaStatusBean.isAudio() && !isMute);
            }

            runableEvent(() -> {
                if (roomEvent != null) {
                    eventOnNotifyEnter(account, UUID.randomUUID().toString());
                }
            });
        }

        Models.Account oldAccount = accountList.get(account.getStreamId());
        // Out-of-order updates are skipped when the stored copy has a newer updatedAt: stored 200
        // ignores an incoming 150, while an incoming 0 always applies.
        if (account.getUpdatedAt() != 0 && oldAccount != null && oldAccount.getUpdatedAt() > account.getUpdatedAt()) {
            VcsLogUtil.getInstance().meetLog("eventOnNotifyAccount, oldAccount is newer, oldAccount.getName = " + oldAccount.getName()
                    + "oldAccount.getId = " + oldAccount.getId());
            return;
        }
        accountList.put(account.getStreamId(), account);
        if (roomEvent != null) {
            // In audio mode, listeners see video closed for everyone except the sharer.
            if (audioMode) {
                if (shareAccountSdkNo.equals("" + account.getStreamId())) {
                    roomEvent.onNotifyAccount(account);
                } else {
                    roomEvent.onNotifyAccount(account.toBuilder().setVideoState(Models.DeviceState.DS_Closed).build());
                }
            } else {
                roomEvent.onNotifyAccount(account);
            }
        }

        // Webinar only: CDN audio follows audio-state changes, and CDN video closes on video off
        // (except for the sharer) and reopens with the saved mask when the member is picked;
        // isSameMask true forces a fresh peer.
        if (isWebinar && vcscdnEngine != null) {
            if (account.hasAudioState() && (oldAccount == null || oldAccount.getAudioState() != account.getAudioState())) {
                pickCDNAudioMember(account.getStreamId(), account.getAudioState() == Models.DeviceState.DS_Active);
            }

            if (account.hasVideoState() && (oldAccount == null || oldAccount.getVideoState() != account.getVideoState())) {
                if (account.getVideoState() != Models.DeviceState.DS_Active) { //关闭或暂停
                    if (!shareAccountSdkNo.equals("" + account.getStreamId())) {
                        pickCDNMember(account.getStreamId(), false, 0);
                    }
                } else {
                    if (pickList.contains(account.getStreamId())) {
                        pickCDNMember(account.getStreamId(),
                                true,
                                memberTrackMap.get(account.getStreamId(), -1), true);
                    }
                }
            }

            //给终端设置标签
            if (account.getStreamsList().size() > 0) {
                setUserLabel(account);
            }

        }
    }

    private void setUserLabel(Models.Account account) {
        // For a non-sharer the first stream's angle becomes the label; for the sharer, the angle
        // of the stream whose id equals shareMask.
        if (account == null) {
            return;
        }
        //给终端设置标签
        if (account.getStreamsCount() > 0) {
            for (Models.Stream stream : account.getStreamsList()) {
                if (!shareAccountSdkNo.equals("" + account.getStreamId())) {
                    accountLabelList.put(account.getStreamId(), stream.getAngle());
                    break;
                } else {
                    if (("" + stream.getId()).equals(shareMask)) {
                        accountLabelList.put(account.getStreamId(),
                                stream.getAngle());
                        break;
                    }
                }
            }
        }
    }

    private void eventOnNotifyEnter(Models.Account account, String meetingId) {

        VcsLogUtil.getInstance().meetLog("onNotifyEnter========:" + JsonUtil.toJson(account));

        if (account == null || account.getStreamId() == getAccount().getStreamId())
            return;

        // CDN audio follows the account's audio state before the staleness check below.
        pickCDNAudioMember(account.getStreamId(), account.getAudioState() == Models.DeviceState.DS_Active);

        if (vcsPassThroughListener != null)
            vcsPassThroughListener.onMsgEvent(2004, unicodeFormat(account));

        Models.Account oldAccount = accountList.get(account.getStreamId());
        if (account.getUpdatedAt() != 0 && oldAccount != null && oldAccount.getUpdatedAt() > account.getUpdatedAt()) {
            VcsLogUtil.getInstance().meetLog("eventOnNotifyEnter, oldAccount is newer, oldAccount.getName = " + oldAccount.getName()
                    + "oldAccount.getId = " + oldAccount.getId());
            return;
        }

        // Members are stored, with level 0 and a label, only while roomEvent is set.
        if (roomEvent != null) {
            accountList.put(account.getStreamId(), account);
            accountLevelList.put(account.getStreamId(), 0);
            //给终端设置标签
            setUserLabel(account);
            if (audioMode) {
                if (shareAccountSdkNo.equals("" + account.getStreamId())) {
                    roomEvent.onNotifyEnter(account, meetingId);
                } else {
                    roomEvent.onNotifyEnter(account.toBuilder().setVideoState(Models.DeviceState.DS_Closed).build(), meetingId);
                }
            } else {
                roomEvent.onNotifyEnter(account, meetingId);
            }
        }
    }

    private void onNotifyKickOut(Packet packet) {
        RoomServer.KickoutNotify kickoutNotify = null;
        try {
            kickoutNotify = RoomServer.KickoutNotify.parseFrom(packet.getData());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }

        if (roomEvent != null && kickoutNotify != null) {
            putMMKV(packet, kickoutNotify);
            // When the kicked account is the local one, code 2010 goes to the pass-through
            // listener before the notify is forwarded.
            if (kickoutNotify.getAccountId().equals(getAccount().getId())) {
                //踢出者是自己
                if (vcsPassThroughListener != null)
                    vcsPassThroughListener.onMsgEvent(2010, unicodeFormat(getAccount()));
            }
            RoomServer.KickoutNotify finalKickoutNotify = kickoutNotify;
            runableEvent(() -> {
                if (roomEvent != null) {
                    roomEvent.onNotifyKickOut(finalKickoutNotify);
                }
            });
        }
    }

    @Override
    public void capPicture(String pictureName) {

    }

    @Override
    public void OnrealSize(int width, int height, int yRowStride) {
        // Only refreshes angle, and only while api exists.
        if (api != null) {
            angle = getDeviceRotation();
        }
    }

    @Override
    public void onFrame(byte[] buffer, int width, int height, long timestamp, int rowStride, int preViewCameraId) {
        // Each GL view gets the frame size, pixels, device angle and camera facing (1 front, 0
        // back).
        if (cameraTextureView != null) {
            cameraTextureView.update(width, height, rowStride);
            cameraTextureView.update(buffer, rowStride);
            cameraTextureView.setLANDSCAPE(angle);
            cameraTextureView.setCameraId(isFront ? 1 : 0);

        }

        if (cameraSurfaceView != null) {
            cameraSurfaceView.update(width, height, rowStride);
            cameraSurfaceView.update(buffer, rowStride);
            cameraSurfaceView.setLANDSCAPE(angle);
            cameraSurfaceView.setCameraId(isFront ? 1 : 0);
        }

        if (cameraPreview != null) {
            // Preview frames follow one camera id. With id 0 locked, frames from id 1 raise the
            // counter to 3, the fourth switches to id 1 without being forwarded, and the fifth is
            // forwarded; only a frame from the locked id resets the counter.
            if (this.preViewCameraId == -1 || this.preViewCameraId == preViewCameraId) {
                this.preViewCameraCount = 0;
                this.preViewCameraId = preViewCameraId;
                cameraPreview.onPreviewFrame(buffer, width, height, timestamp, rowStride, angle, preViewCameraId);
            } else if (this.preViewCameraId != preViewCameraId && this.preViewCameraCount > 2) {
                this.preViewCameraId = preViewCameraId;
            } else {
                this.preViewCameraCount++;
            }
        }
    }

    private void runableEvent(Runnable runnable) {
        // With attachUIThread false, events go to the private handler thread and are dropped when
        // that thread is missing or has quit.
        if (attachUIThread) {
            runableUIEvent(runnable);
        } else {
            if (handlerThread != null && handlerThread.isAlive()) {
                handler.post(runnable);
            }
        }
    }

    private void runableUIEvent(Runnable runnable) {
        // Dropped once close() has cleared mActivity.
        if (mActivity != null) {
            mActivity.runOnUiThread(runnable);
        }
    }

    private int getDeviceRotation() {
        // Maps display rotation 1, 2 and 3 to 90, 180 and 270, then corrects by screen shape: a
        // sideways rotation on a portrait-shaped screen returns 0, and an upright rotation on a
        // landscape-shaped screen returns 90.
        int degree = 0;
        if (mActivity != null) {
            int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
            if (rotation == 1) {
                degree = 90;
            } else if (rotation == 2) {
                degree = 180;
            } else if (rotation == 3) {
                degree = 270;
            }
        }
        //屏幕实际宽高与旋转角度不符时进行修正
        if (mActivity != null) {
            int widthPixels = Resources.getSystem().getDisplayMetrics().widthPixels;
            int heightPixels = Resources.getSystem().getDisplayMetrics().heightPixels;
            if (degree != 0 && degree != 180) {
                if (widthPixels < heightPixels) {
                    return 0;
                }
            } else if (widthPixels > heightPixels) {
                return 90;
            }
        }
        return degree;
    }

    /**
     * These deprecated setters do nothing.
     */
    @Deprecated
    public void setMeetingAddr(String meetingAddr, int cbPort) {
    }

    @Deprecated
    public void enableLog(boolean enable) {
    }

    @Deprecated
    public void setFps(int fps) {
    }

    private class MeetingThread extends Thread {

        private RoomClient weakReference;

        MeetingThread(RoomClient helper) {
            weakReference = new WeakReference<RoomClient>(helper).get();
        }

        @Override
        public void run() {
            super.run();
            int su = 0;
            int audioSu = 0;
            // Tick length in ms: 1000 / fps for 21 to 29 fps, else 40; 25 fps gives 40 and 24
            // gives 41.
            final int fps = weakReference.fps < 30 && weakReference.fps > 20 ? 1000 / weakReference.fps : 40;

            // Loops until close() clears active, polling one client frame per tick.
            while (RoomClient.this.active) {
                SystemClock.sleep(fps);
                if (weakReference != null) {
                    if (weakReference.api != null) {
                        weakReference.api.VCS_getClientFrame();
                    }
                    su += fps;
                    audioSu += fps;
                    // Every audioStatusCallbackGap ms (3000 by default, 75 ticks of 40 ms) audio
                    // status is requested; in webinar mode the CDN engine's status is fetched and
                    // forwarded directly.
                    if (audioSu / audioStatusCallbackGap >= 1) {
                        if (weakReference.api != null) {
                            weakReference.api.VCS_GetAudioRecvStatus();
                        }
                        if (isWebinar && vcscdnEngine != null) {
                            audioStatusBeans = vcscdnEngine.getAudioStatus();
                            if (mAudioStatusCallback != null) {
                                mAudioStatusCallback.onAudioStatus(audioStatusBeans);
                            }
                        }
                        audioSu = 0;
                    }

                    // Once about a second has built up (25 ticks of 40 ms), the heartbeat and the
                    // CPU counters run.
                    if (su / 1000 >= 1) {
                        weakReference.heartbeatAndInfo();
                        weakReference.startCpuCollect();
                        su = 0;
                    }
                }
            }
        }
    }

    public boolean hasTrack(int trackBit, int track) {
        // Tests bit track of the mask, so mask 6 has tracks 1 and 2.
        return (trackBit & (1 << track)) > 0;
    }
}
