package com.pellalio.vcs;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseIntArray;
import com.pellalio.vcs.constants.AudioType;
import com.pellalio.vcs.constants.Constants;
import com.pellalio.vcs.cpu.CpuProfiler;
import com.pellalio.vcs.impl.MqttConnectStatusImpl;
import com.pellalio.vcs.impl.WebinarEvent;
import com.pellalio.vcs.rtc.VCSCDNEngine;
import com.pellalio.vcs.util.MMKVUtil;
import com.pellalio.vcs.util.VcsLogUtil;
import com.google.protobuf.InvalidProtocolBufferException;
import com.norbeza.android.CameraFrame;
import com.norbeza.android.IVCSCB;
import com.norbeza.android.VcsApi;
import com.norbeza.android.realPreviewSize;

import java.io.File;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
 * 管理会议的客户端
 */
public class RoomClient implements IVCSCB, realPreviewSize, CameraFrame {

    /**
     * 房间信息
     */
    private Models.Room room;
    /**
     * 本端账号信息
     */
    private Models.Account account;

    private Activity mActivity;

    /**
     * 底层api
     */
    private VcsApi api;

    /**
     * 媒体服务器的地址
     */
    private String streamAddress = "";

    /**
     * 01 状态相关
     */

    private int streamPort;      //媒体服务器端口

    private MeetingThread mThread;


    private String session;


    /**
     * mqtt相关
     */
    //控制上行消息主题
    String ctrlSendTopic;
    //控制下行消息主题
    String ctrlRecvTopic;
    //会议相关主题
    String ctrlRecvRoomTopic;

    private String meetingServerId = "";

    private boolean isWebinar = false;


    private final RoomClientHandler mHandler = new RoomClientHandler(this);


    /**
     * 音频类型
     */
    private AudioType mAudioType = AudioType.COMMUNICATION;

    /**
     * 获取相机旋转角度
     */
    private int getSensorOrientation(Context context, boolean isFrontFacing) {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String cameraId : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                // 获取相机的朝向（前置或后置）
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                // The comparisons below unbox facing, so a camera that reports no facing must be
                // skipped here to avoid a NullPointerException.
                if (facing == null) continue;
                // 判断是否是我们想要的相机（前置或后置）
                if ((isFrontFacing && facing == CameraCharacteristics.LENS_FACING_FRONT) ||
                        (!isFrontFacing && facing == CameraCharacteristics.LENS_FACING_BACK)) {
                    // 获取相机的默认预览方向（旋转角度）
                    Integer sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                    if (sensorOrientation != null) {
                        Log.i("RoomClient", "getSensorOrientation: orientation = " + sensorOrientation);
                        // The first camera with the wanted facing and a known orientation wins. A
                        // match without an orientation is passed over and the search goes on.
                        return sensorOrientation;
                    }
                }
            }
        } catch (CameraAccessException e) {
            VcsLogUtil.getInstance().meetLog(e.getMessage());
        }
        // Also reached when no camera matches or the camera list cannot be read, so callers cannot
        // tell "no rotation" apart from "unknown".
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
            // Worked values for the rear camera: device angle 0 gives 270, 90 gives 180, 180 gives
            // 90 and 270 gives 0. The outer % 360 turns the 360 that comes out when the device
            // angle is 270 into 0. Any cameraId other than 0 takes the front branch.
            return (360 - (deviceAngle + 90) % 360) % 360; // 后置摄像头
        } else {
            // Worked values for the front camera: device angle 0 gives 90, 90 gives 0, 180 gives
            // 270 and 270 gives 180. The + 360 keeps the sum non-negative before the modulo.
            return (90 - deviceAngle + 360) % 360; // 前置摄像头
        }
    }

    private void setUnUploadStatus(boolean status) {
        if (api != null) {
            int no = status ? 1 : 0;
            api.VCS_setParams(1281, no, 0, "");
        }
    }

    //控制摄像头闪光灯是否点亮
    public void cameraLight(boolean enable) {
        if (api != null) {
            api.VCS_Camera_Light(enable);
        }
    }

    CpuProfiler cpuProfiler;

    public void setMqttServerId(String meetingServerId, String roomId) {
        setMqttServerId(meetingServerId, roomId, null);
    }

    /**
     * 设置主持人的mqtt客户端id 和房间id
     */
    public void setMqttServerId(String meetingServerId, String roomId, MqttConnectStatusImpl ctrlListener) {
        // The current account is bumped to version 2 before the topics are built. Nothing changes
        // when no account is set yet.
        if (getAccount() != null) {
            Models.Account account = getAccount();
            setAccount(account.toBuilder().setVersion(2).build());
        }
        this.meetingServerId = meetingServerId;
        // Each topic embeds the current server token, so these strings must be rebuilt if the
        // token changes.
        ctrlSendTopic = "vcs/room/" + meetingServerId + "/" + VcsServer.getInstance().getToken();
        ctrlRecvTopic = "vcs/roomclient/" + VcsServer.getInstance().getToken();
        ctrlRecvRoomTopic = "vcs/room-msg/" + roomId;
        // This replaces any earlier status callback. Every event is forwarded only when
        // ctrlListener is non-null.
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
        // Both topics report success or failure to the same listener, so the listener must use the
        // topic argument to tell them apart.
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
                            // Connection and api are checked again because either may have changed
                            // during the delay.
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
        // A null room or one with a null or empty id is ignored, and the previous room is kept.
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

    private int roomSdkNo;

    /**
     * 设置流媒体服务器地址
     *
     * @param streamAddr 流媒体地址
     * @param streamPort 流媒体端口
     */
    public void setStreamAddr(String streamAddr, int streamPort, String session) {
        streamAddress = streamAddr;
        this.streamPort = streamPort;
        this.session = session;
        if (api != null) {
            // The room is created natively only when api exists. Otherwise only the address, port
            // and session are stored.
            api.VCS_CreateRoom(streamAddr, streamPort, roomSdkNo + "", session);
        }
    }

    /**
     * 设置流媒体服务器地址
     */
    public void setStreamAddr(String streamAddr, int streamPort) {
        // Unlike the three-argument form, this neither creates the room nor changes the session.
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
        Models.Room.Builder builder = Models.Room.newBuilder();
        builder.setId(newRoom);
        // The SDK number is stored as decimal text, e.g. 3 becomes "3".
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

    private SparseIntArray memberTrackMap;

    public SparseIntArray getMemberTrackMap() {
        // Callers get a copy, so changes they make do not reach memberTrackMap.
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
            // The CDN engine is used only for webinars with a non-empty WS_URL. It is created
            // once, but init runs again on every setAccount call.
            if (Constants.WS_URL == null || Constants.WS_URL.isEmpty()) {
                // 不启用 CDN
                VcsLogUtil.getInstance().meetLog("Constants.WS_URL is null or empty, do not enable CDN");
            } else {
                if (vcscdnEngine == null) {
                    vcscdnEngine = new VCSCDNEngine(mAudioType);
                }
                vcscdnEngine.init(mActivity.getApplicationContext(), streamId);
            }
        }

        synchronized (this) {
            VcsServer.ROOM_NICKNAME = nick;
            Models.Account.Builder accountBuilder = Models.Account.newBuilder();
            accountBuilder.setId(id);
            // A streamId that is not a decimal integer throws NumberFormatException here and the
            // account stays unchanged. The CDN engine above has already been initialised with it
            // by then.
            accountBuilder.setStreamId(Integer.parseInt(streamId));
            accountBuilder.setName(name);
            accountBuilder.setNickname(nick);
            // Net level, terminal type, device states and version are always forced to these
            // values, whatever the caller wants.
            accountBuilder.setNetLevel(4);
            // Protobuf setters reject null, so a missing portrait is stored as an empty string.
            String portraitStr = port == null ? "" : port;
            accountBuilder.setPortrait(portraitStr);

            String relativePortraitStr = relativePortrait == null ? "" : relativePortrait;
            accountBuilder.setRelativePortrait(relativePortraitStr);

            // terminalType must be a defined TerminalType number, because forNumber returns null
            // for an unknown one and the setter rejects null.
            accountBuilder.setTerminalType(Models.TerminalType.forNumber(terminalType));
            accountBuilder.setVideoState(Models.DeviceState.DS_Active);
            accountBuilder.setAudioState(Models.DeviceState.DS_Active);
            accountBuilder.setVersion(2);
            // A null tag or extendInfo is not set at all, so the field keeps its protobuf default.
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
            // Any values the caller put in these fields of the builder are overwritten.
            builder.setNetLevel(4);
            builder.setTerminalType(Models.TerminalType.forNumber(terminalType));
            builder.setVideoState(Models.DeviceState.DS_Active);
            builder.setAudioState(Models.DeviceState.DS_Active);
            builder.setVersion(2);
            account = builder.build();
        }
    }

    private VCSCDNEngine vcscdnEngine;
    /**
     * 设置活动
     *
     * @param event 活动
     */
    public void setWebinarEvent(WebinarEvent event){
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
            Models.Account account = getAccount();
            account = account.toBuilder().setTag(tag).build();
            // This goes through the private setAccount(Account). Role and nickname are copied
            // unchanged, so no change is recorded.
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
            // This requires a current account. A role change is recorded only when the new account
            // carries a role with a different number.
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
            api.VCS_setParams(1289, 0, 0, "ECPA");
        }
    }

    /**
     * 设置配置参数
     *
     * @param params 参数
     */
    public void setUnUploadStatus(String params) {
        if (api != null) {
            api.VCS_setParams(1024, 0, 0, params);
        }
    }

    /**
     * 设置播放pcm文件
     *
     * @param filePath 播放文件路径
     */
    public void setPlayPcmFile(String filePath) {
        if (api != null) {
            api.VCS_setParams(784,  0, 0, filePath);
        }
    }

    private boolean enableSoft3A = false;

    public void setSoft3A(boolean enable) {
        if (api == null) {
            return;
        }
        // The flag is updated only when api exists. Without api, the call leaves enableSoft3A as
        // it was.
        enableSoft3A = enable;
        api.VCS_setParams(1280, enable ? 1 : 0, 0, "");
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
        // A null or empty path falls back to the app's external files directory. If that directory
        // is unavailable, the original value is passed on.
        if (path == null || path.isEmpty()) {
            File externalDir =mActivity.getExternalFilesDir(null);
            if (externalDir != null) {
                path = externalDir.getAbsolutePath();
            }
        }
        api.VCS_setParams(768, 0, 0, path);
    }

    /**
     * 设置存储pcm音频
     */
    public void setSavePcmAudio() {
        if (api == null) {
            return;
        }
        api.VCS_setParams(769, 0, 0, "");
        api.VCS_setParams(770, 0, 0, "");
        api.VCS_setParams(771, 0, 0, "");
        api.VCS_setParams(772, 0, 0, "");
    }

    /**
     * 保存录音
     */
    public void setSaveRecvAudio() {
        if (api == null) {
            return;
        }
        api.VCS_setParams(773, 0, 0, "");
        api.VCS_setParams(774, 0, 0, "");
        api.VCS_setParams(775, 0, 0, "");
    }

    /**
     * 设置深度<br/>
     * 500表示 深度<=500<br/>
     * 500 ~ 1200 表示 500<深度<=1200<br/>
     * 1200 ~ 表示 1200<深度||深度不可知<br/>
     */
    private int deepLevel1 = 500;
    private int deepLevel2 = 1200;

    public void setExtDeep(int level1, int level2) {
        if (api == null) {
            return;
        }
        // The levels are stored only when api exists. The defaults produce
        // "<conf><extdeep>500,1200</extdeep></conf>".
        deepLevel1 = level1;
        deepLevel2 = level2;
        String xml = "" +
                "<conf>" +
                "<extdeep>" + deepLevel1 + "," + deepLevel2 + "</extdeep>" +
                "</conf>";
        api.VCS_setParams(1024, 0, 0, xml);
    }

    /**
     * 启动会议线程
     */
    private void StartMeetingThread() {
        // At most one meeting thread is started. Later calls do nothing while mThread is set.
        if (mThread == null) {
            mThread = new MeetingThread(this);
            mThread.start();
        }
    }

    private int collectSecCount = 0;
    /**
     * This is read once when the client is built, so a later change to VcsServer.deviceType does
     * not reach accounts built here.
     */
    private int terminalType = VcsServer.deviceType;

    private void startCpuCollect() {
        // Only every 10th call starts the profiler. Message 10 is removed before it is posted
        // again, so only one stays pending, due 300 ms later.
        collectSecCount++;
        if (collectSecCount >= 10) {
            collectSecCount = 0;
            if (cpuProfiler == null) {
                cpuProfiler = new CpuProfiler();
            }
            cpuProfiler.start();
            mHandler.removeMessages(10);
            mHandler.sendEmptyMessageDelayed(10, 300);
        }
    }
}
