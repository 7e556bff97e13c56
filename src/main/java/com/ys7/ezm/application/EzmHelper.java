/*
 * Process-wide singleton holding the SDK's account state: keys, the token, the fetched account,
 * the portrait and the device id, most of them simple fields set by the host app. It also drives
 * the mqtt server engine, including a line switch that reconnects and waits for one connect
 * result, and opens the meeting pages: each entry point stores or passes the EzmCallback that
 * later receives the join result. createImmediateMeeting first creates the conference over HTTP,
 * then enters it through openRoomPage; answerCall enters a call's room directly.
 */
package com.ys7.ezm.application;

import android.app.Application;
import android.provider.Settings;
import android.text.TextUtils;

import com.pellalio.vcs.AppSettings;
import com.pellalio.vcs.Logger;
import com.pellalio.vcs.VcsServer;
import com.pellalio.vcs.log.VCSLoggerManager;
import com.ys7.ezm.entity.CreateRoomParams;
import com.ys7.ezm.entity.RoomParam;
import com.ys7.ezm.http.YsCallback;
import com.ys7.ezm.http.api.MeetingApi;
import com.ys7.ezm.http.response.BaseResponse;
import com.ys7.ezm.http.response.MtLoginResponseData;
import com.ys7.ezm.http.response.bean.MtConference;
import com.ys7.ezm.http.response.bean.MtConferenceBody;
import com.ys7.ezm.http.response.bean.MtExternalMemBean;
import com.ys7.ezm.http.response.bean.MtLineGroup;
import com.ys7.ezm.http.response.bean.MtMemBean;
import com.ys7.ezm.ui.ImmediateActivity;
import com.ys7.ezm.ui.JoinMeetingActivity;
import com.ys7.ezm.ui.LoadingProxyActivity;
import com.ys7.ezm.ui.contract.Callback;
import com.ys7.ezm.util.CalledPageOpener;

import java.util.List;
import java.util.Map;

/**
 * 账号相关的入口：保存 appKey/appId/token 与账号信息，打开会议页面，启停 mqtt 服务
 */
public class EzmHelper {

    /**
     * volatile is needed by the double-checked locking in getInstance, so no thread sees a
     * half-built instance.
     */
    private static volatile EzmHelper instance;

    private String appKey;
    private String appId;
    private String token;
    private MtLoginResponseData mtAccountData;
    private String fileHost;
    private String portrait = "";
    private String deviceId;
    private boolean autoRelease = false;
    /**
     * Waits for the mqtt result of the line switch started by setServerLine.
     */
    private SwitchLineListener switchLineListener;
    /**
     * The line saved before that switch, saved again when the switch fails.
     */
    private MtLineGroup lineBefore;

    private EzmHelper() {
    }

    public static EzmHelper getInstance() {
        if (instance == null) {
            synchronized (EzmHelper.class) {
                if (instance == null) {
                    instance = new EzmHelper();
                }
            }
        }
        return instance;
    }

    /**
     * The helper serves the account of the token set by setToken; the argument selects nothing.
     */
    public EzmHelper with(String account) {
        return this;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Before any setToken in this process the token saved by the last run is used.
     */
    public String getToken() {
        // The saved token is read only once the SDK has a context, and then only while no token is
        // held; before that null is returned.
        if (token == null && EzmSDK.getContext() != null) {
            token = AppSettings.getToken2();
        }
        return token;
    }

    public void setToken(String token) {
        Logger.d("[EzmHelper]setToken===" + (TextUtils.isEmpty(token) ? "empty" : "***"));
        this.token = token;
        // The token is also saved to settings, so a later run can read it back in getToken.
        AppSettings.setToken(token);
    }

    /**
     * Never null: without a fetched account an empty one is returned, so nested fields can be read.
     */
    public MtLoginResponseData getAccountData() {
        MtLoginResponseData data = mtAccountData;
        return data != null ? data : MtLoginResponseData.empty();
    }

    public MtLoginResponseData getMtAccountData() {
        return mtAccountData;
    }

    public void setMtAccountData(MtLoginResponseData mtAccountData) {
        this.mtAccountData = mtAccountData;
    }

    public String getAccountId() {
        // Goes through getAccountData, so it works before any account is fetched.
        return getAccountData().account.id;
    }

    public boolean isManager(String accountId) {
        // An empty or null id is never the manager, even when the account's own id is empty too.
        return !TextUtils.isEmpty(accountId) && TextUtils.equals(accountId, getAccountId());
    }

    /**
     * Own portrait: the account's when it has one, else the one the host app gave ("" before it
     * answers: callers hand it to protobuf setters, which take no null).
     */
    public String getPortrait() {
        String accountPortrait = getAccountData().account.getPortrait();
        return TextUtils.isEmpty(accountPortrait) ? portrait : accountPortrait;
    }

    public void requestPortrait() {
        // Asynchronous: until the host answers, the portrait keeps its previous value ("" at
        // first), and a null answer is stored as "".
        EzmSDK.getEzmListener().requestAvatarAsync(new Callback<String>() {
            @Override
            public void onResult(String s) {
                portrait = s == null ? "" : s;
            }
        });
    }

    public String getFileHost() {
        return fileHost;
    }

    public void setFileHost(String fileHost) {
        this.fileHost = fileHost;
    }

    /**
     * Portraits and shared pictures are served by the file host.
     */
    public String getImageHost() {
        return fileHost;
    }

    public String getDeviceId() {
        if (deviceId == null) {
            // Read once and cached; this requires EzmSDK.getContext() to be set, since it is not
            // checked here.
            deviceId = Settings.Secure.getString(EzmSDK.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }

    public String getLineGroupId() {
        return EzmServerEngine.Companion.getInstance().getLineGroupId();
    }

    public String getLineGroupName() {
        return EzmServerEngine.Companion.getInstance().getLineGroupName();
    }

    public boolean isAutoRelease() {
        return autoRelease;
    }

    public void setAutoRelease(boolean autoRelease) {
        this.autoRelease = autoRelease;
    }

    public void initVcs(Application application) {
        // Uses the current appKey and host, so setAppKey should come before this call.
        VcsServer.getInstance().init(application, getDeviceId());
        VCSLoggerManager.getInstance().startLogger(AppSettings.getHost(), appKey, null);
        // Events 2000-2011 the room and registration clients pass through: printed when the debug switch is on.
        VcsServer.getInstance().setVcsPassThroughListener((code, msg) -> {
            if (com.ys7.ezm.entity.DebugConfig.getInstance().isShowPassThroughLog()) Logger.d("[passThrough]" + code + "===" + msg);
        });
    }

    public void changeLoggerDomainUrl() {
        // Points the running logger at the host now saved in settings, after that host changes.
        VCSLoggerManager.getInstance().changeDomainUrl(AppSettings.getHost());
    }

    public void startServer() {
        EzmServerEngine.Companion.getInstance().start();
    }

    public void stopServer() {
        EzmServerEngine.Companion.getInstance().stop();
    }

    /**
     * Saves the line (null: the server's default line) and reconnects mqtt through it; the listener
     * hears the result of that connection on the main thread; after a failure the line saved before
     * is saved again and mqtt reconnects through it.
     */
    public void setServerLine(MtLineGroup lineGroup, SwitchLineListener listener) {
        Logger.d("[EzmHelper]setServerLine===" + (lineGroup == null ? null : lineGroup.name));
        // The old line is read before the new one is saved, so the revert after a failure can
        // restore it.
        lineBefore = AppSettings.getLineGroup();
        AppSettings.setLineGroup(lineGroup);
        // The listener is stored before the engine restarts, so the result of the new connection
        // finds it.
        switchLineListener = listener;
        EzmServerEngine.Companion.getInstance().stopNow();
        // stopNow then start forces mqtt to reconnect through the newly saved line.
        EzmServerEngine.Companion.getInstance().start();
    }

    public void onMqttConnectSuccess() {
        SwitchLineListener listener = switchLineListener;
        // Clearing the listener before posting means only the first connect result after a switch
        // reaches it; later reconnects find null.
        switchLineListener = null;
        if (listener != null) {
            EzmSDK.getEzmHandler().post(listener::onSuccess);
        }
    }

    public void onMqttConnectFailure(String msg) {
        SwitchLineListener listener = switchLineListener;
        switchLineListener = null;
        if (listener != null) {
            EzmSDK.getEzmHandler().post(() -> {
                listener.onFailure(msg);
                // The revert passes no listener, so its own result is reported to nobody and a
                // second failure does not start another revert.
                setServerLine(lineBefore, null);
            });
        }
    }

    /**
     * 进入会议
     */
    public void openRoomPage(RoomParam param, EzmCallback callback) {
        Logger.d("[EzmHelper]openRoomPage===" + param);
        // The mqtt engine is started before the loading page opens.
        startServer();
        LoadingProxyActivity.start(param, callback);
    }

    /**
     * 打开加入会议页面，callback 收到在该页入会的结果
     */
    public void openJoinPage(String roomNo, boolean isEditableName, EzmCallback callback) {
        // The callback is stored statically before the page opens, replacing any callback stored
        // earlier.
        LoadingProxyActivity.Companion.setCallback(callback);
        JoinMeetingActivity.launch(roomNo, isEditableName);
    }

    /**
     * 打开即时会议页面，callback 收到在该页创建并进入会议的结果
     */
    public void openImmediatePage(CreateRoomParams params, EzmCallback callback) {
        LoadingProxyActivity.Companion.setCallback(callback);
        ImmediateActivity.startWithParams(params);
    }

    /**
     * 创建即时会议并进入
     */
    public void createImmediateMeeting(String title, String content, String password, String corpId,
                                       List<MtMemBean> members, List<MtExternalMemBean> externalMembers, String imSessionId,
                                       final boolean audioOn, final boolean videoOn, final boolean soundOn,
                                       CreateRoomParams params, final EzmCallback callback) {
        // The body starts from the defaults; only the fields set below are overridden.
        MtConferenceBody body = MtConferenceBody.createDefaultBody();
        body.title = title;
        body.content = content;
        body.type = 1;
        body.start = true;
        // Milliseconds become whole seconds, e.g. 12345678 ms gives 12345.
        body.begin_time = System.currentTimeMillis() / 1000;
        // An explicit corpId wins; else the account's corp id; null when the account has no corp.
        body.corp_id = corpId != null ? corpId : (getAccountData().corp == null ? null : getAccountData().corp.id);
        // An empty password leaves the default access_pwd and password untouched.
        if (!TextUtils.isEmpty(password)) {
            body.access_pwd = true;
            body.password = password;
        }
        if (members != null) {
            body.members.addAll(members);
        }
        if (externalMembers != null) {
            body.external_members.addAll(externalMembers);
        }
        body.im_session_id = imSessionId;
        // Without params the default body's room settings are kept; the two waiting-room flags
        // become 1 or 0.
        if (params != null) {
            body.access_wl = params.access_wl;
            body.corp_external_member_limit = params.corp_external_memberLimit;
            body.external_member_limit = params.external_memberLimit;
            body.inside_waiting_room_state = params.inner_waitRoom ? 1 : 0;
            body.inside_water_mark = params.inner_waterMark;
            body.inside_screen_shot = params.inner_screenShot;
            body.external_waiting_room_state = params.external_waitRoom ? 1 : 0;
            body.screen_shot = params.external_screenShot;
            body.water_mark = params.external_waterMark;
        }
        MeetingApi.createConference(body, new YsCallback<BaseResponse<MtConference>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (callback != null) {
                    // Transport failures are reported with the fixed code "1007" and the
                    // throwable's message.
                    callback.onError("1007", e.getMessage());
                }
            }

            @Override
            public void onNext(BaseResponse<MtConference> response) {
                // A failed response, or one without a room, is reported with the server's own code
                // and message, and no room is opened.
                if (!response.succeed() || response.data == null || response.data.room == null) {
                    if (callback != null) {
                        callback.onError(response.code, response.msg);
                    }
                    return;
                }
                // The host listener hears of the new conference before the room page opens.
                EzmSDK.getEzmListener().onImmediateMeetingCreated(response.data);
                RoomParam roomParam = new RoomParam();
                roomParam.setRoomNo(response.data.room.no);
                roomParam.setPassword(response.data.room.password);
                roomParam.setAudioOn(audioOn);
                roomParam.setVideoOn(videoOn);
                roomParam.setSoundOn(soundOn);
                roomParam.setOverrideCallback(true);
                // Enters the new room with the created room number and password and the caller's
                // audio, video and sound choices.
                openRoomPage(roomParam, callback);
            }
        });
    }

    /**
     * 接听会议呼叫：以给定的音视频状态进入该会议
     */
    public void answerCall(String roomNo, String password, boolean audioOn, boolean videoOn, EzmCallback callback) {
        // Built like the room params of a created meeting, but sound stays at RoomParam's default
        // and ignoreBusy is set.
        RoomParam roomParam = new RoomParam();
        roomParam.setRoomNo(roomNo);
        roomParam.setPassword(password);
        roomParam.setAudioOn(audioOn);
        roomParam.setVideoOn(videoOn);
        roomParam.setIgnoreBusy(true);
        roomParam.setOverrideCallback(true);
        openRoomPage(roomParam, callback);
    }

    /**
     * 来电：打开被叫页面（同一呼叫去重，忙碌时回复忙）
     */
    public void openCalledPage(Map<String, String> params, EzmCallback callback) {
        // Duplicate and busy handling for the call lives in CalledPageOpener.
        CalledPageOpener.INSTANCE.openCalledPage(params, callback);
    }
}
