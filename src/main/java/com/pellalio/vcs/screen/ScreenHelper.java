/*
 * Runs an outgoing screen share: it joins a streaming room through the VcsApi SDK, asks a receiver
 * for permission over UDP JSON control messages, and then starts MediaProjection capture. A
 * per-user stream id is kept in SharedPreferences and identifies this sender both in the room and
 * in every control message. After connect, a background MeetingThread ticks once a second to send
 * pings, check for ping timeout, poll upload status and run a congestion state machine. That state
 * machine moves the encoder across six bitrate/FPS levels, driven by congestion start/stop events
 * arriving through the SDK room callback. The expected order is constructor, optional setters,
 * startScreenRecording, then either stopScreenRecording or release; disconnect tears the session
 * down and release also stops UDP.
 */
package com.pellalio.vcs.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.pellalio.vcs.bean.ScreenCtrlMsg;
import com.pellalio.vcs.interfaces.ScreenEvent;
import com.pellalio.vcs.mobile.R;
import com.pellalio.vcs.util.ActivityLauncher;
import com.pellalio.vcs.util.JsonUtil;
import com.pellalio.vcs.util.VcsLogUtil;
import com.google.gson.Gson;
import com.norbeza.android.IVCSCB;
import com.norbeza.android.VCS_EVENT_TYPE;
import com.norbeza.android.VcsApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Registered with the SDK in connect as both the room-event and picture-data callback, so SDK
 * threads call into this object.
 */
public class ScreenHelper implements IVCSCB {
    private static final int JAM_GEAR_DOWN_RULE_A = 100;
    /**
     * Rule A: a single congestion lasting this many one-second ticks raises the jam level by one.
     */
    private static final int JAM_GEAR_DOWN_RULE_A_TIME_SECOND = 5;
    private static final int JAM_GEAR_DOWN_RULE_B = 101;
    /**
     * Rule B: this many congestion starts inside JAM_GEAR_DOWN_RULE_B_TIME_SECOND seconds raise
     * the jam level by one.
     */
    private static final int JAM_GEAR_DOWN_RULE_B_JAM_MAX_COUNT = 3;
    private static final int JAM_GEAR_DOWN_RULE_B_TIME_SECOND = 60;
    /**
     * Base number of quiet seconds before lowering the level; jamCountCheck multiplies it by
     * 2^recoverTime.
     */
    private static final int JAM_GEAR_UP_RULE_TIME_SECOND = 50;
    /**
     * A congestion within this many seconds of the last level decrease raises the level again at
     * once.
     */
    private static final int JAM_GEAR_UP_RULE_WAIT_TIME = 20;

    /**
     * Static, so every ScreenHelper instance in the process shares the id last chosen by
     * setSpStreamIdWithUserName.
     */
    private static int myStreamId;

    /**
     * Encoder bitrate per jam level 0..5, passed through setBitrateFPS, which multiplies by 1024;
     * level 0 is also the initial maximum used in connect.
     */
    private int jamLevelBitrate0 = 3000;
    private int jamLevelBitrate1 = 1500;
    private int jamLevelBitrate2 = 800;
    private int jamLevelBitrate3 = 400;
    private int jamLevelBitrate4 = 200;
    private int jamLevelBitrate5 = 100;
    /**
     * Frame rate per jam level 0..5, paired index by index with the bitrate table.
     */
    private int jamLevelFPS0 = 20;
    private int jamLevelFPS1 = 15;
    private int jamLevelFPS2 = 15;
    private int jamLevelFPS3 = 10;
    private int jamLevelFPS4 = 10;
    private int jamLevelFPS5 = 10;

    /**
     * Volatile because MeetingThread reads it in its loop while disconnect clears it from another
     * thread.
     */
    private volatile boolean active = true;
    /**
     * Recreates the main-thread handler on demand, because release sets mainHandler to null while
     * later posts still go through this method.
     */
    private Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private Activity mContext;
    Handler mainHandler;
    private ScreenEvent screenEvent;
    private VcsApi api;
    private int sdkNo = 70002002;
    private int roomHandle;
    private String session = "";
    long mPts;
    private String streamAddress = "";
    private int streamPort = 8006;
    private MeetingThread mThread;
    private SharedPreferences sp;
    private final String STREAM_ID = "stream_id";
    private final String USER_NAME = "user_name";
    String userName;

    private final MyHandler mHandler = new MyHandler(this);
    private String forceIDRSeq = "";
    private long pingTime;
    int currentCode;

    /**
     * Synchronized map because retry iterates it and disconnect clears it; keyed by message seq.
     */
    private final Map<String, ScreenCtrlMsg> sendSqeMap;
    /**
     * Static nested class holding only a weak reference, so queued messages do not keep the helper
     * alive after its owner drops it.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ScreenHelper> helperWeakReference;

        public MyHandler(ScreenHelper helper) {
            helperWeakReference = new WeakReference<>(helper);
        }

        @Override
        public void handleMessage(Message msg) {
            ScreenHelper helper = helperWeakReference.get();
            if (helper == null) {
                return;
            }
            switch (msg.what) {
                case UPLOAD_STATUS_OVERFLOW: {

                    break;
                }
            }
        }
    }

    String udpAddress = "";

    Gson gson = new Gson();

    UDPHelper udpHelper;

    /**
     * The stream id is resolved before anything else, because the UDP messages and the room join
     * both read myStreamId.
     */
    public ScreenHelper(Activity activity, String address, String uName) {
        sendSqeMap = Collections.synchronizedMap(new HashMap<>());
        mContext = activity;
        sp = activity.getSharedPreferences("ScreenHelper", Context.MODE_PRIVATE);
        setSpStreamIdWithUserName(uName);

        streamAddress = address;
        mainHandler = new Handler(Looper.getMainLooper());
        userName = uName;

        if (udpHelper == null) {
            udpHelper = new UDPHelper(streamAddress);
            udpHelper.startUDP();
        }

        // Every incoming UDP datagram is routed to receiveScreenMsg.
        udpHelper.setUdpEvent(this::receiveScreenMsg);
    }

    /**
     * Replaces the six per-level bitrates; index 0 must be set before startScreenRecording to
     * affect the initial encoder, and other levels take effect at the next setJamLevel.
     */
    public void setJamBitrate(int jamLevelBitrate0, int jamLevelBitrate1, int jamLevelBitrate2, int jamLevelBitrate3, int jamLevelBitrate4, int jamLevelBitrate5) {
        this.jamLevelBitrate0 = jamLevelBitrate0;
        this.jamLevelBitrate1 = jamLevelBitrate1;
        this.jamLevelBitrate2 = jamLevelBitrate2;
        this.jamLevelBitrate3 = jamLevelBitrate3;
        this.jamLevelBitrate4 = jamLevelBitrate4;
        this.jamLevelBitrate5 = jamLevelBitrate5;
    }

    /**
     * Replaces the six per-level frame rates, with the same timing rule as setJamBitrate.
     */
    public void setJamFPS(int jamLevelFPS0, int jamLevelFPS1, int jamLevelFPS2, int jamLevelFPS3, int jamLevelFPS4, int jamLevelFPS5) {
        this.jamLevelFPS0 = jamLevelFPS0;
        this.jamLevelFPS1 = jamLevelFPS1;
        this.jamLevelFPS2 = jamLevelFPS2;
        this.jamLevelFPS3 = jamLevelFPS3;
        this.jamLevelFPS4 = jamLevelFPS4;
        this.jamLevelFPS5 = jamLevelFPS5;
    }

    /**
     * Keeps a stable id per user name. If the stored name matches, the stored id is reused, or one
     * is generated if none was stored (0). If the name differs, the new name is stored together
     * with a fresh id.
     */
    private void setSpStreamIdWithUserName(String uName) {
        String spUserName = getSpUserName();
        if (spUserName.equals(uName)) { // 自己
            myStreamId = sp.getInt(STREAM_ID, 0);
            if (myStreamId == 0) {
                // nextInt(89999999) yields 0..89999998, so the id lies in 10000000..99999998,
                // always eight digits.
                myStreamId = new Random().nextInt(89999999) + 10000000;
                setSpStreamId(myStreamId);
            }
        } else {
            setSpUserName(uName);
            myStreamId = new Random().nextInt(89999999) + 10000000;
            setSpStreamId(myStreamId);
        }
    }

    private void setSpStreamId(int id) {
        sp.edit().putInt(STREAM_ID, id).apply();
    }

    private void setSpUserName(String uName) {
        sp.edit().putString(USER_NAME, uName).apply();
    }

    private String getSpUserName() {
        return sp.getString(USER_NAME, "");
    }

    /**
     * 初始化屏幕录制
     *
     * @param shareAudio 是否显示通知
     * @param maxBitrate 最大码率
     * @param fps        分享帧率
     * @param sharedWide 共享宽度
     * @param sharedHigh 共享高度
     */
    private void initScreenRecorder(boolean shareAudio, int maxBitrate, int fps, int sharedWide, int sharedHigh) {
        // Does nothing unless connect has already created api.
        if (api != null) {
            api.VCS_InitScreenRecorder(mContext);
            api.shouldShowNotification(shareAudio);
            api.setScreenRecoderMode(127);
            // The value is scaled by 1024; the default level-0 value of 3000 gives 3,072,000.
            api.setVideoBitrate(1024 * maxBitrate);
            api.setVideoFrameRate(fps);
            api.setScreenDimensions(sharedWide, sharedHigh);
            api.setSizealterable(true);

        }
    }

    /**
     * Sets the capture notification's icon and texts; skipped when no api exists.
     */
    private void setRecordNotification(int icon, String title, String des, String btn) {
        if (api != null) {
            api.setNotificationSmallIcon(icon);
            api.setNotificationTitle(title);
            api.setNotificationDescription(des);
            api.setNotificationButtonText(btn);
        }
    }

    /**
     * 连接房间(创建房间, 加入房间)
     */

    private boolean connect(String debugIpOrNull, boolean isOpenECPA) {
        // Builds a fresh SDK instance, configures audio, transport and encoder, then creates and
        // joins the room. It returns false if room creation or the join fails, and true once the
        // meeting thread is running and sending is enabled.
        debugIp = debugIpOrNull;
        api = new VcsApi(mContext, false);
        // Set to -1 so the event registrations below and setPlc run against a handle with no room
        // yet; the real handle is assigned by VCS_CreateRoom.
        roomHandle = -1;
        api.VCS_RegisterSDK();
        api.VCS_Init();
        if (debugIpOrNull != null && !debugIpOrNull.isEmpty()) {
            api.VCS_openTrace(debugIpOrNull, 3);
        }
        api.VCS_Use_Default_AudioPlayAndRecord(false);//如果需要配置自己APP的AudioRecord，AudioTrack,就设true,在EDAE不打开情况下一般不要设成true

        //降频变速不升频
        api.VCS_FrequencyShifter(1);

        api.VCS_SetOutPutVad(sdkNo, 1);//设置是否静音输入
        api.VCS_SteOutputDen(sdkNo, 1);//设置是否降噪

        // Must come after api is created, because setPlc has no null check.
        setPlc(2);

        api.VCS_SetRoomEvent(roomHandle, ScreenHelper.this, null);
        api.VCS_SetPicDataEvent(roomHandle, ScreenHelper.this, null);

        //设置UDP可靠传输
        api.VCS_setParams(VCS_EVENT_TYPE.VCS_HTTP_UPLOAD, 1, 1, "1");
        api.VCS_setParams(VCS_EVENT_TYPE.VCS_NORECVDATA, 1, 0, "");
        api.VCS_SetProjectionGOP(10);
        enableXDelay(true);
        useHwDecoder(true);
        if (isOpenECPA) enableECPA();
        active = true;
        pingTime = 0;
        // Level-0 values seed the encoder, so a new session always starts at the least-throttled
        // level.
        final int BITRATE_MAX = jamLevelBitrate0;
        final int FRAMERATE_MAX = jamLevelFPS0;
        final int sharedWide = 1280;
        final int sharedHigh = 720;

        initScreenRecorder(true, BITRATE_MAX, FRAMERATE_MAX, sharedWide, sharedHigh);

        setRecordNotification(//设置通知
                R.mipmap.ic_launcher,
                "正在共享屏幕",
                "点击按钮结束录制",
                "停止录制");
        api.VCS_openVoiceExci(true);
        api.VCS_MinEncoderSoft(false);
        api.VCS_Use_MultiStream(false);//是否开启双流
        //设置H264编码器
        api.VCS_setParams(VCS_EVENT_TYPE.VCS_RUN_MODE, 1, 0, "");

        // The output uses the same 1280x720 size as the recorder, with the level-0 bitrate scaled
        // by 1024.
        api.VCS_CreateVideoOutput(sharedWide, sharedHigh, FRAMERATE_MAX, BITRATE_MAX * 1024, 1);
        roomHandle = api.VCS_CreateRoom(streamAddress, streamPort, "" + sdkNo, session);

        String reason = "未知错误";
        try {
            // A negative handle or join result is turned into an exception so both failures share
            // the single false return.
            if (roomHandle < 0) {
                reason = "创建流媒体句柄失败";
                throw new Exception(reason);
            }
            int ret = api.VCS_JoniRoom(roomHandle, myStreamId);
            if (ret < 0) {
                reason = "连接流媒体失败";
                throw new Exception(reason);
            }
            // Reapplies the last stored xBitrate, default 5, to the new room.
            setXBitrate(xBitrate);

            StartMeetingThread();
        } catch (Exception e) {
            return false;
        }
        // In the send-enable calls 0 turns sending on and 1 turns it off, so video is always on
        // and audio follows mEnableAudio.
        api.VCS_EnableSendVideo(roomHandle, myStreamId, 0);
        api.VCS_EnableSendAudio(roomHandle, myStreamId, mEnableAudio ? 0 : 1);

        // Resets the congestion level to match the level-0 encoder settings and tells the
        // listener.
        jamLevel = 0;
        if (screenEvent != null)
            screenEvent.onJamLevelChanged(jamLevel);
        return true;
    }

    private static final int JAM_LEVEL_MIN = 0;
    private static final int JAM_LEVEL_MAX = 5;

    private void enableECPA() {
        if (api != null) {
            api.VCS_setParams(VCS_EVENT_TYPE.ENCRYPT_TRANS, 0, 0, "ECPA");
        }
    }

    /**
     * Same as connect with no trace address, so tracing is not opened.
     */
    private boolean connect(boolean isOpenECPA) {
        return connect(null, isOpenECPA);
    }

    String sendInfStr = "";

    /**
     * Records the reason in currentCode, which later decides how a publish-reply is handled.
     * Reason 2 comes from the room event and reason 3 from the capture start, and each request
     * gets a new random seq.
     */
    private void requestScreen(int reason) {
        currentCode = reason;
        String uuid = UUID.randomUUID().toString();
        ScreenCtrlMsg screenCtrlMsg = new ScreenCtrlMsg();
        screenCtrlMsg.action = "publish";
        screenCtrlMsg.type = "req";
        screenCtrlMsg.senderId = "" + myStreamId;
        screenCtrlMsg.senderName = userName;

        screenCtrlMsg.seq = uuid;

        sendUdpMessage(JsonUtil.screenCtrlToJson(screenCtrlMsg));
    }

    /**
     * Tells the receiver this sender is leaving; disconnect sends it before the UDP channel is
     * stopped.
     */
    public void requestQuit() {
        String uuid = UUID.randomUUID().toString();
        ScreenCtrlMsg screenCtrlMsg = new ScreenCtrlMsg();
        screenCtrlMsg.action = "quit";
        screenCtrlMsg.type = "req";
        screenCtrlMsg.senderId = "" + myStreamId;
        screenCtrlMsg.senderName = userName;
        screenCtrlMsg.seq = uuid;
        sendUdpMessage(JsonUtil.screenCtrlToJson(screenCtrlMsg));
    }

    boolean accept = false;

    /**
     * Sends the publish-reply response echoing the receiver's seq. It is sent only after accept
     * was set from a successful reply, and never for a null or empty seq.
     */
    public void replyScreenConfirm(String seq) {
        if (!accept) {
            return;
        }
        if (seq == null || seq.isEmpty()) {
            return;
        }
        ScreenCtrlMsg screenCtrlMsg = new ScreenCtrlMsg();
        screenCtrlMsg.action = "publish-reply";
        screenCtrlMsg.type = "rsp";
        screenCtrlMsg.senderId = "" + myStreamId;
        screenCtrlMsg.senderName = userName;
        screenCtrlMsg.seq = seq;
        sendUdpMessage(JsonUtil.screenCtrlToJson(screenCtrlMsg));
    }

    /**
     * Answers a close request, reusing its seq so the receiver can match the response.
     */
    public void replyClose(String seq) {
        ScreenCtrlMsg screenCtrlMsg = new ScreenCtrlMsg();
        screenCtrlMsg.action = "close";
        screenCtrlMsg.type = "rsp";
        screenCtrlMsg.senderId = "" + myStreamId;
        screenCtrlMsg.senderName = userName;
        screenCtrlMsg.seq = seq;
        sendUdpMessage(JsonUtil.screenCtrlToJson(screenCtrlMsg));
    }

    /**
     * Applies a bitrate/FPS pair to the running encoder; the bitrate is scaled by 1024, as in
     * connect.
     */
    private void setBitrateFPS(int bitrate, int fps) {
        if (api != null) {
            api.VCS_UpdateSEncParams(fps, 1024 * bitrate);
        }
    }

    /**
     * A request carrying the same seq as the last one handled is ignored, so repeats of one
     * stream-fail request ask for a keyframe only once.
     */
    private void forceIDR(String seq) {
        if (forceIDRSeq.equals(seq))
            return;

        forceIDRSeq = seq;
        if (api != null)
            api.VCS_setParams(VCS_EVENT_TYPE.VCS_REQ_IDR, 1, 1, "1");
    }

    /**
     * Connects, then arms a 5-second timer that disconnects and reports error 1. The timer is
     * cancelled only when a publish-reply arrives or is replaced by a later delayDisconnect.
     */
    public void startScreenRecording(boolean enableAudio, boolean isOpenECPA, String debugIp) {
        mEnableAudio = enableAudio;
        this.debugIp = debugIp;
        connect(debugIp, isOpenECPA);
        delayDisconnect(1);
    }

    /**
     * Only one pending timeout exists at a time, because all queued callbacks on the main handler
     * are removed first. That also drops any other runnables posted there and not yet run. Types
     * 1, 2 and 3 report an error with that code after disconnecting, and any other type just
     * disconnects.
     */
    private void delayDisconnect(int delayType) {
        if (mainHandler != null)
            mainHandler.removeCallbacksAndMessages(null);
        getMainHandler().postDelayed(() -> {
            disconnect();
            switch (delayType) {
                case 1:
                    if (screenEvent != null)
                        screenEvent.onError(1, "投屏失败，请检查投屏码是否正确，并确保与Rooms处于同一局域网");
                    break;
                case 3:
                    if (screenEvent != null)
                        screenEvent.onError(3, "投屏失败，请检查投屏码是否正确，并确保与Rooms处于同一局域网");
                    break;
                case 2:
                    if (screenEvent != null)
                        screenEvent.onError(2, "投屏失败，请检查投屏码是否正确，并确保与Rooms处于同一局域网");
                    break;
            }
        }, 5 * 1000);
    }

    public boolean isBusyRecording() {
        if (api != null)
            return api.isBusyRecording();

        return false;
    }

    /**
     * Runs only while an api exists and no capture is active. It installs the capture listener,
     * then asks the user for MediaProjection permission and starts capture with the granted
     * result.
     */
    private void startRecording() {
        if (api == null)
            return;

        if (!api.isBusyRecording()) {
            api.setScreenRecordListener((code, message) -> {
                switch (code) {
                    // The record flag makes only the first 144 code after a stop send the second
                    // publish request (reason 3). That code also starts another 5-second timeout
                    // and stamps pingTime so ping-timeout checks begin.
                    case 144:
                        if (!record) {
                            requestScreen(3);
                            delayDisconnect(3);
                            record = true;
                            pingTime = System.currentTimeMillis();
                            if (screenEvent != null)
                                screenEvent.onRecordingStart();
                        }
                        break;
                    case 145:
                        break;

                    // Clears record so the next 144 code triggers the reason-3 request again.
                    case 146:
                        record = false;
                        if (screenEvent != null)
                            screenEvent.onRecordingError(message);
                        break;
                }
            });

            if (mContext != null) {
                Intent mediaProjectionIntent = ((MediaProjectionManager) mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
                ActivityLauncher
                        .init(mContext)
                        .startActivityForResult(mediaProjectionIntent, (resultCode, data) -> {
                            // api can become null while the permission dialog is open, because a
                            // timeout disconnect may run meanwhile; in that case the session is
                            // stopped instead of started.
                            if (resultCode == Activity.RESULT_OK) {

                                if (api == null) {
                                    stopScreenRecording();
                                    return;
                                }

                                // From Android 10 the SDK's capture call is given a fixed
                                // 1280x720, 20, 8 setup; older versions use the SDK's
                                // screen-recording entry point.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    api.VCS_SetSpkCaptureInfo(1280, 720, 20, 8);
                                    api.VCS_startSpkCapture(resultCode, data);
                                } else {
                                    api.startScreenRecording(data, resultCode, null);
                                }

                            } else {
                                // A refused permission ends the session, and the error is posted
                                // to the main thread with code 4.
                                disconnect();
                                getMainHandler().post(() -> {
                                    if (screenEvent != null)
                                        screenEvent.onError(4, "用户拒绝了录屏权限");
                                });
                            }
                        });
            } else {
                // Without an activity no permission intent can be launched, so the session ends
                // with error code 0.
                disconnect();
                getMainHandler().post(() -> {
                    if (screenEvent != null)
                        screenEvent.onError(0, "mActivity is null");
                });
            }
        }
    }

    boolean mEnableAudio;


    /**
     * Stops capture only if it is running, but always notifies the listener and disconnects, which
     * also sends the quit request.
     */
    public void stopScreenRecording() {
        if (api != null && api.isBusyRecording()) {
            api.stopScreenRecording();
        }
        if (screenEvent != null)
            screenEvent.onRecordingStop();
        record = false;
        disconnect();
    }

    /**
     * Returns false without an api; otherwise toggles video sending for this stream in the current
     * room.
     */
    public boolean enableSendVideo(boolean enable) {
        if (api == null) {
            return false;
        }
        api.VCS_EnableSendVideo(roomHandle, myStreamId, enable ? 0 : 1);
        return true;

    }

    public boolean enableSendAudio(boolean enable) {
        if (api == null) {
            return false;
        }
        api.VCS_EnableSendAudio(roomHandle, myStreamId, enable ? 0 : 1);
        return true;
    }

    public void setScreenEvent(ScreenEvent screenEvent) {
        this.screenEvent = screenEvent;
    }

    /**
     * Passes 1 to enable and 0 to disable the SDK's adaptive bitrate; ignored without an api.
     */
    private void setAdaptBitrate(boolean useAdaptBitrate) {
        if (api != null) {
            if (useAdaptBitrate) {
                api.VCS_setParams(VCS_EVENT_TYPE.VCS_SET_ADAPT_BITRATE, 1, 0, "");
            } else {
                api.VCS_setParams(VCS_EVENT_TYPE.VCS_SET_ADAPT_BITRATE, 0, 0, "");
            }
        }
    }

    /**
     * Starts at most one thread; disconnect sets mThread to null so the next connect creates a new
     * one.
     */
    private void StartMeetingThread() {
        if (mThread == null) {
            mThread = new MeetingThread(this);
            mThread.start();
        }
    }

    /**
     * One-second ticker for the session. The timer fields count milliseconds, so each tick adds
     * 1000 and every one-second check fires on every tick.
     */
    private class MeetingThread extends Thread {
        private ScreenHelper screenHelper;

        MeetingThread(ScreenHelper screenHelper) {
            this.screenHelper = new WeakReference<>(screenHelper).get();
        }

        @Override
        public void run() {
            super.run();

            // Ends within about one second after disconnect clears active.
            while (active) {
                SystemClock.sleep(1 * 1000);

                if (screenHelper != null) {
                    if (screenHelper.api == null) {
                        continue;
                    }

                    if (!active) {
                        continue;
                    }
                    // These three timers are shared fields of the helper; receiveScreenMsg sets
                    // timeSumSecond to -1000 so the next tick brings it to 0 and skips one ping.
                    timeSumSecond += 1 * 1000;
                    timeSumSecondTest += 1 * 1000;
                    timeSumSecondJam += 1 * 1000;

                    if (timeSumSecond / 1000 >= 1) {
                        timeSumSecond = 0;
                        ping();
                        checkAccountPingTimeout();
                        if (api != null)
                            api.VCS_GetUploadStatus();
                    }

                    if (timeSumSecondJam / 1000 >= 1) {
                        timeSumSecondJam = 0;
                        jamCountCheck();
                    }

                    // The time_check probe goes out every 60 ticks, and only when a UDP address
                    // has been set.
                    if (udpAddress != null && !udpAddress.isEmpty()) {
                        if (timeSumSecondTest / 1000 >= 60) {
                            timeSumSecondTest = 0;
                            sendUdpMsgTest("{\"type\":\"time_check\",\"now\":" + System.currentTimeMillis() + "}", udpAddress, udpPort);
                        }
                    }
                }
            }
        }
    }

    /**
     * isJam follows the SDK's congestion start/stop events; record is true between the first 144
     * capture code and a stop or 146 error.
     */
    boolean isJam = false;
    boolean record = false;
    /**
     * Current congestion level, kept between JAM_LEVEL_MIN (0) and JAM_LEVEL_MAX (5) by the checks
     * in the jam methods.
     */
    private int jamLevel = 0;
    private int jamCountSecond = 0;
    private int noJamCountSecond = 0;
    long timeSumSecond = 0;
    long timeSumSecondTest = 0;
    long timeSumSecondJam = 0;

    /**
     * jamCountCheck clears recoverTime after SINGLE_RECOVERY_TIME * 4 = 20 quiet seconds.
     */
    private final static int SINGLE_RECOVERY_TIME = 5;
    /**
     * Milliseconds without a received ping before onTimeOut is raised; 30 s by default.
     */
    private int USER_PING_TIMEOUT = 30 * 1000;

    public void setUserTimeout(int timeout) {
        USER_PING_TIMEOUT = timeout;
    }

    /**
     * A pingTime of 0 means capture has not started, so nothing is checked. Otherwise, while
     * capture is running and more than USER_PING_TIMEOUT ms have passed since the last ping,
     * onTimeOut is posted on each one-second tick until a ping arrives.
     */
    private void checkAccountPingTimeout() {
        if (pingTime == 0) {
            return;
        }


        long currentTime = System.currentTimeMillis();

        if (api != null) {
            boolean isBusy = api.isBusyRecording();
            if (isBusy && currentTime - pingTime > USER_PING_TIMEOUT) {
                if (screenEvent != null)
                    getMainHandler().post(() -> screenEvent.onTimeOut());
            }
        }
    }

    /**
     * Closes camera and capture, cleans up the SDK, closes the trace only if connect opened one,
     * and drops api so the null checks elsewhere become no-ops.
     */
    private void releaseApi() {
        if (api != null) {
            api.VCS_CloseCamera();
            api.releaseScreenRecord();
            api.VCS_Cleanup();

            if (debugIp != null && !debugIp.isEmpty()) {
                api.VCS_closeTrace();
            }

            api = null;
        }
    }



    private void disconnect() {
        // The quit request goes first, while the UDP channel is still open; the SDK is released
        // after it.
        requestQuit();
        releaseApi();
        // Stopping the thread and clearing accept stop further pings. Removing the main handler's
        // callbacks cancels any pending timeout disconnect.
        active = false;
        mThread = null;
        accept = false;
        mContext = null;
        pingTime = 0;
        sendSqeMap.clear();
        roomHandle = -1;
        if (mainHandler != null)
            mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Clearing screenEvent first keeps disconnect and any runnable posted before it from calling
     * the listener. Afterwards the UDP channel is stopped and the handler dropped.
     */
    public void release() {
        screenEvent = null;
        disconnect();
        if (udpHelper != null) {
            udpHelper.stop();
            udpHelper = null;
        }
        mainHandler = null;

    }

    /**
     * Both senders silently drop the message once release has cleared udpHelper.
     */
    private void sendUdpMessage(String message) {
        if (udpHelper != null) {
            udpHelper.sendMsg(message);
        }
    }

    private void sendUdpMsgTest(String messageHex, String ip, int port) {
        if (udpHelper != null) {
            udpHelper.sendMsgTest(messageHex, ip, port);
        }
    }

    /**
     * Sends a message through the SDK with sdkNo and this stream id; ignored without an api.
     */
    private void sendMessage(String message) {
        if (api != null) {
            api.VCS_SendMessage(sdkNo, myStreamId, message);
        }
    }

    int udpPort;
    /**
     * Both timestamps are in seconds, not milliseconds; lastRecoverTime is 0 until the first level
     * decrease.
     */
    private long lastTimeJam, lastRecoverTime;

    /**
     * Sent every tick once accept is true. The info text carries the congestion flag, the current
     * level and the latest upload-status string from the room callback.
     */
    private void ping() {
        if (!accept) {   // 未获得同意前不发udp
            return;
        }
        ScreenCtrlMsg screenCtrlMsg = new ScreenCtrlMsg();
        screenCtrlMsg.action = "ping";
        screenCtrlMsg.type = "req";
        screenCtrlMsg.senderId = "" + myStreamId;
        screenCtrlMsg.senderName = "" + userName;
        screenCtrlMsg.ext = ext;
        screenCtrlMsg.info = "TCP拥塞：" + (isJam ? "是" : "否") + "   拥塞档位：" + jamLevel + "\n" + sendInfStr;
        sendUdpMessage(JsonUtil.screenCtrlToJson(screenCtrlMsg));
    }

    /**
     * Attached unchanged as the ext field of every ping.
     */
    String ext =
            "1111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111";

    /**
     * Runs on the UDP receive path. Datagrams that do not start with '{' are ignored, and only the
     * actions handled below have any effect.
     */
    private void receiveScreenMsg(String message) {
        VcsLogUtil.getInstance().logScreen("receiveScreenMsg:" + message + "\n" + System.currentTimeMillis());
        if (!message.startsWith("{")) {
            return;
        }

        ScreenCtrlMsg msg = JsonUtil.jsonToScreenCtrlMsg(message);

        // Messages without an action are dropped before any action is compared.
        if (msg.action == null) {
            return;
        }

        if (msg.action.equals("publish")) {
            if (msg.type.equals("rsp")) {

            }

        } else if (msg.action.equals("publish-reply")) {
            // A publish-reply request cancels the pending timeout disconnect and delays the next
            // ping by one tick. Its branch depends on which publish request is outstanding.
            if (msg.type.equals("req")) {
                screenPublishReplySeq = msg.seq;
                timeSumSecond = -1000;
                if (mainHandler != null) {
                    mainHandler.removeCallbacksAndMessages(null);
                }
                // Reason 3 means capture is already running: request a keyframe, record acceptance
                // (status 0) and confirm back to the receiver.
                if (currentCode == 3) {
                    VcsApi currentApi = api;
                    if (currentApi == null) {
                        return;
                    }
                    currentApi.VCS_RequestIDR4Screen();
                    accept = msg.status == 0;
                    replyScreenConfirm(screenPublishReplySeq);
                } else {
                    // Reason 2 means permission to start: on status 0 capture is started on the
                    // main thread, and the listener is told the result in either case.
                    boolean confirm = (msg.status == 0);
                    getMainHandler().post(() -> {
                        if (confirm) {
                            startRecording();
                        }
                        if (screenEvent != null)
                            screenEvent.onScreenConfirm(confirm, msg.extra);
                    });
                }
            }

        } else if (msg.action.equals("close")) {
            if (msg.type.equals("req")) {
                // Only a close request addressed to this stream id is acted on and answered.
                if (msg.targetId.equals("" + myStreamId)) {
                    getMainHandler().post(() -> {
                        if (screenEvent != null)
                            screenEvent.onClose(msg.ext);
                    });
                    replyClose(msg.seq);
                }
            }

        } else if (msg.action.equals("stream-fail")) {
            if (msg.type.equals("req")) {
                // A stream-fail request asks the encoder for a new keyframe, once per seq.
                forceIDR(msg.seq);
            }

        } else if (msg.action.equals("ping")) {
            // Each ping from the receiver refreshes the timestamp checked by
            // checkAccountPingTimeout.
            pingTime = System.currentTimeMillis();
        }
    }

    /**
     * Counts another attempt for each pending message and resends it as JSON while its count is at
     * most 3; with an empty map it returns at once.
     */
    private void retry() {
        if (sendSqeMap.isEmpty()) {
            return;
        }

        final int RETRY_TIME_COUNT = 3;
        final int RETRY_TIME = 10 * 1000;
        for (ScreenCtrlMsg value : sendSqeMap.values()) {
            ++value.time;
            String json = gson.toJson(value);
            if (value.time <= RETRY_TIME_COUNT) {
                sendUdpMessage(json);
            }
        }
    }

    /**
     * Synchronized with jamStop and jamCountCheck, because SDK callbacks and MeetingThread both
     * change the jam state.
     */
    private synchronized void jamStart() {
        Log.e("vcsJam", "jam start");
        isJam = true;
        timeSumSecondJam = 0;
        jamCountSecond = 0;
        // At level 5 the flag and counters are still updated, but no level change is possible.
        if (jamLevel >= JAM_LEVEL_MAX) {
            return;
        }

        lastTimeJam = System.currentTimeMillis() / 1000;
        long timeJamInterval = lastTimeJam - lastRecoverTime;
        // Example: if the level was lowered at second 1000 and congestion starts at 1015, 15 ≤ 20,
        // so the level goes straight back up.
        if (timeJamInterval <= JAM_GEAR_UP_RULE_WAIT_TIME) {
            recoverUpJamLevel();
            return;
        }

        // 如果刚刚进行了操作，则上一档后方案执行等待X秒再进行规则检查。
        // 规则A、单次拥塞>=5秒，则档位加一。
        // 规则B、N秒内发生m次拥塞，则档位加一。

        jamTimes.add(lastTimeJam);
        // jamTimes holds at most the three latest congestion start times.
        if (jamTimes.size() > JAM_GEAR_DOWN_RULE_B_JAM_MAX_COUNT) {
            jamTimes.remove(0);
        }
        if (jamTimes.size() == JAM_GEAR_DOWN_RULE_B_JAM_MAX_COUNT) {
            long timeRuleB = jamTimes.get(0);
            long timeCurrent = jamTimes.get(JAM_GEAR_DOWN_RULE_B_JAM_MAX_COUNT - 1);
            // Example: starts at 100, 130 and 155 give 155 - 100 = 55 ≤ 60, so the level rises,
            // and setJamLevel then clears the list.
            if (timeCurrent - timeRuleB <= JAM_GEAR_DOWN_RULE_B_TIME_SECOND) {
                setJamLevel(++jamLevel);
            }
        }
    }

    /**
     * Only resets the flag and counters; lowering the level is left to the quiet-second count in
     * jamCountCheck.
     */
    private synchronized void jamStop() {
        Log.e("vcsJam", "jam stop");
        isJam = false;
        jamCountSecond = 0;
        noJamCountSecond = 0;
        timeSumSecondJam = 0;
    }

    /**
     * Every level change restarts the congestion counters and the rule-B window. A level outside
     * 0..5 changes no encoder setting but is still reported to the listener.
     */
    private void setJamLevel(int jamLevel) {
        Log.e("vcsJam", "jamLevel：" + jamLevel);
        jamCountSecond = 0;
        noJamCountSecond = 0;
        timeSumSecondJam = 0;
        jamTimes.clear();
        switch (jamLevel) {
            case 0:
                setBitrateFPS(jamLevelBitrate0, jamLevelFPS0);
                break;
            case 1:
                setBitrateFPS(jamLevelBitrate1, jamLevelFPS1);
                break;
            case 2:
                setBitrateFPS(jamLevelBitrate2, jamLevelFPS2);
                break;
            case 3:
                setBitrateFPS(jamLevelBitrate3, jamLevelFPS3);
                break;
            case 4:
                setBitrateFPS(jamLevelBitrate4, jamLevelFPS4);
                break;
            case 5:
                setBitrateFPS(jamLevelBitrate5, jamLevelFPS5);
                break;
        }
        if (screenEvent != null)
            screenEvent.onJamLevelChanged(jamLevel);
    }

    /**
     * Requires api to exist; connect calls it right after creating the SDK.
     */
    public void setPlc(int plc) {
        api.VCS_SetRoomPlc(roomHandle, plc);
    }

    /**
     * Stores the value so each later connect reapplies it; requires api to exist.
     */
    public void setXBitrate(int bitrate) {
        xBitrate = bitrate;
        api.VCS_SetRoomXBitrate(roomHandle, bitrate);
    }

    public void setAudioEncodeType(int codeType) {
        if (api != null) {
            api.VCS_setAudioEncodeType(codeType);
        }
    }

    /**
     * Sliding window of congestion start times in seconds, used by rule B in jamStart.
     */
    private List<Long> jamTimes = new ArrayList<>();
    /**
     * Exponent for the recovery wait: each immediate re-raise in recoverUpJamLevel doubles the
     * quiet time needed before the next decrease.
     */
    private int recoverTime = 0;

    /**
     * Called once a second. During congestion it applies the rapid re-raise rule, then rule A
     * after 5 congested ticks. Without congestion it counts quiet seconds and lowers the level
     * once the recovery wait is reached.
     */
    private synchronized void jamCountCheck() {
        if (isJam) {
            if (jamLevel >= JAM_LEVEL_MAX) {
                return;
            }

            long timeCur = System.currentTimeMillis() / 1000;
            long timeJamInterval = timeCur - lastRecoverTime;

            // While lastRecoverTime is 0 the interval equals the current epoch seconds, so this
            // branch cannot fire before any decrease has happened.
            if (timeJamInterval <= JAM_GEAR_UP_RULE_WAIT_TIME) {
                recoverUpJamLevel();
                return;
            }

            jamCountSecond++;
            if (jamCountSecond >= JAM_GEAR_DOWN_RULE_A_TIME_SECOND) {
                setJamLevel(++jamLevel);
            }
        } else {
            noJamCountSecond++;
            // Twenty quiet seconds reset the recovery exponent.
            if (noJamCountSecond >= SINGLE_RECOVERY_TIME * 4) { // 20秒后 清空recoverTime 并赋值 初始单次恢复时间
                recoverTime = 0;
            }
            if (jamLevel <= JAM_LEVEL_MIN) { // 已是最低档位
                return;
            }
            // Example: recoverTime 0 gives 1 × 50 = 50 s, and recoverTime 3 gives 8 × 50 = 400 s.
            // At recoverTime 9, 2^9 = 512 is capped to 360, giving 18000 s.
            int intervalCount = (int) Math.pow(2, recoverTime);
            if (intervalCount >= 360) {
                intervalCount = 360;
            }
            int recoveryTime = JAM_GEAR_UP_RULE_TIME_SECOND * intervalCount;
            // After lowering, lastRecoverTime is stamped so any congestion in the next 20 seconds
            // re-raises the level immediately.
            if (noJamCountSecond >= recoveryTime) {
                setJamLevel(--jamLevel);

                lastRecoverTime = System.currentTimeMillis() / 1000;

            }
        }
    }

    /**
     * Raises the level, grows the recovery exponent, and clears lastRecoverTime so the 20-second
     * re-raise window does not keep firing.
     */
    private void recoverUpJamLevel() {
        setJamLevel(++jamLevel);
        ++this.recoverTime;
        lastRecoverTime = 0;
    }

    /**
     * Seq of the latest publish-reply request, echoed back by replyScreenConfirm.
     */
    String screenPublishReplySeq;

    @Override
    public void VCS_ClientFrame_Callback(byte[] Y_buf, byte[] U_buf, byte[] V_buf, int Y_linesize, int U_linesize, int V_linesize, int width, int height, int frameType, int timeStamp) {

    }

    String debugIp = null;
    /**
     * Default passed to VCS_SetRoomXBitrate on each connect until setXBitrate changes it.
     */
    private int xBitrate = 5;
    private static final int UPLOAD_STATUS_OVERFLOW = 3;

    /**
     * Runs on an SDK thread, so listener calls for upload status are posted to the main thread.
     */
    @Override
    public void VCS_RoomeVent_Callback(int event, int code, int par, String info) {
        switch (event) {
            // For code 3, par 1 starts and par 2 ends congestion, as the Chinese comment notes;
            // code 2307 sends the reason-2 publish request and arms the error-2 timeout.
            case 1313754947:
                if (code == 3) {  // 状态位 1:拥塞 2：拥塞解除
                    if (par == 1) {
                        jamStart();
                    } else if (par == 2) {
                        jamStop();
                    }
                } else if (code == 2307) {
                    requestScreen(2);
                    delayDisconnect(2);
                }
                break;
            // screenEvent is checked again inside the runnable, because release may clear it
            // before the post runs.
            case 32: // 上传状态
                if (screenEvent != null) {
                    getMainHandler().post(() -> {
                        if (screenEvent != null)
                            screenEvent.onUploadStatus(info);
                    });
                }
                // Kept for the info text of the next ping.
                sendInfStr = info;

                break;
        }
    }

    /**
     * Requires api to exist; called only from connect.
     */
    private void enableXDelay(boolean enable) {
        api.VCS_SetRoomXdelay(enable);
    }

    /**
     * Hardware decoding is only enabled when the SDK reports support with the value 1.
     */
    private void useHwDecoder(boolean enable) {
        if (api.VCS_getHWSupport() == 1) {
            api.VCS_setUseHwDecoder(enable);
        }
    }
}
