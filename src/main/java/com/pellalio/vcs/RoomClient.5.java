package com.pellalio.vcs;

import android.app.Activity;
import android.os.Build;
import android.util.SparseIntArray;
import com.pellalio.vcs.bean.MediaStatusBean;
import com.pellalio.vcs.bean.RecvInfoBean;
import com.pellalio.vcs.bean.UploadInfoBean;
import com.pellalio.vcs.impl.DownstreamLevelImpl;
import com.pellalio.vcs.impl.ProbeInfoImpl;
import com.pellalio.vcs.impl.StreamStatusEvent;
import com.pellalio.vcs.log.VCSLoggerManager;
import com.pellalio.vcs.menu.StreamPicker;
import com.pellalio.vcs.rtc.Peer;
import com.pellalio.vcs.rtc.VCSCDNEngine;
import com.pellalio.vcs.util.CalculateUtil;
import com.pellalio.vcs.util.JsonUtil;
import com.pellalio.vcs.util.VcsLogUtil;
import com.norbeza.android.CameraFrame;
import com.norbeza.android.IVCSCB;
import com.norbeza.android.MyScreenStatus;
import com.norbeza.android.VcsApi;
import com.norbeza.android.realPreviewSize;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RoomClient implements IVCSCB, realPreviewSize, CameraFrame {

    private Models.Account account; //自己的account
    private Models.Room room;
    private VcsApi api;
    private RoomEvent roomEvent;
    private ProbeInfoImpl mProbeInfoListener;
    private DownstreamLevelImpl downstreamLevel;
    private StreamStatusEvent streamStatusEvent;

    private MyScreenStatus myScreenStatus;
    BadPerformanceCallback badPerformanceCallback;

    private int curBitRate = 900;
    private int bitRate = 900;

    private boolean isWebinar = false;
    private VCSCDNEngine vcscdnEngine;

    boolean isFront = true; // 前置摄像头
    private int shareWidth;
    private int shareHeight;
    String shareAccountSdkNo = "";

    private boolean hasStreamFirstConnected = false;
    private HashMap<Integer, MediaStatusBean> mediaStatusBeans = new HashMap<>(); // key: sdkNo
    private int statusErrorCount = 0;
    private boolean connect = false;
    private int downNetLevel;

    int timeSum3;
    static int recvCallbackGap = 1000; // 主动刷新相关的与会者消息
    int timeSum4;
    int downStreamCallbackGap;

    private int noPickAudio; // 1:只选画面; 其他:默认选音视频

    //frame
    int smScreenFrameCt;
    private int mCurrentFrameCnt;
    private int mMaxFrameCnt;
    private Long mLastOneHundredFrameTimeStamp;
    private double shareFps;

    private int audioEncodeType;

    private int speak;
    private SparseIntArray memberPushInitMap;

    private SparseIntArray memberTrackMap;
    private final Map<Integer, Models.Account> accountList;
    private final Map<Integer, Integer> accountLevelList;
    private final Set<Integer> pickList;

    private int sec;
    private int onEnterCode;
    private boolean isMute, isCloseVideo;
    private Activity mActivity;

    UploadInfoBean.UploadBean uploadBean; // 设备上行信息
    RecvInfoBean recvInfoBean; // 设备下行信息
    int angle;
    private int roomSdkNo, roomHandle;
    private CalculateUtil calculateUtil;

    public void setDownstreamLevelEvent(DownstreamLevelImpl downstreamLevelEvent) {
        downstreamLevel = downstreamLevelEvent;
    }

    public void setScreenEnStatusInfo(MyScreenStatus screenEnStatusInfo) {
        myScreenStatus = screenEnStatusInfo;
    }

    public void setDownStreamCallbackGap(int downStreamCallbackGap) {
        this.downStreamCallbackGap = downStreamCallbackGap;
    }

    /**
     * Native room events arrive here; most results go to listeners through
     * runableEvent/runableUIEvent rather than being called directly.
     */
    @Override
    public void VCS_RoomeVent_Callback(int event, int param1, int param2, String strJson) {

        VcsLogUtil.getInstance().meetLog("RoomeVent:::event:"+event+"   lParam:"+param1+"   wParam:"+param2+"   ptr:"+strJson);

        switch (event) {
            case 7:
                // The level is the first "|"-separated field; a non-numeric field is only logged,
                // and neither the map nor the listener is updated.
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
            case 6:
                switch (param1) {
                    case -3:
                    case -2:
                        VCSLoggerManager.getInstance().enableUploadLogs(false);
                        // Upstream quality scales the target bitrate: with bitRate 900, -2 or -3
                        // gives 225, -1 gives 450, 0 gives 900; any other code keeps the previous
                        // curBitRate.
                        curBitRate = bitRate / 4;
                        break;
                    case -1:
                        VCSLoggerManager.getInstance().enableUploadLogs(false);
                        curBitRate = bitRate / 2;
                        break;
                    case 0:
                        VCSLoggerManager.getInstance().enableUploadLogs(true);
                        curBitRate = bitRate;
                        break;
                }
                runableEvent(() -> {
                    if (roomEvent != null)
                        roomEvent.onXBitrate(param1, param2);
                });
                // 1000 is passed to onXBitrate but never stored as the account's up level.
                if (param1 != 1000) {
                    setAccount(getAccount().toBuilder()
                            .setUpLevel(param1)
                            .build());
                }
                break;
            case 16: // 与会者进来
                // The status bean is created before the receive decision so later frame filtering
                // finds an entry for every member that has entered.
                if (!mediaStatusBeans.containsKey(param2)) mediaStatusBeans.put(param2, new MediaStatusBean());
                // In picture-only mode receiving is enabled only for picked members; otherwise it
                // follows the member's media state, muted by the local mute and close-video flags.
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
                // A saved track is pushed once per stay; case 17 clears the marker so a member who
                // re-enters gets it again.
                if (memberTrackMap.get(param2, -1) != -1 && memberPushInitMap.get(param2, -1) == -1) {
                    memberPushInitMap.put(param2, 1);
                    setStreamTrack(param2, memberTrackMap.get(param2));
                }
                break;
            case 17: // 与会者离开
                memberPushInitMap.delete(param2);
                break;
            case 8: // 测速后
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
            case 1313754947: // 推流连接状态
                // 2307 is the first connection and 2309 repeats the picker and track setup; keep
                // their picker steps in step with each other.
                if (param1 == 2307) { // 第一次连接上
                    hasStreamFirstConnected = true;
                    connect = true;
                    if (streamStatusEvent != null) streamStatusEvent.onStreamConnected(true);
                    Models.Account myAc = getAccount();
                    if (myAc != null) {
                        // Active local video sends flag 0; otherwise the flag depends on
                        // recording, and the camera preview and capture are stopped.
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
                    api.VCS_No_Pick_Audio(noPickAudio);
                    updateMCUTrack();
                    api.VCS_set_picker(StreamPicker.PICKER_AUDIO_VIDEO.ordinal(), 0);
                    VcsLogUtil.getInstance().meetLog("setPicker:::sdkNo:" + 0 + "   streamPicker:" + StreamPicker.PICKER_AUDIO_VIDEO);
                    // Iteration holds the pickList lock, so any code that changes pickList must
                    // lock the same object.
                    synchronized (pickList) {
                        for (Integer item : pickList) {
                            pickMember(item, true);
                            if (memberTrackMap.get(item, -1) != -1) {
                                setStreamTrack(item, memberTrackMap.get(item));
                            }
                        }
                    }
                } else if (param1 == 2309) {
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
            case 32: // 上行信息
                uploadBean = JsonUtil.jsonToCastUploadInfo(strJson);
                // This reads the old delay before setAccount overwrites it: after exactly 10
                // straight bad samples, the first non-negative delay re-enters the room.
                if (statusErrorCount == 10 && getAccount().getDelay() < 0 && uploadBean.getDelay() >= 0) {
                    sec = 0;
                    enterRoomMsg();
                }
                setAccount(getAccount()
                        .toBuilder()
                        .setNetLevel(calculateUtil.calcNetLevel(uploadBean))
                        .setUpLost(uploadBean.getLoss_r())
                        .setUpRate(uploadBean.getSubSpeed())
                        .setDelay(uploadBean.getDelay())
                        .build());
                // Status -1 or -2, or a delay of 0 or less, counts as a bad sample; every 120th
                // consecutive one sets onEnterCode to the timeout result.
                if (uploadBean.getStatus() == -2 || uploadBean.getStatus() == -1 || uploadBean.getDelay() <= 0) {
                    if (++statusErrorCount % 120 == 0 && roomEvent != null && onEnterCode != Models.Result.RESULT_VtduTimeout.getNumber())
                        onEnterCode = Models.Result.RESULT_VtduTimeout.getNumber();
                } else statusErrorCount = 0;
                if (streamStatusEvent != null) {
                    // Before the first connection, failure is reported once, at the 5th bad
                    // sample; afterwards the connect flag makes disconnect and reconnect fire once
                    // per change.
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
                int currentRotation = getDeviceRotation();
                // SEI is updated only when the rotation changes. Front camera maps 0/90/180/270 to
                // 270/0/90/180, back camera to 90/0/270/180; other values send nothing but are
                // still stored.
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
                angle = currentRotation;
                runableEvent(() -> {
                    if (roomEvent != null)
                        roomEvent.onSendInfo(strJson);
                });
                break;
            case 33:
                // recvInfo runs on the UI thread and is skipped entirely while no room listener is
                // set.
                runableUIEvent(() -> {
                    if (roomEvent != null)
                        recvInfo(strJson);
                });
                break;
        }
    }

    private void recvInfo(String strJson) { // 解析下行信息并按间隔回调
        timeSum3++;
        recvInfoBean = JsonUtil.jsonToCastRecvInfo(strJson);
        addRecvBeans2Map(recvInfoBean.getRecvinfo());
        // Each sample counts as 1000 ms, so a gap of 1000 reports every sample and 2500 every
        // third.
        if (timeSum3 * 1000 >= recvCallbackGap) {
            if (roomEvent != null) {
                roomEvent.onRecvInfo(strJson);
            }
            timeSum3 = 0;
        }
        timeSum4++;
        // Every downStreamCallbackGap samples the mean lrd is reported; a gap of 0 or less reports
        // on every sample.
        if (timeSum4 >= downStreamCallbackGap) {
            timeSum4 = 0;
            List<RecvInfoBean.RecvBean> networkLevels = recvInfoBean != null ? recvInfoBean.getRecvinfo() : new ArrayList<>();
            float netLevelsSum = 0;
            for (RecvInfoBean.RecvBean bean : networkLevels) {
                netLevelsSum += bean.getLrd();
            }
            int recvLevel = 0;
            // With no receive entries the average is reported as 0 and recvLevel stays 0, so a
            // level change to 0 can still be sent.
            if (networkLevels.isEmpty()) {
                if (downstreamLevel != null) {
                    downstreamLevel.onAverageLrd(0);
                }
            } else {
                recvLevel = calculateUtil.cal(netLevelsSum / networkLevels.size());
                if (downstreamLevel != null) {
                    downstreamLevel.onAverageLrd(netLevelsSum / networkLevels.size());
                }
            }
            // A level of -1 from cal is ignored and the last level is kept.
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
        this.noPickAudio = noPickAudio ? 1 : 0;
    }

    /**
     * Track 3 gives mask 8; tracks are passed to listeners as masks.
     */
    public int trackToMask(int track) {
        return (int) Math.pow(2, track);
    }

    /**
     * Inverse of trackToMask: 8 gives 3, a non-power of two is truncated (6 gives 2), and 0
     * becomes Integer.MIN_VALUE from the log of zero.
     */
    public int maskToTrack(int mask) {
        return (int) (Math.log(mask) / Math.log(2));
    }

    private boolean isSMSpecialDevices() {
        return Build.MODEL.contains("SM-A716") && Build.BRAND.equals("samsung");
    }

    @Override
    public void VCS_ClientFrame_Callback(byte[] yBuf, byte[] uBuf, byte[] vBuf, int width, int height, int isYUV420, int sdkNo, int track, int index, int sampleRate) {
        if (roomEvent == null) return;
        final int trackMask = trackToMask(track);
        if (!shareAccountSdkNo.isEmpty() && shareAccountSdkNo.equals(sdkNo + "")) {
            shareWidth = width;
            shareHeight = height;
            benchmarkFPS();
            Models.Account account = accountList.get(sdkNo);
            if (account != null) { // 会议内
                // On this device model the first seven share frames (count 0 to 6) are dropped
                // when the sharer is on iOS or not in the meeting; the counter is not reset here.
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
            // While nothing is shared, frames of members with video off are dropped, and so is the
            // track whose mask matches the room's sharing stream id.
            if (!mediaStatusBean.isVideo() && shareAccountSdkNo.isEmpty()) return;
            if (shareAccountSdkNo.isEmpty() && room.getSharingStreamId().equals(trackMask + "")) {
                return;
            }
        }
        roomEvent.onFrame(yBuf, uBuf, vBuf, width, height, isYUV420, sdkNo, trackMask, index, sampleRate);
    }

    public double getRecvSharingFps() {
        // The partial count is used only after at least one second since the last batch, for
        // example 45 frames in 1.5 s gives 30 fps; otherwise the last value is returned.
        long duration = System.nanoTime() - mLastOneHundredFrameTimeStamp;
        if (duration >= 1000000000L)
            shareFps = (1000000000.00d * mCurrentFrameCnt / duration);
        // Rates between 0.8 and 1 are reported as 1.
        if (shareFps < 1 && shareFps > 0.8)// 接近1帧时按1帧处理
            shareFps = 1;
        return shareFps;
    }

    /**
     * Every mMaxFrameCnt frames the rate is recomputed from the elapsed time, for example 100
     * frames in 4 s gives 25 fps.
     */
    private void benchmarkFPS() {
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
            // The type is stored only when the api exists, so the field always matches what was
            // sent.
            this.audioEncodeType = audioEncodeType;
            api.VCS_setAudioEncodeType(audioEncodeType);
        }
    }

    public void setDebugLog(String debugLog) {
        if (api != null) api.VCS_setDebugLog(debugLog);
    }

    public void saveDebugStream() { // 保存调试流
        // Frames are saved under the app's external files directory; nothing happens if it is
        // unavailable.
        File f = mActivity.getExternalFilesDir(null);
        if (f != null && api != null)
            api.VCS_setSaveFrameForTest(1, f.getAbsolutePath());
    }

    public void setSpeakerOn(boolean is) {
        if (api != null) {
            this.speak = is ? 1 : 0;
            api.VCS_setSpeakerOn(is);
        }
        // In a webinar the CDN path is also switched, along with the first remote audio track of
        // the peer keyed by roomSdkNo as a string.
        if (isWebinar && vcscdnEngine != null) {
            vcscdnEngine.setSpeaker(is);
            Peer peer = vcscdnEngine.getPeerConnection(roomSdkNo + "");
            if (peer != null && peer.remoteStream != null && peer.remoteStream.audioTracks.size() > 0)
                peer.remoteStream.audioTracks.get(0).setEnabled(is);
        }
    }

}
