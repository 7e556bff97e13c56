package com.pellalio.vcs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.projection.MediaProjectionManager;
import android.util.SparseIntArray;
import com.pellalio.vcs.util.ActivityLauncher;
import com.pellalio.vcs.util.JsonUtil;
import com.pellalio.vcs.util.MMKVUtil;
import com.pellalio.vcs.util.VcsLogUtil;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.norbeza.android.AudioRecordOnFrame;
import com.norbeza.android.CameraFrame;
import com.norbeza.android.IVCSCB;
import com.norbeza.android.LocalAudioOnFrame;
import com.norbeza.android.LocalVideoOnFrame;
import com.norbeza.android.UploadUserBean;
import com.norbeza.android.VcsApi;
import com.norbeza.android.ikPlayer.VcsPlayerGlSurfaceView;
import com.norbeza.android.ikPlayer.VcsPlayerGlTextureView;
import com.norbeza.android.realPreviewSize;
import java.util.List;
import java.util.Map;

/**
 * Room client that wraps VcsApi for camera, screen sharing and stream selection, and dispatches
 * server packets. Almost every call into the api is skipped without error while api is null.
 */
public class RoomClient implements IVCSCB, realPreviewSize, CameraFrame {

    private VcsApi api;
    private VcsPlayerGlSurfaceView cameraSurfaceView;
    private VcsPlayerGlTextureView cameraTextureView;
    private CameraPreview cameraPreview;
    private Activity mActivity;
    private Models.Room room;
    private boolean entered;
    private Models.Account account;
    private String session;
    private boolean mirror;
    /**
     * <p>
     * 当前渲染分辨率尺寸
     */
    private int resolutionSizeW;
    private int resolutionSizeH;
    private RoomEvent roomEvent;
    private int recordMode;
    private int recordBitrate;
    private int recordFps;
    private int recordWidth;
    private int recordHeight;
    private int recordingBitRate = 900;
    private int roomHandle;
    /**
     * Volatile because onPacket reads it on each packet; once false, every incoming packet is
     * dropped.
     */
    private volatile boolean active = true;
    private boolean enteredFlag = false;
    private int heartBeatErrorCount = 0;
    /**
     * Stream id mapped to the mask last requested for it through setStreamTrack or
     * setStreamTrackAsync.
     */
    private SparseIntArray memberTrackMap;
    /**
     * Keyed by member handle; pickStream(Integer) and streamKickOut both treat the key as the
     * handle. Every traversal locks on the map itself.
     */
    private final Map<Integer, Models.Account> accountList;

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
        // The api receives the inverse of the flag, while the field keeps the caller's value.
        this.api.setMirror(!mirror);
    }

    /**
     * 打开摄像头并预览
     *
     * @param surfaceOrsurfaceView
     */
    public void openCamera(Object surfaceOrsurfaceView) {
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
        // Only the two GL view types are remembered. A null or other object leaves any view stored
        // by an earlier call in place.
        if (null != surfaceOrsurfaceView) {
            if (surfaceOrsurfaceView instanceof VcsPlayerGlTextureView) {
                this.cameraTextureView = (VcsPlayerGlTextureView) surfaceOrsurfaceView;
            }
            if (surfaceOrsurfaceView instanceof VcsPlayerGlSurfaceView) {
                this.cameraSurfaceView = (VcsPlayerGlSurfaceView) surfaceOrsurfaceView;
            }
        }
        // Overwritten on every call, so passing null drops an earlier callback.
        this.cameraPreview = previewCallback;
        if (this.api != null) {
            // Uses the size from setResolutionSize, so that must be called first; otherwise both
            // values are still 0.
            this.api.setPreViewSize(this.resolutionSizeW, this.resolutionSizeH);
            this.api.VCS_SetCameraCallbak(this);
            if (previewCallback != null) {
                // With a preview callback the second argument is always true. Without one, it is
                // true only if a GL view has been stored, including one from an earlier call.
                this.api.VCS_InitCamera(surfaceOrsurfaceView, true);
            } else {
                this.api.VCS_InitCamera(surfaceOrsurfaceView, null != cameraSurfaceView || null != cameraTextureView);
            }
            this.api.VCS_SetRealSizeListen(this);
            // With startPreview false the camera is initialised but not opened, previewed or
            // captured here.
            if (startPreview) {
                openCameraAndPreview(surfaceOrsurfaceView);
            }
        }
    }

    /**
     * Opens the camera, then starts the preview, then starts capture.
     */
    private void openCameraAndPreview(Object surfaceOrsurfaceView) {
        if (this.api != null) {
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
        RoomServer.SetMemberMuteRequest.Builder mem = RoomServer.SetMemberMuteRequest.newBuilder();
        mem.setMute(muteState);
        mem.setAccountId(getAccount().getId());
        mem.setRoomId(room.getId());
        mem.setToken(session);
        // Reads room and session directly, so this must run after the room is set; a null room
        // throws NullPointerException.
        sendPck(new Packet(Models.Command.CMD_Room_SetMute, mem.build().toByteArray()));
    }

    /*设置本地流状态*/
    public void enableSendVideoStream(boolean enable) {
        if (enable) {
            if (this.api != null) {
                // Sent only when enabling, and before the stream value changes.
                api.VCS_setParams(777, 1, 0, "");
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
        // When api is null nothing is recorded, not even the rate, fps or size fields that
        // getRecordingStream reads.
        if (this.api != null) {
            this.api.VCS_InitScreenRecorder(mActivity);
            this.api.shouldShowNotification(showNotification);
            this.api.setScreenRecoderMode(recordMode);
            recordBitrate = rate;
            recordFps = fps;
            // The stored rate stays unscaled for getRecordingStream, and the api gets rate * 1024;
            // 900 becomes 921600.
            this.api.setVideoBitrate(recordBitrate * 1024);
            this.api.setVideoFrameRate(recordFps);
            recordWidth = weight;
            recordHeight = height;
            this.api.setScreenDimensions(recordWidth, recordHeight);
            this.api.setSizealterable(true);
            int mode = 0;
            // The shared mode is 2 only when recordMode is 127, and 0 for every other mode.
            if (recordMode == 127)
                mode = 2;
            MMKVUtil.getInstance().shareConfig(recordFps, recordingBitRate, recordWidth, recordHeight, mode, 0);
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
     * Built only from fields set by initScreenRecorder, so it holds zeros if that was never
     * called. The add and remove notifications build the same stream.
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
        stream.setAngle(1397050928);
        return stream.build();
    }

    /**
     * 请求录屏权限，成功后开启录屏共享
     */
    public void startScreenRecording() {
        // Nothing happens when recording is already busy or the projection service is unavailable.
        // The steps in the result callback run later, and only on RESULT_OK.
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
                            // The stream notification is sent only in recordMode 127, the same
                            // condition stopScreenRecording uses for the removal notification.
                            if (recordMode == 127) {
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
        // Sharing is stopped and a heartbeat sent even when no recording was running. Only the
        // removal notification depends on recording being busy.
        if (this.api != null) {
            if (getAccount().getVideoState() != Models.DeviceState.DS_Active) {
                //恢复摄像头视频发送
                api.VCS_EnableSendVideo(roomHandle, getAccount().getStreamId(), 1);
            }
            if (this.isBusyRecording()) {
                this.api.stopScreenRecording();
                if (recordMode == 127) {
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
            // Local audio frames are switched on before the callback is registered.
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
            // 0 means no member matched, so a member stored under handle 0 cannot be kicked out.
            // Only the first match is used, and the kickout runs after the lock is released.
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
     * Returns the id of the first matching stream. Streams that have a channel must match it too;
     * streams without one match on type alone. Falls back to 1, which callers cannot tell apart
     * from a stream whose id is 1.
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
        // The local account's own stream is refused with false. Otherwise the result is true even
        // when api is null, and pickCDNMember and memberTrackMap are still updated.
        if (streamID == getAccount().getStreamId()) {
            return false;
        }
        if (this.api != null) {
            // Mask comes first and stream id second, which is the reverse of this method's
            // parameters.
            this.api.VCS_set_track_sync(streamMask, streamID);
        }
        pickCDNMember(streamID, true, streamMask);
        memberTrackMap.put(streamID, streamMask);
        return true;
    }

    public boolean setStreamTrackAsync(int streamID, int streamMask) {
        VcsLogUtil.getInstance().meetLog("setStreamTrackAsync:::streamId:" + streamID + "   mask:" + streamMask);
        if (streamID == getAccount().getStreamId()) {
            return false;
        }
        if (this.api != null) {
            // Same as setStreamTrack except for the api call used.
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
        // Stops at the first member with this id. If none matches it returns 1, the same value
        // getStreamMask returns when no stream matches. setStreamTrack runs while accountList is
        // still locked.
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

    public int pickStream(Integer handle, int acc, Models.ChannelType type, Models.StreamType streamType) {
        synchronized (accountList) {
            Models.Account account = accountList.get(handle);
            // Stays 1 when no member is stored under this handle, and then no track is set.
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
        // Channel 1 with CT_Default; the helpers below differ only in stream type and lookup.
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
            // -1 signals that no api exists; it is not a count.
            return -1;
        }
    }

    /**
     * @param p 服务器的包
     * @desc 按命令分发处理服务器下发的包
     */
    private void onPacket(final Packet p) throws InvalidProtocolBufferException {
        // Packets that arrive after the client becomes inactive are dropped before any parsing or
        // event.
        if (!active) {
            return;
        }
        long start = System.currentTimeMillis();
        final Models.Command cmd = p.getCommand();
        GeneratedMessageV3 msg = null;
        if (cmd == Models.Command.CMD_Room_Enter) {
            // The error count is reset only on a successful enter. enteredFlag and eventOnEnter
            // fire whatever the result, and they fire before the body is parsed.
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
            // The elapsed time covers only the enter event and the parse, not the notifications
            // below.
            long consume = System.currentTimeMillis() - start;
            // A body that fails to parse skips everything below. A failed enter with a parsed body
            // still resets the upload status and stores the room info.
            if (null != msg) {
                String msgID = res.getRoom().getMsgId();
                if (this.entered) {
                    // Members are notified before the room and the local account.
                    for (Models.Account acc : res.getMembersList()) {
                        onNotifyEnter(acc, msgID);
                    }
                    onNotifyRoom(res.getRoom());
                    onNotifyMyAccount(res.getMe(), true);
                }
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
            // Stored even when parsing failed and msg is null. The exit event still fires with the
            // packet result.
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
            // Commands not listed here are ignored.
            onNotifyRoomMcuRecordFollow(p);
        }
    }
}
