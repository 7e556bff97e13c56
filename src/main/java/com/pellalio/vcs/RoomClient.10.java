package com.pellalio.vcs;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.SparseIntArray;

import com.pellalio.vcs.bean.AudioStatusBean;
import com.pellalio.vcs.bean.MediaStatusBean;
import com.pellalio.vcs.bean.PickCDNAudioBean;
import com.pellalio.vcs.bean.PickCDNBean;
import com.pellalio.vcs.cpu.CpuProfiler;
import com.pellalio.vcs.interfaces.VcsPassThroughListener;
import com.pellalio.vcs.rtc.VCSCDNEngine;
import com.pellalio.vcs.util.JsonUtil;
import com.pellalio.vcs.util.MMKVUtil;
import com.pellalio.vcs.util.VcsLogUtil;
import com.google.protobuf.InvalidProtocolBufferException;
import com.norbeza.android.CameraFrame;
import com.norbeza.android.IVCSCB;
import com.norbeza.android.VcsApi;
import com.norbeza.android.ikPlayer.VcsPlayerGlSurfaceView;
import com.norbeza.android.ikPlayer.VcsPlayerGlTextureView;
import com.norbeza.android.realPreviewSize;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class RoomClient implements IVCSCB, realPreviewSize, CameraFrame {
    private Activity mActivity;

    private VcsApi api;

    private int fps = 25;
    private volatile boolean active = true;

    private VCSCDNEngine vcscdnEngine;


    private HandlerThread handlerThread;
    private Handler handler;

    private RoomEvent roomEvent;
    private boolean isWebinar = false;
    private boolean audioMode = false;
    int angle;//相机的正确角度
    boolean isFront = true; //记录前后置状态

    String shareAccountSdkNo = "";  //获取到的邀请讲课在线人员的sdkNo
    String shareMask = ""; //获取到的讲课人的mask

    private boolean attachUIThread = true;
    private VcsPlayerGlTextureView cameraTextureView;

    private VcsPlayerGlSurfaceView cameraSurfaceView;

    private CameraPreview cameraPreview;
    private int preViewCameraId = -1;
    private int preViewCameraCount = 0;

    private HashMap<Integer, MediaStatusBean> mediaStatusBeans = new HashMap<>();

    CpuProfiler cpuProfiler;

    //老板机是否不能接受讲师学生音频, 0 表示能接受
    private int noPickAudio;

    List<AudioStatusBean> audioStatusBeans;
    AudioStatusCallback mAudioStatusCallback;
    /**
     * Milliseconds between audio receive-status polls in MeetingThread.
     */
    static int audioStatusCallbackGap = 3000;

    private Models.Account account;
    private final Map<Integer, Models.Account> accountList;
    private final Map<Integer, Integer> accountLabelList;
    private final Map<Integer, Integer> accountLevelList;
    private final Set<Integer> pickList;
    private VcsPassThroughListener vcsPassThroughListener;

    /**
     * Holds the client weakly, so queued pick messages do not keep a released RoomClient alive;
     * messages that arrive after release do nothing.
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
                // what 10 means the CPU sampling window ended. Every other what is looked up in
                // both maps: as a raw sdkNo for video and, after subtracting 88888, for audio.
                if (msg.what != 10) {
                    VcsLogUtil.getInstance().LoggerLog("pickCDNMember   what:" + msg.what + "   exist:"
                            + roomClient.pickCDNBeanMap.containsKey(msg.what));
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
                        // Sampling is stopped before the metric is collected, so the report covers
                        // a closed window.
                        roomClient.cpuProfiler.stop();
                    }
                    roomClient.collectMetric();
                }
            }
        }
    }

    //根据不同的 sdkNo 来获取 handler msg what 值
    private final Map<Integer, PickCDNBean> pickCDNBeanMap;
    //根据不同的 sdkNo 来获取 handler audio msg what 值
    private final Map<Integer, PickCDNAudioBean> pickCDNAudioBeanMap;

    private SparseIntArray memberTrackMap;

    private boolean isMute;//当前老师是否是静音状态

    //根据 handler audio msg what 值获取 sdkNo
    public int getAudioHandlerMsgSdkNo(int what) {
        // Audio pick messages use what = sdkNo + 88888, so the video map (keyed by raw sdkNo) and
        // the audio map can share one Handler; e.g. sdkNo 5 gives what 88893, and this turns it
        // back into 5.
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
        return accountList;
    }

    private void onNotifyEnter(Models.Account account, String meetingId) {
        int streamId = account.getStreamId();

        // Stream 0 and our own stream are never received or announced.
        if (streamId == 0 || streamId == getAccount().getStreamId()) return;

        MediaStatusBean mediaStatusBean = mediaStatusBeans.get(streamId);

        if (mediaStatusBean != null) {
            if (pickList.contains(streamId)) {
                // Receiving resumes only for picked streams; audio stays off while the teacher is
                // muted.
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
            // The log records the time spent parsing and serializing the notice.
            long postProccess = System.currentTimeMillis() - preProccess;
            putMMKVSDKLog(packet, dataInfo, enter.getMsgId(), postProccess);
            onNotifyEnter(enter.getAccount(), enter.getMsgId());
        }
    }

    private void eventOnNotifyExit(Models.Account account) {
        if (account == null)
            return;
        if (account.getStreamId() == getAccount().getStreamId()) return;
        // Exits for unknown accounts are ignored, so a repeated exit notice causes no second
        // event.
        if (!accountList.containsKey(account.getStreamId())) return;
        pickMember(account.getStreamId(), false);
        if (vcsPassThroughListener != null)
            vcsPassThroughListener.onMsgEvent(2005, unicodeFormat(account));
        // The listener is called before the maps are cleared, so it can still read this member's
        // entries.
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

        if (streamId == 0 || streamId == getAccount().getStreamId()) return;

        // The first account message for an unknown stream also produces an enter event with a
        // random message id. Receiving starts from the cached media status only when noPickAudio
        // is 0.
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
        // updatedAt 0 means the update carries no timestamp and is always applied. Otherwise an
        // update older than the stored account is dropped; e.g. stored 200 and incoming 150 is
        // ignored.
        if (account.getUpdatedAt() != 0 && oldAccount != null && oldAccount.getUpdatedAt() > account.getUpdatedAt()) {
            VcsLogUtil.getInstance().meetLog("eventOnNotifyAccount, oldAccount is newer, oldAccount.getName = " + oldAccount.getName()
                    + "oldAccount.getId = " + oldAccount.getId());
            return;
        }
        accountList.put(account.getStreamId(), account);
        if (roomEvent != null) {
            // In audio mode only the shared lecturer keeps its real video state; everyone else is
            // reported with video closed.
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

        if (isWebinar && vcscdnEngine != null) {
            // Audio picking is redone only on the first report or when the audio state changes, so
            // repeated identical updates do not re-pick.
            if (account.hasAudioState() && (oldAccount == null || oldAccount.getAudioState() != account.getAudioState())) {
                pickCDNAudioMember(account.getStreamId(), account.getAudioState() == Models.DeviceState.DS_Active);
            }

            if (account.hasVideoState() && (oldAccount == null || oldAccount.getVideoState() != account.getVideoState())) {
                // A closed or paused video drops the CDN pick, except for the shared lecturer,
                // whose stream is kept.
                if (account.getVideoState() != Models.DeviceState.DS_Active) { //关闭或暂停
                    if (!shareAccountSdkNo.equals("" + account.getStreamId())) {
                        pickCDNMember(account.getStreamId(), false, 0);
                    }
                } else {
                    // Reactivated video is re-picked only for members already in pickList, using
                    // their stored track or -1 if none is recorded.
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

        pickCDNAudioMember(account.getStreamId(), account.getAudioState() == Models.DeviceState.DS_Active);

        if (vcsPassThroughListener != null)
            vcsPassThroughListener.onMsgEvent(2004, unicodeFormat(account));

        Models.Account oldAccount = accountList.get(account.getStreamId());
        if (account.getUpdatedAt() != 0 && oldAccount != null && oldAccount.getUpdatedAt() > account.getUpdatedAt()) {
            VcsLogUtil.getInstance().meetLog("eventOnNotifyEnter, oldAccount is newer, oldAccount.getName = " + oldAccount.getName()
                    + "oldAccount.getId = " + oldAccount.getId());
            return;
        }

        // Members are only recorded while a RoomEvent is set; a new entry starts at level 0.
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
            // Being kicked out ourselves is also reported through the pass-through listener as
            // event 2010.
            if (kickoutNotify.getAccountId().equals(getAccount().getId())) {
                //踢出者是自己
                if (vcsPassThroughListener != null)
                    vcsPassThroughListener.onMsgEvent(2010, unicodeFormat(getAccount()));
            }
            // The lambda needs an effectively final copy because kickoutNotify is reassigned
            // above.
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
        if (api != null) {
            angle = getDeviceRotation();
        }
    }

    @Override
    public void onFrame(byte[] buffer, int width, int height, long timestamp, int rowStride, int preViewCameraId) {
        if (cameraTextureView != null) {
            cameraTextureView.update(width, height, rowStride);
            cameraTextureView.update(buffer, rowStride);
            cameraTextureView.setLANDSCAPE(angle);
            // 1 marks the front camera and 0 the back camera for the renderer.
            cameraTextureView.setCameraId(isFront ? 1 : 0);

        }

        if (cameraSurfaceView != null) {
            cameraSurfaceView.update(width, height, rowStride);
            cameraSurfaceView.update(buffer, rowStride);
            cameraSurfaceView.setLANDSCAPE(angle);
            cameraSurfaceView.setCameraId(isFront ? 1 : 0);
        }

        if (cameraPreview != null) {
            // Frames from a different camera id are dropped until more than two arrive in a row.
            // The next one switches preViewCameraId without drawing, and drawing resumes on the
            // frame after it. A single frame from the current camera resets the count, so stray
            // frames never add up to a switch.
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

    /**
     * Events go to the UI thread through the Activity, or else to the handler thread. When the
     * Activity is null or the thread is not alive, the runnable is dropped.
     */
    private void runableEvent(Runnable runnable) {
        if (attachUIThread) {
            runableUIEvent(runnable);
        } else {
            if (handlerThread != null && handlerThread.isAlive()) {
                handler.post(runnable);
            }
        }
    }

    private void runableUIEvent(Runnable runnable) {
        if (mActivity != null) {
            mActivity.runOnUiThread(runnable);
        }
    }

    private int getDeviceRotation() {
        int degree = 0;
        if (mActivity != null) {
            int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
            // Display rotation 1, 2 and 3 are the 90, 180 and 270 degree rotations; anything else
            // counts as 0.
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
            // If the reported rotation disagrees with the screen shape, the shape wins: portrait
            // pixels give 0 and landscape pixels give 90.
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
            // Tick length in ms: 1000 / fps only when fps is strictly between 20 and 30, otherwise
            // 40. The default fps 25 gives 40 ms, fps 24 gives 41 ms, and fps 30 falls back to 40.
            final int fps = weakReference.fps < 30 && weakReference.fps > 20 ? 1000 / weakReference.fps : 40;

            while (RoomClient.this.active) {
                SystemClock.sleep(fps);
                if (weakReference != null) {
                    if (weakReference.api != null) {
                        weakReference.api.VCS_getClientFrame();
                    }
                    su += fps;
                    audioSu += fps;
                    // The counters restart at 0 after each trigger, so the real period is rounded
                    // up to whole ticks; with 41 ms ticks a 3000 ms gap fires every 74 ticks (3034
                    // ms) and the heartbeat below fires every 25 ticks (1025 ms).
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
        // Tests bit number track; e.g. trackBit 5 (binary 101) has tracks 0 and 2. track must be 0
        // to 30: bit 31 is the sign bit, so the masked value is negative and the result is false.
        return (trackBit & (1 << track)) > 0;
    }
}
