package com.pellalio.vcs;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.SparseIntArray;
import com.pellalio.vcs.cpu.CpuProfiler;
import com.pellalio.vcs.impl.StreamStatusEvent;
import com.pellalio.vcs.interfaces.VcsPassThroughListener;
import com.pellalio.vcs.log.VCSLoggerManager;
import com.pellalio.vcs.rtc.VCSCDNEngine;
import com.pellalio.vcs.util.AudioFocusManager;
import com.pellalio.vcs.util.RemoteLog;
import com.pellalio.vcs.util.audioRouter.AudioRouterManager;
import com.norbeza.android.CameraFrame;
import com.norbeza.android.IVCSCB;
import com.norbeza.android.ikPlayer.VcsPlayerGlSurfaceView;
import com.norbeza.android.ikPlayer.VcsPlayerGlTextureView;
import com.norbeza.android.realPreviewSize;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room session client that builds room-server requests and publishes them on ctrlSendTopic through
 * MessageManager, and owns the per-room media, logging and audio resources that close() releases.
 */
public class RoomClient implements IVCSCB, realPreviewSize, CameraFrame {

    private Models.Room room;

    private Models.Account account;

    private CameraPreview cameraPreview;
    private VcsPlayerGlSurfaceView cameraSurfaceView;
    private VcsPlayerGlTextureView cameraTextureView;

    String ctrlRecvRoomTopic;
    String ctrlRecvTopic;
    String ctrlSendTopic;

    /**
     * Gates heartbeatMsg: no heartbeat is built or sent while this is false.
     */
    private boolean entered;

    private Handler handler;
    private HandlerThread handlerThread;

    private RemoteLog remoteLog;

    private RemoteLog.SDKLogCallback sdkLogCallback;

    private String session;

    /**
     * Non-empty means the control topics are subscribed and callbacks are set; close() only
     * unsubscribes when it is non-empty and then clears it, so a second close skips that block.
     */
    private String meetingServerId = "";

    /**
     * Volatile so that other threads see the false written by close() without extra locking.
     */
    private volatile boolean active = true;
    /**
     * Reset to false by enterRoomMsg before every enter request, including the one sent on
     * reconnect.
     */
    private boolean enteredFlag = false;

    private boolean isWebinar = false;

    private boolean hasStreamFirstConnected = false;

    private VCSCDNEngine vcscdnEngine;

    private final RoomClientHandler mHandler = new RoomClientHandler(this);

    private boolean isUseAudioManager = true;

    private boolean enableWatermark = false;

    /**
     * Increased once for every enter or heartbeat packet sent, and checked right after each
     * increase; no other command changes it.
     */
    private int heartBeatErrorCount = 0;

    /**
     * Track value restored by stopToShare after desktop sharing has forced the track to 4.
     */
    int mMcuMask;

    private SparseIntArray memberTrackMap;
    private SparseIntArray memberCDNTrackMap;
    private List<String> memberAudioCDNTrackList;

    private final Map<Integer, Models.Account> accountList;
    private final Map<Integer, Integer> accountLabelList;
    private final Set<Integer> pickList;

    private Activity mActivity;

    /**
     * Set to -1 by close().
     */
    private int roomHandle;

    private VcsPassThroughListener vcsPassThroughListener;

    private AudioRouterManager audioRouterManager;
    private AudioFocusManager audioFocusManager;

    CpuProfiler cpuProfiler;

    // 拉流状态回调
    private StreamStatusEvent streamStatusEvent;

    /**
     * Tears down in a fixed order. The focus, CDN engine, profiler and pending mHandler messages
     * go first. active turns false before screen recording stops. The handler thread then quits
     * before releaseApi, and topics and remote log go last. Each block checks for null or empty
     * state, so a repeated call does no harm.
     */
    public void close() {
        // 释放焦点
        if (audioFocusManager != null) {
            audioFocusManager.releaseAudioFocus();
        }

        // The CDN engine is only released in webinar mode; outside it the field is left as is.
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

        mHandler.removeCallbacksAndMessages(null);

        // Log upload is switched back on here, and the stream log upload is triggered later only
        // if a remote log was running.
        VCSLoggerManager.getInstance().enableUploadLogs(true);

        VcsServer.ROOM_NO = "";
        VcsServer.ROOM_NICKNAME = "";

        active = false;
        // Runs after active is false, so code reading active already sees the room as closed while
        // recording stops.
        if (this.isBusyRecording()) {
            this.stopScreenRecording();
        }

        // 关闭之前停止handler死循环机制
        if (handlerThread != null) {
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
            // Empty control info, plus the callbacks cleared below, leave MessageManager without
            // any link back to this room.
            MessageManager.getInstance().setCtrlInfo("", "", "");
            MessageManager.getInstance().setCtrlCallback(null);
            MessageManager.getInstance().setMqttConnectStatusCallback(null);
            meetingServerId = "";
        }
        // 移除房间 log接口
        if (remoteLog != null) {
            remoteLog.stopRemoteLog();
            remoteLog = null;
            VCSLoggerManager.getInstance().triggerStreamLogUpload();
        }

        // References to the activity and views are dropped last so that nothing above is left
        // without them while releasing.
        roomHandle = -1;
        this.mActivity = null;
        this.cameraPreview = null;
        this.cameraSurfaceView = null;
        this.cameraTextureView = null;

    }


    /**
     * With isDoDestroy the listener gets event 2011 with the current account before teardown,
     * while the account is still set. Either way close() then runs.
     */
    public void close(boolean isDoDestroy) {
        if (isDoDestroy) {
            if (vcsPassThroughListener != null) {
                vcsPassThroughListener.onMsgEvent(2011, unicodeFormat(account));
            }
        }
        close();
    }

    private void enterRoomMsg() {

        enteredFlag = false;

        // room & account
        RoomServer.EnterRoomRequest.Builder builder = RoomServer.EnterRoomRequest.newBuilder();
        // getAccount, getRoom and session must already be set; the protobuf builder rejects null
        // values.
        builder.setAccount(getAccount());
        builder.setRoom(getRoom());
        builder.setToken(session);

        // build
        RoomServer.EnterRoomRequest data = builder.build();
        Packet pck = new Packet(Models.Command.CMD_Room_Enter, data.toByteArray());

        // then send
        sendPck(pck);
    }



    /**
     * Publishes with no completion callback. Only enter and heartbeat packets count toward
     * heartBeatErrorCount.
     */
    private void sendPck(Packet pck) {
        MessageManager.getInstance().publishMessage(pck.toBytesArray(), ctrlSendTopic,null);
        if(pck.getCommand() == Models.Command.CMD_Room_Heartbeat || pck.getCommand() == Models.Command.CMD_Room_Enter) {
            heartBeatErrorCount++;
            checkHeartBeatError();
        }
    }

    /**
     * Chat goes through the chat pool level and never touches the heartbeat counter.
     */
    private void sendChatPck(Packet pck,int chatPoolLevel) {
        MessageManager.getInstance().publishMessage(pck.toBytesArray(), ctrlSendTopic, chatPoolLevel,null);

    }

    /**
     * Uses the dedicated heartbeat publish path but counts the same way as sendPck.
     */
    private void sendHeartBeatPck(Packet pck) {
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
        builder.setIsHeartbeat(isHeartBeat);

        // build
        RoomServer.HeartbeatRequest data = builder.build();
        Packet pck = new Packet(Models.Command.CMD_Room_Heartbeat, data.toByteArray());

        // then send
        sendHeartBeatPck(pck);

    }

    /**
     * Updates the local account first so that the listener event 2003 and the following heartbeat
     * (isHeartBeat false) both carry the new hand-up status.
     */
    public void handUp(Models.HandUpStatus hus) {
        Models.Account updatedAccount = getAccount().toBuilder().setHus(hus).build();
        setAccount(updatedAccount);
        if (this.vcsPassThroughListener != null) {
            this.vcsPassThroughListener.onMsgEvent(2003, unicodeFormat(getAccount()));
        }
        heartbeatMsg(false);
    }

    /**
     * result is 0 when agreeing and 1 when refusing. This reads the room field directly, so it
     * must be non-null.
     */
    public void hostHandleHandUp(String target, Models.HandUpStatus hus, boolean agree) {


        // build 普通 request
        RoomServer.HandUpRequest.Builder builder = RoomServer.HandUpRequest.newBuilder();
        builder.setAccountId(getAccount().getId());
        builder.setTargetId(target);
        builder.setHus(hus);
        builder.setResult(agree ? 0 : 1);
        builder.setRoomId(room.getId());
        builder.setToken(session);


        RoomServer.HandUpRequest req = builder.build();
        Packet pck = new Packet(Models.Command.CMD_Room_HandUp, req.toByteArray());

        // then send
        sendPck(pck);
    }


    /**
     * Same as the overload above, but it also sets the target role.
     */
    public void hostHandleHandUp(String target, Models.HandUpStatus hus, int role, boolean agree) {


        // build 普通 request
        RoomServer.HandUpRequest.Builder builder = RoomServer.HandUpRequest.newBuilder();
        builder.setAccountId(getAccount().getId());
        builder.setTargetId(target);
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

    /**
     * Only non-null states are set; protobuf setters reject null, and a field left unset is not
     * changed by this request.
     */
    public void hostRoomCtrl(Models.DeviceState ds, Models.DeviceState as, Models.WebinarState wcs, Models.WebinarState wss) {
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

    /**
     * A null target list sends nothing, while an empty list still sends a request.
     */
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
        if (ws != null) {
            builder.setChatState(ws);
        }

        RoomServer.SetMemberStateRequest data = builder.build();
        Packet pck = new Packet(Models.Command.CMD_Room_SetMemberState, data.toByteArray());
        // then send
        sendPck(pck);
    }

    public void setMemberNickname(String target, String nickname) {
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


    /**
     * Changes the local account before notifying the server. Add replaces a stream with the same
     * id or appends one; "removed" here means a match was replaced. Update changes only an
     * existing match, and Remove drops the first match. The method always returns true.
     */
    public boolean sendStreamChangedNotify(Models.Operation operation, Models.Stream stream) {

        Models.Account.Builder builderAccount = getAccount().toBuilder();
        Models.Room room = this.getRoom();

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


    /**
     * Host request that sets another member's extend info; account and room must be set.
     */
    public void sendRoomMemberExtendWithTargetId(String targetId, String extendInfo) {

        Models.Account account = getAccount();
        Models.Room room = getRoom();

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

        RoomServer.PassthroughRequest.Builder builder = RoomServer.PassthroughRequest.newBuilder();
        builder.setAccountId(account.getId());
        builder.setRoomId(room.getId());


        builder.setMessage(msg);
        // A null targetId leaves the field unset, because the protobuf setter would reject null.
        if (targetId != null) {
            builder.setTargetId(targetId);
        }


        RoomServer.PassthroughRequest data = builder.build();
        Packet pck = new Packet(Models.Command.CMD_Room_Passthrough, data.toByteArray());

        sendPck(pck);
    }

    /**
     * Nickname and portrait are read from the local account at send time, so both must be
     * non-null.
     */
    public void sendChatMsg(String targetId, String msg, Models.MessageType type, int chatPoolLevel) {

        Models.Account account = this.getAccount();
        Models.Room room = this.getRoom();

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

        RoomServer.StartToShareRequest.Builder builder = RoomServer.StartToShareRequest.newBuilder();
        builder.setAccountId(account.getId());
        builder.setRoomId(room.getId());
        builder.setToken(session);
        builder.setSharingType(type);
        // A null url leaves the picture url unset.
        if (url != null) {
            builder.setSharingPicUrl(url);
        }

        RoomServer.StartToShareRequest data = builder.build();
        Packet pck = new Packet(Models.Command.CMD_Room_StartToShare, data.toByteArray());

        // then send
        sendPck(pck);
    }

    /**
     * Both urls are optional and are set independently.
     */
    public void startToShare(Models.SharingType type, String absoluteUrl, String relativeUrl) {
        Models.Account account = this.getAccount();
        Models.Room room = this.getRoom();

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
        // The local flag is stored before the request is sent and does not depend on any reply.
        this.enableWatermark = b;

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

        RoomServer.SetRoomRelieveAstateRequest.Builder builder = RoomServer.SetRoomRelieveAstateRequest.newBuilder();
        builder.setRoomId(room.getId());
        builder.setAccountId(this.getAccount().getId());
        builder.setRelieveAstate(state);
        builder.setToken(session);

        RoomServer.SetRoomRelieveAstateRequest req = builder.build();
        Packet pck = new Packet(Models.Command.CMD_Room_SetRelieveAstate, req.toByteArray());

        sendPck(pck);

    }

    /**
     * Member and track caches are cleared before re-entering so that entries from the previous
     * session do not remain. enterRoomMsg also resets enteredFlag.
     */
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
        Models.Room room = this.getRoom();

        RoomServer.SetRoomRecoveryHostRequest.Builder builder = RoomServer.SetRoomRecoveryHostRequest.newBuilder();
        builder.setRoomId(room.getId());
        builder.setAccountId(this.getAccount().getId());
        // A null id leaves the target unset, because the protobuf setter would reject null.
        if (id != null) {
            builder.setTargetId(id);
        }
        builder.setToken(session);

        RoomServer.SetRoomRecoveryHostRequest req = builder.build();
        Packet packet = new Packet(Models.Command.CMD_Room_SetRoomRecoveryHost, req.toByteArray());

        sendPck(packet);
    }

}
