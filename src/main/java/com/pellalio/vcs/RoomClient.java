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

public class RoomClient implements IVCSCB, realPreviewSize, CameraFrame {

    private static final int HEART_BEAT_GAP = 30;//心跳时间
    static int heartBeatGap = HEART_BEAT_GAP;

    private static final int VERSION = 2;

    private Activity mActivity;
    private HandlerThread handlerThread;
    private Handler handler;
    private String streamAddress = "";
    private int streamPort;
    private String meetingServerId = "";
    private String lineName="默认线路";
    private String session;
    private int resolutionFps = 25;
    /**
     * Copies resolutionFps once at construction; later changes to either field do not affect the
     * other.
     */
    private int fps = resolutionFps;//帧率
    private int smallFps = 15;//小视频帧率
    private int videoW = 1280;
    private int videoH = 720;
    private int smallVideoW = 240;
    private int smallVideoH = 180;
    private int curBitRate = 900;
    /**
     * Copies curBitRate once; the two fields are independent afterwards.
     */
    private int bitRate = curBitRate;//码率
    private int audioBitrate = 32;//语音码率
    private int recordingBitRate = 900;//录屏码率
    private int recordingFps = 0;//录屏帧率
    private int smallBitRate = 125;//小流码率
    public static final int DEEP_LEVEL1 = 500;
    public static final int DEEP_LEVEL2 = 1200;
    private int recordWidth;
    private int recordHeight;
    private int shareWidth;
    private int shareHeight;
    private int recordFps;
    private int recordBitrate;
    private volatile boolean active = true;
    private boolean enteredFlag = false;//进入会议成功标志
    private boolean isWebinar = false;
    private boolean entered;

    private Models.Account account;
    private Models.Room room;
    private VcsApi api;

    private MeetingThread mThread;
    private VcsPlayerGlSurfaceView cameraSurfaceView;
    private VcsPlayerGlTextureView cameraTextureView;
    private CameraPreview cameraPreview;

    private EGLBackEnv eglBackEnv;

    private int agc = 12000;//3a
    private int aec = 12;

    private boolean audioMode = false;

    boolean isFront = true;
    int sensorOrientation = -1;
    int angle;

    private RoomEvent roomEvent;
    private RoomHostEvent roomHostEvent;
    private RoomXChatEvent roomXChatEvent;

    AudioStatusCallback mAudioStatusCallback;
    private StreamStatusEvent streamStatusEvent;
    private MyScreenStatus myScreenStatus;

    String ctrlSendTopic;
    String ctrlRecvTopic;
    String ctrlRecvRoomTopic;

    String shareAccountSdkNo = "";
    String shareMask = "";

    RecvInfoBean recvInfoBean;
    UploadInfoBean.UploadBean uploadBean;

    private boolean attachUIThread = true;

    private boolean hasStreamFirstConnected = false;

    private int preViewCameraId = -1;

    private int preViewCameraCount = 0;


    private static final int STREAM_SUB = 1;
    private static final int STREAM_MAIN = 2;
    private static final int STREAM_SHARE = 4;

    private final RoomClientHandler mHandler = new RoomClientHandler(this);

    private static final int METRIC_COLLECT_GAP = 10;

    private boolean isUseAudioManager = true;//是否使用AudioManager

    private RemoteLog remoteLog;

    private int roomSdkNo;
    private int roomHandle;
    private static final int COLLECT = 10;

    private AudioType mAudioType = AudioType.COMMUNICATION;

    private String mTraceSever = "";
    private RemoteLog.SDKLogCallback sdkLogCallback;

    private int topic1Count = 0;
    private int topic2Count = 0;

    private boolean enableSoft3A = false;
    private int deepLevel1 = DEEP_LEVEL1;
    private int deepLevel2 = DEEP_LEVEL2;

    private final int heartBeatErrorCountTime = 4;

    private int collectSecCount = 0;

    private int terminalType = VcsServer.deviceType;

    int chatQOS = 0;
    private boolean enableWatermark = false;

    CpuProfiler cpuProfiler;
    private ProbeInfoImpl mProbeInfoListener;

    private HashMap<Integer, MediaStatusBean> mediaStatusBeans = new HashMap<>();
    private int statusErrorCount = 0;
    private boolean connect = false;
    private int heartBeatErrorCount = 0;
    private final int CONNECT_ERROR_TIME = 4 * 30;
    private DownstreamLevelImpl downstreamLevel;
    private int downNetLevel = -1;
    int timeSum3 = 0;
    int timeSum4 = 0;
    static int audioStatusCallbackGap = 3000;
    int downStreamCallbackGap = 5;
    static int recvCallbackGap = 1000;
    List<AudioStatusBean> audioStatusBeans;
    private int noPickAudio = 1;
    int smScreenFrameCt = 0;
    private int mCurrentFrameCnt = 0;
    private int mMaxFrameCnt = 10;
    private Long mLastOneHundredFrameTimeStamp = 0l;
    private double shareFps = 0;
    BadPerformanceCallback badPerformanceCallback;
    private int audioEncodeType = 0;

    private int speak = 1;

    private final Map<Integer, PickCDNBean> pickCDNBeanMap = Collections.synchronizedMap(new HashMap<>());
    private final Map<Integer, PickCDNAudioBean> pickCDNAudioBeanMap = Collections.synchronizedMap(new HashMap<>());

    private int xBitrate = 5;
    private int audioSampleRate = 48000;

    private boolean sendVideo = true;
    private boolean sendAudio = true;

    private boolean isEnableExternalFrame = false;
    private SparseIntArray externalTrackAngle = new SparseIntArray();
    private boolean multiTrack = true;
    int mMcuMask = 1;
    boolean customMcuMask = false;
    private SparseIntArray memberPushInitMap = new SparseIntArray();
    private SparseIntArray memberTrackMap = new SparseIntArray();
    private SparseIntArray memberCDNTrackMap = new SparseIntArray();
    private List<String> memberAudioCDNTrackList = new ArrayList<>();
    private VCSCDNEngine vcscdnEngine;



    //设置音频状态回调间隔
    public void setAudioStatusCallbackGap(int audioStatusCallbackGap) {
        // This field is static, so the gap applies to every RoomClient instance, not just this
        // one.
        this.audioStatusCallbackGap = audioStatusCallbackGap;
    }

    //设置音视频分发下行协议回调间隔
    public void setRecvCallbackGap(int recvCallbackGap) {
        // Static as well; changes the gap for all instances.
        this.recvCallbackGap = recvCallbackGap;
    }

    public void setHeartBeatGap(int heartBeatGap) {
        // Static; later instances also start with this heartbeat gap.
        this.heartBeatGap = heartBeatGap;
    }

    public VcsApi getApi() {
        return api;
    }

    /**
     * A null list is ignored. Each member goes through the same path as a live enter notification,
     * with an empty second argument.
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

    /**
     * Returns "" rather than null when no formatter is set; the constructor always sets one.
     */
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

    /**
     * False starts a dedicated HandlerThread and points handler at its looper. Each such call
     * starts a new thread; true leaves handler unchanged.
     */
    public void setAttachUIThread(boolean attachUIThread) {
        this.attachUIThread = attachUIThread;
        if (!attachUIThread) {
            handlerThread = new HandlerThread("HandlerThread");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
    }

    //用于美颜数据输出
    public void initFaceBeautyEnv(int width, int height) {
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

    /**
     * The last flag tells the engine whether the beauty EGL environment exists.
     */
    public void inputFaceBeautyData(byte[] data,int windowWidth,int windowHeight,long timeStamp) {
        if (api != null) {
            if (eglBackEnv != null){
                //使用了美颜
                api.VCS_InputData(data,windowWidth,windowHeight,timeStamp,true);
            } else {
                api.VCS_InputData(data,windowWidth,windowHeight,timeStamp,false);
            }
        }
    }

    /**
     * In audio-only mode every account except the one whose stream id matches shareAccountSdkNo is
     * reported with video closed, so only the sharer's video stays visible. roomEvent must be set
     * before this runs on a non-empty list.
     */
    public void enableAudioMode(boolean audioMode) {
        this.audioMode = audioMode;

        // Iterating a Collections.synchronizedMap view requires holding its lock; dropping this
        // block risks ConcurrentModificationException.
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
        // Re-picks every picked member except the sharer so the new mode takes effect; the
        // sharer's subscription is left as is.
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
    private final Map<Integer, Models.Account> accountList = Collections.synchronizedMap(new HashMap<>());
    private final Map<Integer, Integer> accountLabelList = Collections.synchronizedMap(new HashMap<>());
    private final Map<Integer, Integer> accountLevelList = Collections.synchronizedMap(new HashMap<>());
    private final Set<Integer> pickList = Collections.synchronizedSet(new HashSet<>());
    //录屏
    private int resolutionSizeW = 1280;
    private int resolutionSizeH = 720;
    private boolean mirror = true;
    private int recordMode = 127;

    private final Map<Integer, List<RecvInfoBean.RecvBean>> accountRecvBeanMap = Collections.synchronizedMap(new HashMap<>());

    public final int RECORDING_STREAM_ID = 4;
    private int sec = 0;
    private int onEnterCode = -1;//enter状态码
    private boolean isMute = false;
    private boolean isCloseVideo = false;

    private VcsPassThroughListener vcsPassThroughListener;
    private JsonFormat jsonFormat;

    private CalculateUtil calculateUtil;

    private AudioRouterManager audioRouterManager;
    private AudioFocusManager audioFocusManager;

    public void setSdkLogCallback(RemoteLog.SDKLogCallback sdkLogCallback) {
        this.sdkLogCallback = sdkLogCallback;
    }

    public RoomClient(Activity activity, int roomSdkNo) {
        this(activity, roomSdkNo, "");
    }

    public RoomClient(Activity activity, int roomSdkNo, String traceSever) {
        this(activity, roomSdkNo, traceSever, true, false, null,AudioType.COMMUNICATION);
    }

    public RoomClient(Activity activity, int roomSdkNo, String traceSever, boolean isUseAudioManager, boolean isWebinar, String lineName) {
        this(activity, roomSdkNo, traceSever, isUseAudioManager, isWebinar, lineName, AudioType.COMMUNICATION);
    }

    /**
     * Starts inactive with roomHandle -1. A null lineName keeps the default line name. In webinar
     * mode initVcsApi is skipped, so api stays null and every api-guarded setter below does
     * nothing.
     */
    public RoomClient(Activity activity, int roomSdkNo, String traceSever, boolean isUseAudioManager, boolean isWebinar, String lineName,AudioType audioType) {
        this.mActivity = activity;
        if (lineName != null){
            this.lineName = lineName;
        }
        this.isUseAudioManager = isUseAudioManager;
        this.roomSdkNo = roomSdkNo;
        this.roomHandle = -1;
        this.active = false;
        this.mTraceSever = traceSever;
        this.mAudioType = audioType;
        vcsPassThroughListener = VcsServer.getInstance().getVcsPassThroughListener();
        jsonFormat = new JsonFormat();
        calculateUtil = new CalculateUtil();
        this.isWebinar = isWebinar;
        if (audioRouterManager == null){
            audioRouterManager = new AudioRouterManager(mActivity.getApplicationContext(),null);
        }
        if (audioFocusManager == null){
            audioFocusManager = new AudioFocusManager(activity.getApplication());
        }

        if (!isWebinar){
            initVcsApi();
        }
    }

    private void initVcsApi() {
        if (mTraceSever != null && !mTraceSever.isEmpty()){
            api = new VcsApi(mActivity, false);
            api.VCS_openTrace(mTraceSever, 3);
        }else{
            if (remoteLog == null){
                remoteLog = new RemoteLog();
            }
            String StreamLogs = null;
            // Without an activity StreamLogs stays null and is passed to RemoteLog as is.
            if (mActivity != null) {
                String path = mActivity.getExternalFilesDir(null).getAbsolutePath();
                    StreamLogs = path + File.separator
                            + "StreamLogs";
                    File file = new File(StreamLogs);
                    if (!file.exists()) {
                        boolean mkdirs = file.mkdirs();
                        VcsLogUtil.getInstance().log("创建文件夹 result:" + mkdirs + "   path:" + StreamLogs);
                    }else {
                        // An existing StreamLogs directory has its contents deleted, so each
                        // session starts with empty logs.
                        FileUtil.deleteDirectoryFile(file);
                    }
            }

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
        api.VCS_SetOutPutVad(roomSdkNo, 1);
        api.VCS_SteOutputDen(roomSdkNo, 1);
        api.VCS_SetRoomPlc(roomSdkNo, 2);

        //设置默认摄像头
        setDefaultBackCamera(false);
        //设置默认不上传
        setUnUploadStatus(true);

        // Events are registered only after upload is switched off, so callbacks start in the
        // non-uploading state.
        api.VCS_SetRoomEvent(roomHandle, this, mActivity);
        api.VCS_SetPicDataEvent(roomHandle, this, mActivity);
        api.VCS_SetRoomXdelay(true);
        api.VCS_SetOutputAgc(roomSdkNo, agc);
        api.VCS_SetOutputAec(roomSdkNo, aec);
        api.VCS_setAudioSamplerate(audioSampleRate);
        api.VCS_MinEncoderSoft(false);

        useHwDecoder(true);
        //使用多流布局
        useMultiStream(true);

        calculateUtil = new CalculateUtil();

        api.setMmyScreenStatus((fps, bitrate, width, height) -> {
            // Converts to units of 1024, e.g. 2048000 becomes 2000.
            bitrate = bitrate / 1024;
            if (myScreenStatus != null) {
                myScreenStatus.onScreenEnStatus(fps, bitrate, width, height);
            }
            // Only the own account's stream with id 4 gets the encoder stats. If there is none,
            // the account is stored unchanged.
            Models.Account.Builder byUidAndVer = getAccount().toBuilder();
            repeat:
            for (Models.Stream.Builder byStreamId : byUidAndVer.getStreamsBuilderList()) {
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

                // Stops after the first matching stream.
                break repeat;
            }
            setAccount(byUidAndVer.build());
        });
    }

    //通过参数 0x2004 设置麦克风设备状态
    public void setAudioOpenMicEquipment(boolean audioOpenMicEquipment) {
        if (null != api)
            api.VCS_setParams(8196, audioOpenMicEquipment ? 1 : 0, 0, "auto");
    }

    public void setSystemTime(long systemTime) {
        TimeUtil.setSystemTime(systemTime);
    }

    public void setMaxVideoStream(int maxVideoStreamCount) {
        if (api != null)
            api.VCS_setParams(0x2001, maxVideoStreamCount, maxVideoStreamCount, "maxUser");
    }

    /**
     * Adds a trailing slash so paths can be appended directly. A null host is stored as null.
     * WS_URL is static and shared by all instances.
     */
    public void setWebinarHost(String ip) {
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
        // Values are stored only when api exists; without it the call is dropped and the defaults
        // stay in place.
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
            api.VCS_setParams(0x0201, quality, 0, "");
    }

    public void setAdaptBitrate(boolean bitrate) {
        if (api != null)
            api.VCS_setParams(0x200, bitrate ? 1 : 0, 0, "");
    }

    public void setRoomHostEvent(RoomHostEvent roomHostEvent) {
        this.roomHostEvent = roomHostEvent;
    }


    public void setRoomXChatEvent(RoomXChatEvent roomXChatEvent) {
        this.roomXChatEvent = roomXChatEvent;
    }

    public void setDefaultBackCamera(boolean off) {
        if (api != null) {
            api.setDefaultBackCamera(off);
            // isFront changes only when api exists, unlike switchCamera.
            isFront = !off;
        }
    }

    public void switchCamera(boolean switchCamera) {
        if (api != null) {
            api.VCS_switchCamera(switchCamera);
        }
        // isFront is set from the argument, not toggled, and is updated even without api. true
        // means back camera.
        isFront = !switchCamera;
    }
}
