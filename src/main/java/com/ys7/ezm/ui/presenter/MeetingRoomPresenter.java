/*
 * Runs one meeting session for a room screen, from entry to teardown. It configures and opens the
 * media client, tracks which remote video streams are received and at what quality, and turns user
 * actions and bus events into client or server calls. Most methods read roomData, myAccount and
 * roomClient, and only enterRoom sets these, so it must run first; start runs from the constructor
 * and only resets shared state and attaches live-data observers. The static account, device, room,
 * chat and hand-up collections are shared process-wide, and clearRoomCache empties them at start
 * and again at release. releaseRoom ends the session once: it stops timers, services and the
 * client, finishes the screen and tells the host app.
 */
package com.ys7.ezm.ui.presenter;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.pellalio.vcs.AccountSorter;
import com.pellalio.vcs.ActivityTracker;
import com.pellalio.vcs.AppSettings;
import com.pellalio.vcs.AudioRouterController;
import com.pellalio.vcs.BadPerformanceCallback;
import com.pellalio.vcs.SystemUtils2;
import com.pellalio.vcs.CallLifecycle;
import com.pellalio.vcs.CallNotifier;
import com.pellalio.vcs.CameraPreview;
import com.pellalio.vcs.ChatMessage;
import com.pellalio.vcs.CallbackBinder;
import com.pellalio.vcs.ConferencePresenter;
import com.pellalio.vcs.LoginErrorToaster;
import com.pellalio.vcs.FloatWindowController;
import com.pellalio.vcs.GroupChatMessageRelay;
import com.pellalio.vcs.HashUtils;
import com.pellalio.vcs.ImageCompressor;
import com.pellalio.vcs.JsonUtils;
import com.pellalio.vcs.LoadingDialogHelper;
import com.pellalio.vcs.Logger;
import com.pellalio.vcs.MeetingFeature;
import com.pellalio.vcs.MeetingInfoDialog;
import com.pellalio.vcs.MeetingView;
import com.pellalio.vcs.MmkvStore;
import com.pellalio.vcs.Models;
import com.pellalio.vcs.MonitorDialog;
import com.pellalio.vcs.PermissionRequester;
import com.pellalio.vcs.PipLauncher;
import com.pellalio.vcs.Register;
import com.pellalio.vcs.RoomClient;
import com.pellalio.vcs.RoomEnterHelper;
import com.pellalio.vcs.RoomEventListener;
import com.pellalio.vcs.RoomLiveData;
import com.pellalio.vcs.RoomServer;
import com.pellalio.vcs.SpeechViewListener;
import com.pellalio.vcs.StreamStatusEventImpl;
import com.pellalio.vcs.SwitchController;
import com.pellalio.vcs.VcsEventLogger;
import com.pellalio.vcs.VcsServer;
import com.pellalio.vcs.VcsServerUtil;
import com.pellalio.vcs.VideoCallView;
import com.pellalio.vcs.VolumeKeyController;
import com.pellalio.vcs.WatermarkDrawable;
import com.pellalio.vcs.util.CalculateUtil;
import com.pellalio.vcs.util.NetworkProbeHelper;
import com.pellalio.vcs.util.audioRouter.AudioRouterManager;
import com.norbeza.android.MyScreenStatus;
import com.norbeza.android.VcsApi;
import com.ys7.ezm.R;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.entity.AccountBrief;
import com.ys7.ezm.entity.AccountExtendInfo;
import com.ys7.ezm.entity.DebugConfig;
import com.ys7.ezm.entity.ExceptionLog;
import com.ys7.ezm.entity.FrameCache;
import com.ys7.ezm.entity.MtCallTarget;
import com.ys7.ezm.entity.MtRecvInfo;
import com.ys7.ezm.entity.RoomParam;
import com.ys7.ezm.entity.VideoParam;
import com.ys7.ezm.entity.WebViewParams;
import com.ys7.ezm.event.ActiveOutputDeviceChangeEvent;
import com.ys7.ezm.event.ExitOutputDeviceChangeEvent;
import com.ys7.ezm.event.MtAccountNotifyEvent;
import com.ys7.ezm.event.MtAudioModeEvent;
import com.ys7.ezm.event.MtBridgeRequestEvent;
import com.ys7.ezm.event.MtChangeHostEvent;
import com.ys7.ezm.event.MtChangeNicknameEvent;
import com.ys7.ezm.event.MtChatSetsEvent;
import com.ys7.ezm.event.MtCreateEvent;
import com.ys7.ezm.event.MtExitRoomEvent;
import com.ys7.ezm.event.MtHandDownEvent;
import com.ys7.ezm.event.MtHandupHostCtrlEvent;
import com.ys7.ezm.event.MtHandupRefuseEvent;
import com.ys7.ezm.event.MtHostRoomChatEvent;
import com.ys7.ezm.event.MtHostRoomCtrlEvent;
import com.ys7.ezm.event.MtLanActionEvent;
import com.ys7.ezm.event.MtMessageReadEvent;
import com.ys7.ezm.event.MtMqttConnectEvent;
import com.ys7.ezm.event.MtOnWaitingBroadcast;
import com.ys7.ezm.event.MtOnWaitingUpdate;
import com.ys7.ezm.event.MtRecycleHostEvent;
import com.ys7.ezm.event.MtSetUnionHostEvent;
import com.ys7.ezm.event.MtSwitchMemberToastEvent;
import com.ys7.ezm.event.MtSwitchStimulationEvent;
import com.ys7.ezm.event.MtSwitchWaterMarkEvent;
import com.ys7.ezm.event.MtToTestEvent;
import com.ys7.ezm.event.MtToggleAudioEvent;
import com.ys7.ezm.event.MtToggleSelfAudioEvent;
import com.ys7.ezm.event.MtToggleVideoEvent;
import com.ys7.ezm.event.MtUpdateCallingEvent;
import com.ys7.ezm.event.MtUpdateHandUpWaitingEvent;
import com.ys7.ezm.event.MtWaitingRoomSendChatEvent;
import com.ys7.ezm.event.RoomMuteEvent;
import com.ys7.ezm.http.YsCallback;
import com.ys7.ezm.http.api.MeetingApi;
import com.ys7.ezm.http.response.BaseResponse;
import com.ys7.ezm.http.response.MtEnterRoomResponseData;
import com.ys7.ezm.http.response.bean.MtAddFileResponse;
import com.ys7.ezm.http.response.bean.MtConference;
import com.ys7.ezm.http.response.bean.MtGetMemberBean;
import com.ys7.ezm.http.response.bean.MtInviterInfo;
import com.ys7.ezm.http.response.bean.MtRecordException;
import com.ys7.ezm.http.response.bean.SummaryDefault;
import com.ys7.ezm.service.FloatingButtonService;
import com.ys7.ezm.service.MeetingNotificationService;
import com.ys7.ezm.service.PresenterCloseListener;
import com.ys7.ezm.service.RoomChatService;
import com.ys7.ezm.strategy.BeautyController;
import com.ys7.ezm.strategy.RoomController;
import com.ys7.ezm.strategy.SetsController;
import com.ys7.ezm.ui.AirActivity;
import com.ys7.ezm.ui.AlbumProxyActivity;
import com.ys7.ezm.ui.RoomGridViewHolder;
import com.ys7.ezm.ui.HybridActivity;
import com.ys7.ezm.ui.ImmediateActivity;
import com.ys7.ezm.ui.MtSetsActivity;
import com.ys7.ezm.ui.RoomActivity;
import com.ys7.ezm.ui.RoomSpeakerBaseViewHolder;
import com.ys7.ezm.ui.TestConfigActivity;
import com.ys7.ezm.ui.WebinarSwitchRoleLoadingActivity;
import com.ys7.ezm.ui.base.YsBaseActivity;
import com.ys7.ezm.ui.contract.Callback;
import com.ys7.ezm.ui.fragment.CallingFragment;
import com.ys7.ezm.ui.viewmodel.CertStatusViewModel;
import com.ys7.ezm.ui.widget.CommonDialog;
import com.ys7.ezm.util.CallStatusReporter;
import com.ys7.ezm.util.EzmPermissionItem;
import com.ys7.ezm.util.ToastUtils2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.greenrobot.eventbus.EventBus;

public class MeetingRoomPresenter implements ConferencePresenter {
    /**
     * Members currently in the room, shared process-wide. The synchronized wrapper does not lock
     * iteration, so every loop over it here runs inside synchronized(accountList); new loops must
     * do the same.
     */
    public static final List<Models.Account> accountList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Members keyed by account id. Used to tell whether a called account has already joined, to
     * look up a target's terminal type, and as the set that ban updates rewrite in place.
     */
    public static final Map<String, Models.Account> accountMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * Last known video state per account id. applyBanState reads it to put a member's video back
     * after a ban is lifted.
     */
    public static Map<String, Models.DeviceState> deviceStates = Collections.synchronizedMap(new HashMap<>());
    /**
     * Room state keyed by account id. applyDetectionBan replays the entry under the own id when
     * that entry shows an active share.
     */
    public static Map<String, Models.Room> roomStates = Collections.synchronizedMap(new HashMap<>());
    public static final List<ChatMessage> chatMessages = Collections.synchronizedList(new ArrayList<>());
    /**
     * Members with a raised hand, keyed by stream id. Its size feeds the host's hand-up popup, and
     * handleHandupRefuse empties it.
     */
    public static final Map<Integer, Models.Account> handUpAccounts = Collections.synchronizedMap(new HashMap<>());
    /**
     * Static, so the budget of ten enter retries is shared by every presenter. It is reset to 0
     * after a successful connect and after the last failed retry.
     */
    private static int retryCount = 0;
    /**
     * Id for outgoing calls. enterRoom takes it from a pending id, requestCalling generates one if
     * it is still null, and it is sent with every waiting-account update.
     */
    private String callId;
    private Handler handler;
    private Disposable callTimerDisposable;
    /**
     * The audio and video wishes given at enter. They are kept so the permission callbacks can
     * still act on them after the prompt returns.
     */
    private boolean audioOnAtEnter;
    private boolean videoOnAtEnter;
    private CommonDialog shareDialog;
    private String nicknameInput;
    private CommonDialog switchSpeakerDialog;
    private String nicknameEnInput;
    private RoomParam roomParam;
    private SharePicController sharePicController;
    RoomEventPresenter roomEventPresenter;
    /**
     * Mic state and output device that disconnectAudio saves and reconnectAudio restores.
     */
    private Models.DeviceState savedMicState;
    private AudioRouterManager.AudioOutputDeviceType savedOutputType;
    String sharerId;
    String sharerName;
    /**
     * Stream id of the member whose desktop share is shown, or 0 when none. Several methods treat
     * 0 as "no share"; sharingMask holds the track id parsed from the room's sharing stream id.
     */
    int sharingStreamId;
    int sharingMask;
    /**
     * The host's unmute permission for members. canUnmute treats null (no notice received yet) as
     * allowed.
     */
    Models.RelieveAstate relieveState;
    Models.Account myAccount;
    CallbackBinder chatBinder;
    CertStatusViewModel viewModel;
    private Intent notificationIntent;
    public RoomClient roomClient;
    private Intent floatingIntent;
    MtEnterRoomResponseData roomData;
    Models.Room room;
    private CallLifecycle callLifecycle;
    private FloatingButtonService.LocalBinder floatingBinder;
    private Disposable elapsedTimer;
    public PipHelper pipHelper;
    CommonDialog banDialog;
    CommonDialog unbanDialog;
    private String urlCache0;
    private String urlCache6;
    int monitorLevel;
    MonitorDialog monitorDialog;
    private MeetingInfoDialog meetingInfoDialog;
    /**
     * Share-stream size used by the monitor when the stream itself reports 0 for width or height.
     */
    int fallbackWidth;
    int fallbackHeight;
    private ArrayList<MtCallTarget> callTargets;
    /**
     * Flipped before each switchCamera call, so the first switch passes true.
     */
    private boolean frontCamera = false;
    private boolean statusShown = false;
    boolean transcriptPending = false;
    boolean summaryPending = false;
    boolean whiteboardShared = false;
    RoomMemberSync roomMemberSync = new RoomMemberSync();
    DownstreamLevelListener downstreamLevelListener;
    boolean recordOwner;
    /**
     * Stream ids the client currently receives. streamLevels records per stream whether the main
     * stream (1) or the sub stream (2) was picked, so a repeat pick can be skipped.
     */
    private Set<Integer> pickedStreams = new HashSet<>();
    private SparseIntArray streamLevels = new SparseIntArray();
    private AccountSorter accountSorter = new AccountSorter();
    private boolean speakerView = AppSettings.isViewMode();
    FrameCache frameCache = new FrameCache();
    /**
     * Set when the hide timer fired while a remind popup was up. checkDeferredTimeout then
     * restarts the timer instead of hiding the bars under the popup.
     */
    private boolean deferredTimeout = false;
    // Hides the controls after the idle delay, or defers it while they are being touched
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (!view.isRemindPopupShowing()) {
                view.hideControlBars();
            } else {
                deferredTimeout = true;
            }
        }
    };
    /**
     * Binds the floating-button service and then opens the home screen, which leaves the meeting
     * running behind. The screen recorder callback posts it, and removeHomeRunnable withdraws it.
     */
    private Runnable homeRunnable = new Runnable() {
        @Override
        public void run() {
            bindFloatingService();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            view.getActivity().startActivity(intent);
        }
    };
    /**
     * Written by the camera callback with the time of the last frame. startElapsedTimer also uses
     * it as a small counter from 0 to 2 before the first frame arrives, so treat values below 3 as
     * counts, not times.
     */
    private final AtomicLong lastFrameTime = new AtomicLong();
    Models.SharingType sharingType = Models.SharingType.ST_None;
    private boolean audioActive = true;
    boolean nameTagsEnabled = false;
    List<String> nameTags = new ArrayList<>();
    boolean autoClosedVideo = false;
    private final BeautyController beautyController = new BeautyController();
    boolean stimulationEnabled = AppSettings.isVoiceStimulation();
    boolean memberToastEnabled = AppSettings.isMemberToast();
    /**
     * gridMode means every selected video is being received; setReceiveVideo switches it.
     * prevGridMode keeps the value while a share forces it off, and onShareModeNone restores it.
     */
    private boolean gridMode = true;
    private boolean prevGridMode = true;
    private boolean mirrorFlag = true;
    boolean hostTipShown = false;
    boolean audioModeEnabled = false;
    /**
     * The room mute mode last known. handleRoomMute sends only requests that differ from it.
     */
    int muteMode = 2;
    boolean forceLowStream = false;
    /**
     * Latest downstream quality level. It is pushed to the share controller and the monitor
     * dialog.
     */
    int downstreamLevel = 0;
    float avgLost = 0.0F;
    /**
     * Waiting-room part of the session. enterRoom joins it, and release leaves it.
     */
    WaitingRoomPresenter waitingPresenter = new WaitingRoomPresenter();
    private GroupChatMessageRelay chatRelay = new GroupChatMessageRelay(this);
    /**
     * When the chat service binds, the chat relay becomes its item listener. On disconnect the
     * listener is cleared first, so the relay does not stay attached to a dead binder.
     */
    private ServiceConnection chatConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            chatBinder = (CallbackBinder) service;
            chatBinder.setItemListener(chatRelay);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (chatBinder != null) {
                chatBinder.setItemListener(null);
                chatBinder = null;
            }
        }
    };
    private PresenterCloseListener presenterCloseListener = new PresenterCloseListener(this);
    /**
     * Same pattern for the floating-button service: its close listener points back at this
     * presenter while bound.
     */
    private ServiceConnection floatingConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            floatingBinder = (FloatingButtonService.LocalBinder) service;
            floatingBinder.setCloseListener(presenterCloseListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (floatingBinder != null) {
                floatingBinder.setCloseListener(null);
                floatingBinder = null;
            }
        }
    };
    private VolumeKeyController volumeKeyController = new VolumeKeyController();
    /**
     * Set while endCall waits for the server to stop the conference. It is cleared on failure and
     * passed to onExitRoom at release.
     */
    boolean releaseFlag = false;
    boolean startFlag = false;
    boolean outputSwitched = false;
    volatile SparseArray<MtRecvInfo> recvInfos = new SparseArray<>();
    /**
     * Guards releaseRoom so it runs once. After release it also silences the Canceled toast and
     * output-device events.
     */
    private boolean released = false;
    private boolean videoEnterOn = false;
    private List<MtRecordException> recordExceptions = new ArrayList<>();
    private SparseArray<Integer> speakerMap = new SparseArray<>();
    private boolean switchingRole = false;
    public int memberCount = 0;
    /**
     * Re-posted by checkPip every five seconds until the activity has been idle long enough to
     * enter picture-in-picture.
     */
    private Runnable pipCheckRunnable = new Runnable() {
        @Override
        public void run() {
            checkPip();
        }
    };
    public VideoCallView view;
    MeetingView meetingView;
    SpeechViewListener speechListener;
    RoomEventListener roomEventListener;
    SwitchController switchController;
    FloatWindowController floatWindowController;

    /**
     * The presenter registers itself with the view and then runs start at once, so the live-data
     * observers exist before any room data arrives. enterRoom is a separate later call.
     */
    public MeetingRoomPresenter(VideoCallView view, MeetingView meetingView, SpeechViewListener speechListener,
            RoomEventListener roomEventListener, SwitchController switchController,
            FloatWindowController floatWindowController) {
        this.view = view;
        this.meetingView = meetingView;
        this.speechListener = speechListener;
        this.roomEventListener = roomEventListener;
        this.switchController = switchController;
        this.floatWindowController = floatWindowController;
        view.setPresenter(this);
        start();
    }

    @Override
    public void start() {
        // Without an SDK context nothing can be set up, so the task is closed and all other
        // start-up is skipped.
        if (EzmSDK.getContext() == null) {
            view.getActivity().finishAndRemoveTask();
            return;
        }
        // Clears whatever a previous session left in the shared collections. roomEventPresenter is
        // still null at this point, so no video counter is touched.
        clearRoomCache(true);
        RoomLiveData.RoomLiveDataAccessor liveData = RoomLiveData.accessor;
        liveData.reset();
        beautyController.setFaceBeauty();
        // A record saved at a previous enter is still here only if that session did not end
        // through a normal destroy. It is uploaded now and left in place.
        ExceptionLog exceptionLog = AppSettings.getSavedRoomInfo();
        if (exceptionLog != null && exceptionLog.available()) {
            Logger.d("ExceptionLog===" + exceptionLog.toString());
            MeetingApi.uploadExceptionLog(exceptionLog, new YsCallback<BaseResponse>() {
                @Override
                public void onNext(BaseResponse baseResponse) {
                    if (baseResponse.succeed()) {
                        Logger.d("addExceptionLog===succeed");
                    }
                }
            });
        }

        // The observers are bound to the activity's lifecycle. Live data stops calling them once
        // the activity is destroyed.
        liveData.getOutOfMeeting().observe((LifecycleOwner) view.getActivity(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isOutMeeting) {
                if (isOutMeeting) {
                    view.showAudienceEmptyView();
                } else {
                    view.hideAudienceEmptyView();
                }
            }
        });

        liveData.getMqttEvent().observe((LifecycleOwner) view.getActivity(), new Observer<MtMqttConnectEvent>() {
            @Override
            public void onChanged(MtMqttConnectEvent mtMqttConnectEvent) {
                if (mtMqttConnectEvent != null) {
                    // The session counts as connected only when both the message channel and the
                    // stream side report enabled; either one down shows the error bar.
                    if (mtMqttConnectEvent.mqttEnable && mtMqttConnectEvent.streamEnable) {
                        BridgeEventHandler.Companion.postNetStatus(true);
                        view.hideMqttError();
                    } else {
                        BridgeEventHandler.Companion.postNetStatus(false);
                        view.showMqttError();
                    }
                }
            }
        });

        liveData.getWebinarOpen().observe((LifecycleOwner) view.getActivity(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean open) {
                if (open != null) {
                    // Member join and leave toasts are muted in a webinar whose chat is closed,
                    // and follow the saved setting otherwise.
                    if (!open && isWebinar()) {
                        memberToastEnabled = false;
                    } else {
                        memberToastEnabled = AppSettings.isMemberToast();
                    }
                    // When the webinar is closed, the empty view shows only while live. When it is
                    // open, the view shows while live or warming up and hides otherwise.
                    if (!open) {
                        if (WebinarState.Companion.isLiving()) {
                            view.showAudienceEmptyView();
                        } else {
                            view.hideAudienceEmptyView();
                        }
                    } else {
                        WebinarState.Companion state = WebinarState.Companion;
                        if (!state.isLiving() && !state.isWarmUp()) {
                            view.hideAudienceEmptyView();
                        } else {
                            view.showAudienceEmptyView();
                        }
                    }
                    updateSpeechButtons();
                    refreshMemberCount();
                }
            }
        });

        liveData.getAudienceCount().observe((LifecycleOwner) view.getActivity(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // Guests and hosts see members plus audience. Feeding the stored member count back
                // through setMemberCount adds the new audience number.
                if (isWebinar() && !isAudience()) {
                    setMemberCount(RoomLiveData.accessor.getMemberCount().getValue().intValue());
                }
            }
        });
    }

    @Override
    public void enterRoom(final MtEnterRoomResponseData roomData, final RoomParam roomParam) {
        // Precondition: without room data nothing is configured and no retry is scheduled.
        if (roomData == null || roomData.room == null) {
            Logger.d("initApi===" + ((roomData == null) ? "roomData is null" : "roomData.room is null"));
            return;
        }
        this.roomParam = roomParam;
        this.roomData = roomData;
        audioOnAtEnter = roomParam.getAudioOn();
        videoOnAtEnter = roomParam.getVideoOn();
        nicknameInput = roomParam.getNickname();
        nicknameEnInput = roomParam.getNicknameEn();

        // If the meeting server is not connected yet, the server is started and this method calls
        // itself again after one second with the same arguments. Calls 1 to 10 each add to
        // retryCount; the next failing call shows the network error, resets the count and gives
        // up.
        if (!VcsServer.getInstance().isConnectMeetingServer()) {
            EzmHelper.getInstance().startServer();
            Logger.d("initApi===isConnectMeetingServer false");
            if (retryCount < 10) {
                retryCount++;
                EzmSDK.getEzmHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("initApi enter room retry:" + retryCount);
                        enterRoom(roomData, roomParam);
                    }
                }, 1000);
            } else {
                Logger.d("initApi enter room retry failed:" + retryCount);
                retryCount = 0;
                LoadingDialogHelper.dismiss(view.getActivity());
                BridgeEventHandler.Companion.postNetStatus(false);
                view.showMqttError();
            }
            return;
        }
        Logger.d("initApi enter room succeed after retry:" + retryCount);
        retryCount = 0;
        Logger.d("initApi===进入");
        Logger.d("roomData===" + "\n" + roomData.toString());
        // Call targets are handed over through a static field. It is cleared so the next room does
        // not call the same people again.
        callTargets = RoomPresenterUtil.callTargets;
        RoomPresenterUtil.callTargets = null;
        AccountBrief.Companion.setSensitiveState(roomData.room.member_sensitive_state);
        String nickname;
        // Nickname fallback chain: the entry parameter, then the host app's user name, then a
        // resource string, so the name is never empty.
        if (TextUtils.isEmpty(roomParam.getNickname())) {
            nickname = EzmSDK.getEzmListener().requestUsername();
        } else {
            nickname = roomParam.getNickname();
        }
        if (TextUtils.isEmpty(nickname)) {
            nickname = view.getActivity().getString(R.string.ys_mt_meeting_nickname_null);
        }
        String portrait = EzmHelper.getInstance().getPortrait();

        VcsEventLogger.setConfLogId(roomData.getConf().log_id);
        VcsEventLogger.setTraceId(roomData.room_attend_log_id);
        VcsEventLogger.setUserName(nickname);
        VcsEventLogger.setMemberId(roomData.room.no);
        // A pending call id is used once and then cleared.
        if (!TextUtils.isEmpty(RoomPresenterUtil.pendingCallId)) {
            callId = RoomPresenterUtil.pendingCallId;
            RoomPresenterUtil.pendingCallId = null;
        }
        view.showControlBars();
        floatWindowController.show();
        if (EzmSDK.getEzmListener() != null) {
            EzmSDK.getEzmListener().onEnterRoom(roomData.getConf());
        }
        view.setRoomId(roomData.room.no);

        String traceHost = DebugConfig.getInstance().getTraceServer();
        if (traceHost == null) {
            traceHost = "";
        }
        AudioRouterController.INSTANCE.reset();
        AudioRouterController.INSTANCE.startListening();

        // The client is created per session. Its audience flag comes from the role, so it must be
        // created after roomData is set.
        roomClient = new RoomClient(view.getActivity(), Integer.parseInt(roomData.sdk_no), traceHost, false,
                isAudience(), EzmHelper.getInstance().getLineGroupName());
        roomClient.setMaxVideoStream(32);

        if (DebugConfig.getInstance().isSaveVideoFile()) {
            Logger.i("saveDebugStream===打开保存视频文件开关");
            roomClient.saveDebugStream();
        }
        if (isAudience()) {
            roomClient.setWebinarHost(roomData.webrtc_cdn_url + "/");
            view.showTopAndBottomViews();
        }
        if (DebugConfig.getInstance().isEcpa()) {
            roomClient.enableECPA();
        }
        roomClient.setAttachUIThread(false);
        roomClient.setDownStreamCallbackGap(DebugConfig.getInstance().getDownStreamGap());
        // The quality thresholds come from six space-separated integers, for example "6 16 26 12
        // 22 32". Any other count is ignored, and the static GEAR values keep whatever they last
        // held; an empty setting restores the defaults below.
        String qualityFix = DebugConfig.getInstance().getQualityFix();
        if (!TextUtils.isEmpty(qualityFix)) {
            String[] qualities = qualityFix.split(" ");
            if (qualities.length == 6) {
                Logger.d("双区间防震荡= =设置==" + JsonUtils.toJson(qualities));
                CalculateUtil.GEAR_0 = Integer.parseInt(qualities[0]);
                CalculateUtil.GEAR_1 = Integer.parseInt(qualities[1]);
                CalculateUtil.GEAR_2 = Integer.parseInt(qualities[2]);
                CalculateUtil.GEAR_3 = Integer.parseInt(qualities[3]);
                CalculateUtil.GEAR_4 = Integer.parseInt(qualities[4]);
                CalculateUtil.GEAR_5 = Integer.parseInt(qualities[5]);
            }
        } else {
            CalculateUtil.GEAR_0 = 6;
            CalculateUtil.GEAR_1 = 16;
            CalculateUtil.GEAR_2 = 26;
            CalculateUtil.GEAR_3 = 12;
            CalculateUtil.GEAR_4 = 22;
            CalculateUtil.GEAR_5 = 32;
        }
        Logger.d("设置音频测试:" + DebugConfig.getInstance().isSoft3A() + " level1:" + DebugConfig.getInstance().getExtDeepLevel1() + " level2:" + DebugConfig.getInstance().getExtDeepLevel2());
        if (DebugConfig.getInstance().isSoft3A()) {
            roomClient.setSoft3A(true);
            roomClient.setExtDeep(DebugConfig.getInstance().getExtDeepLevel1(), DebugConfig.getInstance().getExtDeepLevel2());
        }
        if (DebugConfig.getInstance().isSaveAudioFile()) {
            roomClient.setSaveAudioPath("");
            roomClient.setSavePcmAudio();
            roomClient.setSaveRecvAudio();
        }
        roomClient.setAudioEncodeType(DebugConfig.getInstance().getAudioEncodeType());
        roomClient.setNoPickAudio(true);
        roomClient.setAudioStatusCallbackGap(500);
        // Each event listener gets this presenter. roomEventPresenter must exist before
        // sharePicController, because the share adapter below takes it.
        roomClient.setAudioStatusCallback(new AudioStatusHandler(MeetingRoomPresenter.this));
        roomEventPresenter = new RoomEventPresenter(MeetingRoomPresenter.this);
        roomClient.setRoomEvent(roomEventPresenter);
        roomClient.setRoomHostEvent(new RoomHostEventListener(MeetingRoomPresenter.this));
        roomClient.setDownstreamLevelEvent(downstreamLevelListener = new DownstreamLevelListener(MeetingRoomPresenter.this));
        roomClient.setStreamStatusEvent(new StreamStatusEventImpl(MeetingRoomPresenter.this));
        roomClient.setWebinarEvent(new WebinarErrorHandler(MeetingRoomPresenter.this));
        roomClient.setScreenEnStatusInfo(new MyScreenStatus() {
            @Override
            public void onScreenEnStatus(int fps, int bitrate, int frameWidth, int frameHeight) {
                // Encoder stats reach the monitor only while it is open and the stream being
                // shared is the own stream.
                if (monitorDialog != null && sharingStreamId == myAccount.getStreamId()) {
                    Logger.v("onScreenEnStatus===fps:" + fps + " bitrate:" + bitrate);
                    monitorDialog.updateShareStats(fps, bitrate, frameWidth, frameHeight);
                }
            }
        });
        // Audio focus loss, transient or permanent, disconnects audio, and regaining focus
        // reconnects it. A duckable loss changes nothing.
        roomClient.getAudioFocusManager().setFocusChangeListener(
                new AudioManager.OnAudioFocusChangeListener() {
                    @Override
                    public void onAudioFocusChange(int focusChange) {
                        switch (focusChange) {
                            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                                Logger.d("AudioManager.AUDIOFOCUS_LOSS_TRANSIENT===暂时失去音频焦点，暂停播放");
                                disconnectAudio();
                                break;
                            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                                Logger.d("AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK===暂时失去音频焦点，但可以继续播放，只需降低音量");
                                break;
                            case AudioManager.AUDIOFOCUS_GAIN:
                                Logger.d("AudioManager.AUDIOFOCUS_GAIN===获取音频焦点");
                                reconnectAudio();
                                break;
                            case AudioManager.AUDIOFOCUS_LOSS:
                                Logger.d("AudioManager.AUDIOFOCUS_LOSS===失去音频焦点，停止播放");
                                disconnectAudio();
                                break;
                        }
                    }
                }
        );

        // This must come after roomEventPresenter is created, since the adapter is built from it.
        sharePicController = new SharePicController(new RoomSharePicAdapter(MeetingRoomPresenter.this, roomEventPresenter));
        // Without the logged-in account's room data the own stream id is unknown. The user sees an
        // error, the session is released two seconds later, and the client is never opened.
        if (EzmHelper.getInstance().getAccountData().account == null
                || EzmHelper.getInstance().getAccountData().account.room == null) {
            Logger.d("mySdkNo===null===Account data error!!!");
            ToastUtils2.showError(R.string.ezm_login_failed_token_error);
            EzmSDK.getEzmHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    release("mySdkNo===null===Account data error!!!");
                }
            }, 2000);
            return;
        }
        String mySdkNo = EzmHelper.getInstance().getAccountData().account.room.sdk_no;
        MtInviterInfo inviterInfo = roomData.inviter_info;
        // The English nickname comes from the entry parameter and otherwise from the host app. It
        // is serialized with the inviter into the account's extend-info JSON.
        AccountExtendInfo extendInfo = new AccountExtendInfo(roomParam.getNicknameEn() == null ? EzmSDK.getEzmListener().requestUsernameEn() : roomParam.getNicknameEn(),
                inviterInfo == null ? null : inviterInfo.inviter_nick_name,
                inviterInfo == null ? null : inviterInfo.inviter_id, roomData.member_type, 3, 0);

        // Every string field gets "" in place of null, because generated protobuf builder setters
        // throw on null.
        Models.Account.Builder accountBuilder = Models.Account.newBuilder()
                .setToken(EzmHelper.getInstance().getToken() == null ? "" : EzmHelper.getInstance().getToken())
                .setId(EzmHelper.getInstance().getAccountData().account.id == null ? "" : EzmHelper.getInstance().getAccountData().account.id)
                .setStreamId(Integer.parseInt(mySdkNo))
                .setName(nickname == null ? "" : nickname)
                .setNickname(nickname == null ? "" : nickname)
                .setPortrait(portrait == null ? "" : portrait)
                .setMobile(EzmHelper.getInstance().getAccountData().account.mobile == null ? "" : EzmHelper.getInstance().getAccountData().account.mobile)
                .setRelativePortrait(EzmHelper.getInstance().getAccountData().account.relative_portrait == null ? "" : EzmHelper.getInstance().getAccountData().account.relative_portrait)
                .setExtendInfo(JsonUtils.toJson(extendInfo));
        AccountBrief.Companion.setSelfHostOrUnionHost(false);
        AccountBrief.Companion.setMyMemberType(roomData.member_type);
        roomClient.setAccount(accountBuilder);
        roomClient.setMqttServerId(roomData.meeting_server_id, roomData.room.id, new MqttStatusListener(MeetingRoomPresenter.this));
        roomClient.setRoom(roomData.room.id, Integer.parseInt(roomData.sdk_no), roomData.session);
        roomClient.setStreamAddr(roomData.stream_host, roomData.stream_port);
        roomClient.setMeetingAddr(roomData.meeting_host, roomData.meeting_port);
        roomClient.useMultiStream(true);
        roomClient.setMinEncoderSoft(false);
        roomClient.setResolutionSize(AppSettings.getResolutionWidth(), AppSettings.getResolutionHeight());
        VideoParam videoParam = AppSettings.getVideoParam();
        roomClient.setMinVideoOutput(180, videoParam.getBitrateSub(), videoParam.getFpsSub());
        try {
            roomClient.setVideoOutput(AppSettings.getResolutionWidth(), AppSettings.getResolutionHeight(), videoParam.getFpsMain(), videoParam.getBitrateMain());
        } catch (Exception e) {
            // an unsupported resolution keeps the default output
        }
        roomClient.setAudioSampleRate(AppSettings.getAudioSampleRate());
        roomClient.setAgcAec(12000, 12);
        roomClient.setFps(25);
        roomClient.setRecvCallbackGap(10000);
        roomClient.setPlc(DebugConfig.getInstance().getDelayAdaptation());
        roomClient.setFPSPrintDebug(false);
        roomClient.setTerminalType(2);
        roomClient.setCenterInside(true);
        roomClient.setHeartBeatGap(60);
        videoEnterOn = (roomParam.getVideoOn() != null && roomParam.getVideoOn());
        // Sending needs both the OS permission and the app-level grant recorded by
        // PermissionRequester; either one missing counts as no permission.
        final boolean canPickAudio = ContextCompat.checkSelfPermission(view.getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                && PermissionRequester.Companion.hasPermission(EzmPermissionItem.MicrophoneMeeting);
        // Audio starts sending only if it was asked for, is permitted and the user is not
        // audience. Video also needs no room ban and no video-share limit.
        boolean endState = roomParam.getAudioOn() && canPickAudio && !isAudience();
        final boolean canPickVideo = ContextCompat.checkSelfPermission(view.getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && PermissionRequester.Companion.hasPermission(EzmPermissionItem.CameraMeeting);
        boolean enable = roomParam.getVideoOn() && canPickVideo && !isAudience() && isVideoShareAllowed();
        roomClient.setDefaultSendSelfAudio(endState);
        roomClient.setDefaultSendSelfVideo(enable);
        // forNumber returns null, or may throw, for a number with no role. Either way the role
        // falls back to creator or member.
        Models.ConferenceRole role = null;
        try {
            role = Models.ConferenceRole.forNumber(roomData.role);
        } catch (Exception e) {
            // an unknown role falls back below
        }
        if (role == null) {
            if (roomData.isCreator()) {
                role = Models.ConferenceRole.CR_Creator;
            } else {
                role = Models.ConferenceRole.CR_Member;
            }
        }
        // myAccount is the client's account with the role applied. Later state changes go through
        // RoomPresenterUtil and setAudioState or setVideoState.
        myAccount = roomClient.getAccount().toBuilder().setRole(role).build();
        AccountBrief.Companion.putBrief(myAccount);
        String nick = RoomPresenterUtil.getDisplayNickname(myAccount);
        // Saved for start to find; onDestroy clears it only on a normal exit.
        AppSettings.setSavedRoomInfo(ExceptionLog.create(nick, roomData.room.no, roomData.room.password));
        if (isHostOrUnionHost()) {
            view.setLeaveText(R.string.ys_mt_room_meeting_end);
        } else {
            view.setLeaveText(R.string.ys_mt_room_meeting_leave);
        }
        // The count starts at 1 for the own account until the member list arrives.
        setMemberCount(1);
        meetingView.setMuted(myAccount);

        nick = RoomPresenterUtil.getDisplayNickname(myAccount);
        RoomLiveData.accessor.getNickname().setValue(nick);

        waitingPresenter.enterRoom(roomData.room.id, roomParam, this);
        // Initial states are closed here, before the camera opens, so the buttons and the sent
        // state agree from the start.
        if (!endState) {
            setAudioState(Models.DeviceState.DS_Closed);
        }
        if (!enable) {
            setVideoState(Models.DeviceState.DS_Closed);
        }
        enableSpeaker();
        String token = EzmHelper.getInstance().getToken();
        // The token is logged only as "***" or "".
        String logContent = "会议开始===\n[device===" + RoomPresenterUtil.getDeviceInfo()
                + "]\n[version===V2.0.7_2.9.5_1.2.29_bugfix_1"
                + "]\n[token===" + (TextUtils.isEmpty(token) ? "" : "***")
                + "]\n[roomNo===" + roomData.room.no
                + "]\n[role===" + roomData.role
                + "]\n[accountId===" + EzmHelper.getInstance().getAccountData().account.id
                + "]\n[name===nicknameInput:" + roomParam.getNickname() + " nicknameFinal:" + nickname
                + "]\n[portrait===" + portrait
                + "]\n[relativePortrait===" + EzmHelper.getInstance().getAccountData().account.relative_portrait
                + "]\n[statusOrg===isAudioOn:" + endState + " isVideoOn:" + enable + " isSoundOn:" + roomParam.getSoundOn()
                + "]\n[statusCur===audioState:" + roomClient.getAccount().getAudioState() + " videoState:" + roomClient.getAccount().getVideoState()
                + "]\n[targets===" + (callTargets == null ? "null" : Integer.valueOf(callTargets.size()))
                + "]\n[audioEncode===" + (DebugConfig.getInstance().getAudioEncodeType() == 0 ? "aac" : "opus")
                + "]\n";
        Logger.d(logContent);
        // Each camera frame goes through the beauty filter, is drawn with the current mirror flag,
        // and stamps lastFrameTime for the stall check in startElapsedTimer.
        roomClient.openCamera(null, enable, new CameraPreview() {
            @Override
            public void onPreviewFrame(byte[] data, int width, int height, long timestamp, int pitch, int angle, int cameraId) {
                byte[] finalData = beautyController.onPreviewFrame(data, width, height, timestamp, roomClient);
                meetingView.onVideoData(mirrorFlag, finalData, width, height, timestamp, pitch, angle, cameraId);
                lastFrameTime.set(System.currentTimeMillis());
            }
        });

        roomClient.setBadPerformanceCallback(new BadPerformanceCallback() {
            @Override
            public void onBadPerformance() {
                meetingView.onBadPerformance();
            }
        });
        // Video sending is closed again after openCamera when it was not enabled.
        if (!enable) {
            roomClient.enableSendVideo(Models.DeviceState.DS_Closed);
        }
        roomClient.enableXDelay(true);
        roomClient.useHwDecoder(AppSettings.getDecodeType() == 0);
        // open runs after all settings above. Services, timers, the screen recorder and the hide
        // timer start only after it.
        roomClient.open();
        bindChatService();
        startElapsedTimer();
        initScreenRecorder();
        restartHideTimer();

        // Uses the targets taken from RoomPresenterUtil above; with none, it reports the own
        // invite as accepted.
        requestCalling(callTargets);
        EzmSDK.setEzmLifecycleCallback(new RoomLifecycleCallback(MeetingRoomPresenter.this));
        updateWatermark();
        // The mic prompt comes first, and the camera prompt follows whichever way the mic prompt
        // ends. canPickAudio was read before the prompt, so onGranted only turns the mic on if it
        // is not already active.
        if (!isAudience()) {
            if (audioOnAtEnter && !canPickAudio) {
                PermissionRequester.Companion.requestPermission(view.getActivity(), EzmPermissionItem.MicrophoneMeeting, new PermissionRequester.PermissionCallback() {
                    @Override
                    public void onCancel() {
                        if (videoOnAtEnter && !canPickVideo) {
                            view.requestCameraPermission();
                        }
                    }

                    @Override
                    public void onGranted() {
                        if (myAccount.getAudioState() != Models.DeviceState.DS_Active) {
                            toggleMicrophone();
                        }
                        if (videoOnAtEnter && !canPickVideo) {
                            view.requestCameraPermission();
                        }
                    }
                });
            } else if (videoOnAtEnter && !canPickVideo) {
                view.requestCameraPermission();
            }
        }

        // A corporate conference whose audit status is not 1 gets the corporate security tip. A
        // personal conference gets the general tip.
        if (!roomData.isPersonalConf() && roomData.getConf().getCorporation().corp_audit_status != 1) {
            meetingView.showCorpSecurityTip(roomData.getConf().getCorporation().name);
        }
        if (roomData.isPersonalConf()) {
            meetingView.showSecurityTip();
        }
        // An account already banned at entry gets the same handling as a later ban notice:
        // controls locked and screen recording stopped.
        if (roomData.account_is_in_ban) {
            onBanned();
        }
        // The remind popups are posted 100 ms later rather than shown during enter.
        EzmSDK.getEzmHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showRemindDialogs();
            }
        }, 100);

        Logger.d(String.format("roomData===roomData.account_is_in_ban:%s,roomData.room_is_in_ban:%s,roomData.limit_stream_source_dev_type:%s,roomData.is_limit_video_share:%s", roomData.account_is_in_ban, roomData.room_is_in_ban, roomData.limit_stream_source_dev_type, roomData.is_limit_video_share));
    }

    /**
     * Each popup shows once per install; its stored flag turns false when it is shown. The MCU
     * popup chains the info popup on dismiss, so at most one popup is on screen. The dots keep
     * showing while their flags stay true.
     */
    private void showRemindDialogs() {
        boolean remindShown = false;
        if (!isAudience() && MmkvStore.getBoolean("KEY_SHOW_MCU_REMIND", true) && MeetingFeature.isFullMode()) {
            MmkvStore.putBoolean("KEY_SHOW_MCU_REMIND", false);
            view.showMcuRemindPopup(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    MmkvStore.putBoolean("KEY_SHOW_INFO_REMIND", false);
                    view.showInfoRemindPopup();
                }
            });
            remindShown = true;
        }
        if (MmkvStore.getBoolean("KEY_SHOW_INFO_REMIND", true) && MeetingFeature.isFullMode() && !remindShown) {
            MmkvStore.putBoolean("KEY_SHOW_INFO_REMIND", false);
            view.showInfoRemindPopup();
        }
        if (!isAudience() && MmkvStore.getBoolean("KEY_SHOW_MCU_REMIND_DOT", true) && MeetingFeature.isFullMode()) {
            view.showPointFromMcu();
        }
        if (MmkvStore.getBoolean("KEY_SHOW_INFO_REMIND_DOT", true) && MeetingFeature.isFullMode()) {
            view.showInfoPoint();
        }
        if (MmkvStore.getBoolean("KEY_SHOW_MANAGE_REMIND_DOT", true) && MeetingFeature.isFullMode()) {
            view.showManagePoint();
        }
    }

    /**
     * Video may be shared only when neither the room ban nor the video-share limit is set.
     */
    private boolean isVideoShareAllowed() {
        return !roomData.room_is_in_ban && !roomData.is_limit_video_share;
    }

    @Override
    public VideoCallView getVideoCallView() {
        return view;
    }

    @Override
    public SpeechViewListener getSpeechListener() {
        return speechListener;
    }

    @Override
    public MeetingView getMeetingView() {
        return meetingView;
    }

    @Override
    public void setMeetingView(MeetingView meetingView) {
        this.meetingView = meetingView;
    }

    @Override
    public FloatWindowController getFloatWindowController() {
        return floatWindowController;
    }

    @Override
    public RoomEventListener getRoomCallback() {
        return roomEventListener;
    }

    @Override
    public void setViewModel(CertStatusViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void getCurMember(String roomId) {
        Logger.d("getCurMember===roomId:" + roomId);
        // Loads the current members into the view model; observeRoomMembers then pushes each new
        // list to roomMemberSync.
        roomMemberSync.fetchCurMembers(roomId, viewModel);
    }

    @Override
    public void observeRoomMembers() {
        viewModel.getAccounts().observe((LifecycleOwner) view.getActivity(), list -> {
            Logger.d("updateRoomMembers===size:" + list.size());
            roomMemberSync.updateRoomMembers(this, viewModel, list);
        });
    }

    public void setDownstreamLevel(int level) {
        downstreamLevel = level;
        if (sharePicController != null) {
            // The level is kept for the monitor dialog and passed on to the share controller when
            // one exists.
            sharePicController.onDownStreamLevel(level);
        }
    }

    @Override
    public CertStatusViewModel getViewModel() {
        return viewModel;
    }

    @Override
    public void stopCallTimer() {
        if (callTimerDisposable != null && !callTimerDisposable.isDisposed()) {
            callTimerDisposable.dispose();
        }
    }

    @Override public List<MtCallTarget> getCallTargets() { return callTargets; }

    @Override
    public boolean isCallingOut() {
        // An outgoing one-to-one call is a single-call conference with at least one call target.
        MtConference conf = roomData.getConf();
        return conf != null && roomData.getConf().type == MtConference.TYPE_CALL_SINGLE
                && callTargets != null && callTargets.size() > 0;
    }

    @Override
    public String getRoomNo() {
        return roomData.room.no;
    }

    @Override
    public MtEnterRoomResponseData getEnterRoomData() {
        return roomData;
    }

    @Override
    public RoomClient getRoomClient() {
        return roomClient;
    }

    @Override
    public Set<Integer> getPickedStreams() {
        return pickedStreams;
    }

    @Override
    public boolean isWebinar() {
        // Safe before enterRoom, because a null roomData gives false.
        return roomData != null && roomData.getConf().type == MtConference.TYPE_WEBINAR;
    }

    @Override
    public boolean isAudience() {
        // Audience is role 6 in a webinar.
        return isWebinar() && roomData != null && roomData.role == 6;
    }

    @Override
    public Models.Room getRoom() {
        return room;
    }

    @Override
    public FrameCache getFrameCache() {
        return frameCache;
    }

    @Override
    public void setViewCallback(CallLifecycle callLifecycle) {
        this.callLifecycle = callLifecycle;
    }

    @Override
    public void setSpeakerEnabled(boolean speaker) {
        // Nothing happens when the view holder already has the requested layout, so the setting is
        // not saved twice and no mode event is posted.
        if (speaker && meetingView instanceof RoomSpeakerBaseViewHolder) {
            return;
        }
        if (!speaker && meetingView instanceof RoomGridViewHolder) {
            return;
        }
        speakerView = speaker;
        AppSettings.setViewMode(speaker);
        accountSorter.setSortEnabled(!speaker);
        if (speaker) {
            view.switchToSpeakerMode();
        } else {
            view.switchToGridMode();
        }
        BridgeEventHandler.Companion.postGridMode(speaker);
        SetsController controller = SetsController.INSTANCE;
        if (controller.getAction() != null) {
            HashMap<String, Object> map = new HashMap<>();
            // The analytics event carries the view-mode label and the device brand.
            map.put("view_mode", speaker ? "演讲者视图" : "宫格视图");
            map.put("brand", Build.BRAND);
            controller.getAction().onEventObject(view.getActivity(), "viewModeChange", map);
        }
    }

    public boolean isSpeakerView() {
        // A webinar always uses speaker view, whatever the saved mode says.
        return speakerView || roomData.getConf().type == MtConference.TYPE_WEBINAR;
    }

    public void setVceEnableVideoMutex(boolean statusShown) {
        this.statusShown = statusShown;
    }

    public boolean getVceEnableVideoMutex() {
        return statusShown;
    }

    public CallLifecycle getCallLifecycle() {
        return callLifecycle;
    }

    @Override
    public PipHelper getPipHelper() {
        // Created lazily. Every caller goes through this getter, so the helper exists before its
        // first use.
        if (pipHelper == null) {
            pipHelper = new PipHelper(view.getActivity(), this);
        }
        return pipHelper;
    }

    @Override
    public AccountSorter getAccountSorter() {
        return accountSorter;
    }

    @Override
    public SharePicController getSharePicController() {
        return sharePicController;
    }

    @Override
    public double getRecvSharingFps() {
        return roomClient.getRecvSharingFps();
    }

    @Override
    public void sendChatMessage(ChatMessage message) {
        // The message goes to the chat relay first, then to the speech list.
        if (chatRelay != null) {
            chatRelay.onItemReceived(message);
        }
        speechListener.addMessage(message);
    }

    private void requestCalling(ArrayList<MtCallTarget> targets) {
        // Call mode off means no calling at all.
        if (!RoomController.getInstance().getRoomStrategy().enableCallMode()) {
            return;
        }
        try {
            CallingFragment.waitingAccounts.clear();
            List<Register.WaitingAccount> accounts = new ArrayList<>();
            // Each target becomes a Waiting entry carrying its own call id and the room password.
            // The own entry uses the session call id and is appended last, and all are sent in one
            // request.
            if (targets != null && targets.size() > 0) {
                for (MtCallTarget target : targets) {
                    Register.WaitingAccount.Builder builder = Register.WaitingAccount.newBuilder()
                            .setId(target.getAccountId())
                            .setNickname(target.getNickname())
                            .setExtendInfo(RoomPresenterUtil.buildEnglishNicknameJson(target.getNicknameEn()))
                            .setPortrait(target.getPortrait())
                            .setRoomNo(roomData.room.no)
                            .setStatus(Register.InviteStatus.Waiting)
                            .setCallId(target.getCallId() == null ? "" : target.getCallId())
                            .setCallType(3);
                    String password = roomData.room.password;
                    accounts.add(builder.setRoomPwd(password == null ? "" : password).build());
                }
                if (callId == null) {
                    callId = EzmSDK.randomUUID();
                }
                Register.WaitingAccount.Builder selfBuilder = Register.WaitingAccount.newBuilder()
                        .setId(myAccount.getId())
                        .setNickname(myAccount.getNickname())
                        .setExtendInfo(myAccount.getExtendInfo() == null ? "" : myAccount.getExtendInfo())
                        .setPortrait(myAccount.getPortrait())
                        .setStatus(Register.InviteStatus.Waiting)
                        .setRoomNo(roomData.room.no)
                        .setCallId(callId == null ? "" : callId)
                        .setCallType(3);
                String password = roomData.room.password;
                accounts.add(selfBuilder.setRoomPwd(password != null ? password : "").build());
                Logger.d("requestCallingStatus===发送呼叫:" + accounts.size());
                VcsServerUtil.INSTANCE.callWaitingAccounts(roomData.room.no, accounts);
                return;
            }
            // With no targets, the own invite is simply reported as accepted.
            onInviteStatus(Register.InviteStatus.Accepted);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInviteStatus(Register.InviteStatus status) {
        // The own invite status is reported only in simple mode.
        if (MeetingFeature.isSimpleMode()) {
            Logger.d("acceptSelfCallingStatus===更新自己的状态" + status);
            VcsServerUtil.INSTANCE.updateAccountStatus(Register.WaitingAccount.newBuilder()
                    .setId(myAccount.getId())
                    .setStatus(status)
                    .setRoomNo(roomData.room.no)
                    .setCallId(callId == null ? "" : callId)
                    .build());
        }
    }

    @Override
    public void restartHideTimer() {
        // The handler is created on the first call, on that thread's looper. Removing before
        // posting keeps only one hide pending, five seconds after the latest call.
        if (handler == null) {
            handler = new Handler();
        }
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, 5000);
    }

    public void updateSpeechButtons() {
        // A hidden top bar hides both floating speech buttons. Otherwise each button follows the
        // room flag, showing on 1; a null room leaves the buttons as they are.
        if (view.isTopBarHidden()) {
            view.hideFloatStatusTransmit();
            view.hideFloatStatusSummary();
            return;
        }
        if (room != null) {
            if (room.getSpeechTranscript() != 1) {
                view.hideFloatStatusTransmit();
            } else {
                view.showFloatStatusTransmit();
            }
            if (room.getSpeechSummary() == 1) {
                view.showFloatStatusSummary();
            } else {
                view.hideFloatStatusSummary();
            }
        }
    }

    void updateAccount(Models.Account account, boolean videoChanged, boolean roleChanged) {
        // Refreshes the view for one account; the flags tell it whether video or role changed.
        meetingView.updateAccount(account, videoChanged, roleChanged);
    }

    @Override
    public void onRoomUpdated() {
        // The room view changed what it shows, so the recording follows its layout. Only the
        // record owner sends it: the account that started the recording, or the one a record
        // follow notify named.
        if (recordOwner || (room != null && TextUtils.equals(room.getMcuStartAccId(), myAccount.getId()))) {
            com.pellalio.vcs.RoomRecordUi.Companion.updateMcuParams(this);
        }
    }

    void setRecordOwner(boolean owner) {
        // Marks this client as the one that sends layout updates for the recording; onRoomUpdated
        // reads it.
        recordOwner = owner;
    }

    /**
     * Brings an open monitor's sharing state and send level up to date before new stats land.
     */
    void refreshMonitor() {
        if (monitorDialog != null) {
            monitorDialog.updateSharingType(sharingType, TextUtils.equals(sharerId, myAccount.getId()));
            monitorDialog.setSendLevel(monitorLevel);
        }
    }

    @Override
    public void updateWatermark() {
        // The watermark repeats the own display name, tilted by -30 with size 16. Member type 1
        // outside simple mode, and outer members, get the account name put in front. It is hidden
        // while the floating call window shows.
        if (nameTagsEnabled && !floatWindowController.isShowing()) {
            nameTags.clear();
            view.getWatermarkView().setVisibility(View.VISIBLE);
            String nameTag = RoomPresenterUtil.getDisplayNickname(myAccount);
            AccountBrief.Companion companion = AccountBrief.Companion;
            if (companion.getMyMemberType() == 1 && !MeetingFeature.isSimpleMode()) {
                nameTag = EzmHelper.getInstance().getAccountData().account.name + nameTag;
            } else if (AccountExtendInfo.Companion.isOuterMember(companion.getMyMemberType())) {
                nameTag = EzmHelper.getInstance().getAccountData().account.name + nameTag;
            }
            if (!TextUtils.isEmpty(nameTag)) {
                nameTags.add(nameTag);
                view.getWatermarkView().setBackgroundDrawable(new WatermarkDrawable(view.getActivity(), nameTags, -30, 16));
            }
        } else {
            view.getWatermarkView().setVisibility(View.GONE);
        }
    }

    private void bindChatService() {
        // Binds chat, starts the notification service and registers the volume keys;
        // unbindChatService undoes all three.
        Intent intent = new Intent(view.getActivity(), RoomChatService.class);
        view.getActivity().bindService(intent, chatConnection, Context.BIND_AUTO_CREATE);
        startNotificationService();
        volumeKeyController.register(view);
    }

    private void unbindChatService() {
        try {
            view.getActivity().unbindService(chatConnection);
            stopNotificationService();
            volumeKeyController.unregister();
        } catch (Exception e) {
            // the service may not be bound
        }
    }

    private void startNotificationService() {
        // Started at most once per session, and only when the host app gives a call channel. From
        // Android O on it must be a foreground service start.
        if (notificationIntent == null && EzmSDK.getEzmListener() != null && EzmSDK.getEzmListener().requestCallChannel() != null) {
            notificationIntent = new Intent(view.getActivity(), MeetingNotificationService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                view.getActivity().startForegroundService(notificationIntent);
            } else {
                view.getActivity().startService(notificationIntent);
            }
        }
    }

    @Override
    public void stopNotificationService() {
        if (notificationIntent != null) {
            view.getActivity().stopService(notificationIntent);
            notificationIntent = null;
        }
    }

    private void startElapsedTimer() {
        // Emits 0 right away and then once per second, counted on an io thread and handled on the
        // main thread. The disposable is kept so release can stop it.
        Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        elapsedTimer = disposable;
                    }

                    @Override
                    public void onNext(Long seconds) {
                        if (sharePicController != null) {
                            sharePicController.onTimerTick(seconds.longValue());
                        }
                        // Elapsed seconds to hh:mm:ss; for example 3725 seconds gives 01:02:05.
                        long hours = seconds / 3600L;
                        long minutes = seconds % 3600L / 60L;
                        long secs = seconds % 3600L % 60L;
                        String time = String.format("%02d:%02d:%02d", hours, minutes, secs);
                        view.setElapsedTime(time);
                        if (monitorDialog != null) {
                            monitorDialog.setElapsedTime(time);
                        }
                        if (meetingInfoDialog != null) {
                            meetingInfoDialog.setElapsedTime(time);
                        }
                        // In a webinar, non-hosts count the chat countdown down by one per tick
                        // while it is 0 or more, so 3 goes 2, 1, 0, -1 and then stops. Hosts keep
                        // it at 0.
                        if (isWebinar()) {
                            WebinarState.Companion state = WebinarState.Companion;
                            if (!isHostOrUnionHost()) {
                                if (state.getCountdown() >= 0) {
                                    state.setCountdown(state.getCountdown() - 1);
                                    RoomLiveData.accessor.getChatCountdown().setValue(state.getCountdown());
                                }
                            } else if (state.getCountdown() != 0) {
                                state.setCountdown(0);
                            }
                        }
                        // Close the camera when no preview frame has arrived for more than two seconds
                        if (myAccount.getVideoState() != Models.DeviceState.DS_Active && lastFrameTime.get() != 0L) {
                            lastFrameTime.set(0L);
                        } else if (myAccount.getVideoState() == Models.DeviceState.DS_Active) {
                            if (lastFrameTime.get() < 2L) {
                                lastFrameTime.getAndAdd(1L);
                            } else if (lastFrameTime.get() > 2L && System.currentTimeMillis() - lastFrameTime.get() > 2000L) {
                                setVideoState(Models.DeviceState.DS_Closed);
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    void updateNetLevel() {
        // Runs only when the client's net level differs from the stored one. Levels below 3 count
        // as a weak network and show the toast.
        int netLevel = roomClient.getAccount().getNetLevel();
        if (netLevel != myAccount.getNetLevel()) {
            RoomPresenterUtil.setNetLevel(myAccount, netLevel);
            meetingView.setMemberAudioLevel(myAccount.getStreamId(), netLevel);
            if (netLevel < 3) {
                BridgeEventHandler.Companion.postNetStatus(false);
                view.showWeakNetworkToast();
            } else {
                BridgeEventHandler.Companion.postNetStatus(true);
                view.hideWeakNetworkToast();
            }
            if (meetingInfoDialog != null) {
                meetingInfoDialog.setNetLevel(netLevel);
            }
        }
    }

    @Override
    public void setMemberCount(int count) {
        // Members are stored and posted as given. In a webinar the audience is added for display,
        // so 5 members and 120 audience show 125, and a negative audience adds 0.
        memberCount = count;
        RoomLiveData.RoomLiveDataAccessor liveData = RoomLiveData.accessor;
        liveData.getMemberCount().postValue(count);
        if (isWebinar() && liveData.getAudienceCount().getValue() != null) {
            count += Math.max(liveData.getAudienceCount().getValue().intValue(), 0);
        }
        if (isHostOrUnionHost()) {
            view.setHostManageCount(count);
        } else {
            view.setManageCount(count);
        }
    }

    void refreshMemberCount() {
        // Shows the stored member count alone, with no audience added.
        if (isHostOrUnionHost()) {
            view.setHostManageCount(memberCount);
        } else {
            view.setManageCount(memberCount);
        }
    }

    @Override
    public void switchCamera() {
        // The toggle is flipped first and then the beauty cache is cleared, so the filter does not
        // reuse resources from the other camera.
        frontCamera = !frontCamera;
        roomClient.switchCamera(frontCamera);
        beautyController.clearCacheResource();
    }

    @Override
    public void toggleMicrophone() {
        if (myAccount == null) {
            Logger.d("toggleMicro===mMyAccount null");
            return;
        }
        boolean canPickAudio = ContextCompat.checkSelfPermission(view.getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                && PermissionRequester.Companion.hasPermission(EzmPermissionItem.MicrophoneMeeting);
        // At mic level 1000, tapping the mic only offers to reconnect audio and returns. The
        // toggle below does not run.
        if (view.getMicStateLevel() == 1000) {
            new CommonDialog.CommonDialogBuilder(view.getActivity())
                    .setTitle(R.string.ys_mt_room_mem_manage_audio_choose_title)
                    .setMessage(R.string.ys_mt_room_mem_manage_audio_choose_msg)
                    .setNegativeButton(R.string.ezm_cancel, null)
                    .setPositiveButton(R.string.ys_mt_room_mem_manage_audio_choose_pos, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            reconnectAudio();
                        }
                    })
                    .create()
                    .show();
            return;
        }
        // Permission matters only when turning the mic on; turning it off always works.
        if (myAccount.getAudioState() != Models.DeviceState.DS_Active && !canPickAudio) {
            VcsEventLogger.logMicPermissionDenied();
            view.requestMicrophonePermission();
            return;
        }
        if (myAccount.getAudioState() != Models.DeviceState.DS_Active) {
            startNotificationService();
        }
        // When the host forbids self-unmute, a raised unmute hand can be lowered here; otherwise
        // the user is offered to raise one. The mic itself stays off either way.
        if (!canUnmute() && myAccount.getAudioState() != Models.DeviceState.DS_Active) {
            VcsEventLogger.logMicDisabledByHost();
            if (myAccount.getHus() == Models.HandUpStatus.HUS_LiftTheBan) {
                new CommonDialog.CommonDialogBuilder(view.getActivity())
                        .setTitle(R.string.ys_mt_room_handup_txt)
                        .setMessage(R.string.ys_mt_room_handup_check)
                        .setPositiveButton(R.string.ys_mt_room_handup_check_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                roomClient.handUp(Models.HandUpStatus.HUS_None);
                                RoomPresenterUtil.setHandUp(myAccount, Models.HandUpStatus.HUS_None);
                            }
                        })
                        .setNegativeButton(R.string.ys_mt_room_handup_check_keep, null)
                        .setCancelable(false)
                        .show();
            } else {
                new CommonDialog.CommonDialogBuilder(view.getActivity())
                        .setTitle(R.string.ys_mt_room_handup_txt)
                        .setMessage(R.string.ys_mt_room_handup_request)
                        .setPositiveButton(R.string.ys_mt_room_handup_request_pos, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                roomClient.handUp(Models.HandUpStatus.HUS_LiftTheBan);
                                RoomPresenterUtil.setHandUp(myAccount, Models.HandUpStatus.HUS_LiftTheBan);
                                view.showToast(R.string.ys_mt_room_handup_succeed);
                            }
                        })
                        .setNegativeButton(R.string.ezm_cancel, null)
                        .setCancelable(false)
                        .show();
            }
            return;
        }
        if (myAccount.getAudioState() == Models.DeviceState.DS_Active) {
            VcsEventLogger.logMicOff();
            setAudioState(Models.DeviceState.DS_Closed);
            view.showToast(R.string.ys_mt_room_toast_audio_off);
        } else {
            VcsEventLogger.logMicOn();
            setAudioState(Models.DeviceState.DS_Active);
            view.showToast(R.string.ys_mt_room_toast_audio_on);
            // One second after unmuting, a nonzero speech-warn flag on the room shows a transcript
            // warning.
            EzmSDK.getEzmHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (room != null && room.getSpeechWarn() != 0) {
                        view.showToast(R.string.ys_mt_transmit_maybe_error_toast);
                    }
                }
            }, 1000);
        }

        // Other screens learn of the change through this bus event.
        EventBus.getDefault().post(new MtAccountNotifyEvent(myAccount));
    }

    @Override
    public void setAudioState(Models.DeviceState state) {
        // Button, sent state, local account and member view are updated in this order, so the view
        // reads the new state.
        view.setMicButtonState(state == Models.DeviceState.DS_Active);
        roomClient.enableSendAudio(state);
        RoomPresenterUtil.setAudioState(myAccount, state);
        updateAccount(myAccount, false, false);
    }

    private boolean canUnmute() {
        // Hosts may always unmute; members may unmute when relief is active or no relief notice
        // has arrived.
        return isHostOrUnionHost() || relieveState == Models.RelieveAstate.RelieveAstate_Active || relieveState == null;
    }

    @Override
    public boolean isHostOrUnionHost() {
        if (myAccount == null) {
            Logger.d("[isSelfHostOrUnionHost]===mMyAccount is null, return false ");
            return false;
        }
        return myAccount.getRole() == Models.ConferenceRole.CR_Host || myAccount.getRole() == Models.ConferenceRole.CR_UnionHost;
    }

    @Override
    public boolean isAccountInRoom(Models.Account account) {
        // True for host and union-host roles.
        return account.getRole() == Models.ConferenceRole.CR_Host || account.getRole() == Models.ConferenceRole.CR_UnionHost;
    }

    @Override
    public boolean isWaitingRoomOpen() {
        // Open when either the inside or the external waiting room is open.
        return room != null && (room.getInsideWaitingRoomState() == Models.InsideWaitingRoomState.Inside_Open
                || room.getExternalWaitingRoomState() == Models.ExternalWaitingRoomState.External_Open);
    }

    @Override
    public void toggleVideo() {
        if (myAccount == null) {
            return;
        }
        // The checks apply only to turning video on, in this order: a share blocks the camera when
        // multi-stream sharing is off, a webinar caps open videos at 32, a ban stops it, and a
        // missing permission triggers a prompt.
        if (!RoomController.getInstance().getRoomStrategy().enableMultiStreamSharing() && isSharing()
                && myAccount.getVideoState() != Models.DeviceState.DS_Active) {
            VcsEventLogger.logCameraBusy();
            view.showToast(R.string.ys_mt_room_toast_video_off_force_sharing);
            return;
        }
        if (isWebinar() && myAccount.getVideoState() != Models.DeviceState.DS_Active && roomEventPresenter.openVideoCount.get() >= 32) {
            view.showToast(R.string.ys_mt_room_toast_video_on_limit_32);
            return;
        }
        if (myAccount.getVideoState() != Models.DeviceState.DS_Active && view.checkInBan()) {
            return;
        }
        boolean canPickVideo = ContextCompat.checkSelfPermission(view.getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && PermissionRequester.Companion.hasPermission(EzmPermissionItem.CameraMeeting);
        if (myAccount.getVideoState() != Models.DeviceState.DS_Active && !canPickVideo) {
            VcsEventLogger.logCameraPermissionDenied();
            view.requestCameraPermission();
            return;
        }
        if (myAccount.getVideoState() != Models.DeviceState.DS_Active) {
            startNotificationService();
        }
        if (myAccount.getVideoState() == Models.DeviceState.DS_Active) {
            VcsEventLogger.logCameraOff();
            setVideoState(Models.DeviceState.DS_Closed);
            if (!view.getActivity().isFinishing()) {
                view.showToast(R.string.ys_mt_room_toast_video_off);
            }
        } else {
            VcsEventLogger.logCameraOn();
            setVideoState(Models.DeviceState.DS_Active);
            // autoOpenVideo calls this while autoClosedVideo is still true, so re-opening after
            // settings shows no toast.
            if (!autoClosedVideo) {
                view.showToast(R.string.ys_mt_room_toast_video_on);
            }
        }

        EventBus.getDefault().post(new MtAccountNotifyEvent(myAccount));
    }

    public void setVideoState(Models.DeviceState state) {
        // Same order as setAudioState: button, sent state, local account, view.
        view.setCameraButtonState(state == Models.DeviceState.DS_Active);
        roomClient.enableSendVideo(state);
        RoomPresenterUtil.setVideoState(myAccount, state);
        updateAccount(myAccount, false, false);
    }

    public void enableSpeaker() {
        view.setCameraButtonState(true);
        roomClient.setSpeakerOn(true);
    }

    @Override
    public void onKeyEvent(KeyEvent event) {
        // After a volume key the audio-mode button is refreshed, since the output may have
        // changed.
        volumeKeyController.onVolumeKeyUp(event);
        updateSoundButton();
    }

    @Override
    public void onVolumeKeyDown() {
        volumeKeyController.checkVolumeChange();
        updateSoundButton();
    }

    @Override
    public void disconnectAudio() {
        // Runs only while audio is active. It saves the output device and mic state, mutes,
        // disables the mic button and turns the speaker off.
        if (audioActive) {
            savedOutputType = AudioRouterController.INSTANCE.getCurrentDevice();
            savedMicState = myAccount.getAudioState();
            setAudioState(Models.DeviceState.DS_Closed);
            view.setMicButtonDisabled();
            audioActive = false;
            roomClient.setSpeakerOn(false);
            view.showMoreTipPopup();
            Logger.d("disconnectAudio===savedMicroState:" + savedMicState);
        }
    }

    @Override
    public void reconnectAudio() {
        if (!audioActive) {
            AudioRouterManager.AudioOutputDeviceType type = savedOutputType;
            // The saved device is restored unless it is null or UN_KNOW. The mic comes back on
            // only if it was on and unmuting is still allowed; otherwise it stays closed.
            if (type != null && type != AudioRouterManager.AudioOutputDeviceType.UN_KNOW) {
                AudioRouterController.INSTANCE.switchTo(type);
            }
            if (savedMicState == null || !canUnmute()) {
                savedMicState = Models.DeviceState.DS_Closed;
            }
            setAudioState(savedMicState);
            audioActive = true;
            roomClient.setSpeakerOn(true);
            view.showVolumeRegainPopup();
            Logger.d("reconnectAudio===savedMicroState:" + savedMicState);
        }
    }

    @Override
    public void showMembers(Context context) {
        // The member screens open only while in a room; without a lifecycle callback nothing
        // opens.
        if (!RoomPresenterUtil.isInRoom()) {
            return;
        }
        if (callLifecycle != null) {
            callLifecycle.showMembers(context);
        }
        view.dismissHandupWindow();
    }

    @Override
    public void showCallingMembers(Context context) {
        if (!RoomPresenterUtil.isInRoom()) {
            return;
        }
        if (callLifecycle != null) {
            callLifecycle.showCallingMembers(context);
        }
    }

    @Override
    public void showWaitingMembers(Context context) {
        if (!RoomPresenterUtil.isInRoom()) {
            return;
        }
        if (callLifecycle != null) {
            callLifecycle.showWaitingMembers(context);
        }
    }

    @Override
    public Context getContext() {
        return view.getConfigContext();
    }

    @Override
    public void openSettings() {
        // Turning the camera off before settings marks it auto-closed, so resumeVideo can turn it
        // back on.
        autoCloseVideo();
        MtSetsActivity.Companion.start(view.getActivity(), roomData.room.id, roomData.getConf().id, audioModeEnabled,
                roomData.video_record_enable == 1, roomData.ai_enable == 1, roomData.getConf().type);
    }

    @Override
    public void sharePicture() {
        // Picture sharing needs the meeting server and storage permission. The album screen then
        // returns a uri to handleUri.
        if (!VcsServer.getInstance().isConnectMeetingServer()) {
            view.showToast(R.string.ezm_login_failed_mqtt_unavailable);
            return;
        }
        PermissionRequester.Companion.requestPermission(view.getActivity(), EzmPermissionItem.StorageShare, new PermissionRequester.PermissionCallback() {
            @Override
            public void onGranted() {
                AlbumProxyActivity.start(view.getActivity());
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public void shareScreen() {
        // On the first use an alert is shown. Confirming stores the flag and calls this method
        // again, which then takes the permission path to start recording.
        if (MmkvStore.getBoolean("KEY_SHARE_ALERT_USED", false)) {
            PermissionRequester.Companion.requestPermissionWithExplain(view.getActivity(), EzmPermissionItem.FloatShare, new PermissionRequester.PermissionCallback() {
                @Override
                public void onGranted() {
                    toggleScreenRecording();
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            new CommonDialog.CommonDialogBuilder(view.getActivity())
                    .setTitle(R.string.ezm_share_alert_title)
                    .setMessage(R.string.ezm_share_alert_message)
                    .setPositiveButton(R.string.ezm_i_known, (dialog, which) -> {
                        MmkvStore.putBoolean("KEY_SHARE_ALERT_USED", true);
                        shareScreen();
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }

    @Override
    public void openBeautySettings() {
        // The camera is closed and beauty processing released before the separate beauty screen
        // takes the camera.
        autoCloseVideo();
        roomClient.enableSendVideo(Models.DeviceState.DS_Closed);
        beautyController.setCanBeauty(false);
        beautyController.release();
        ImmediateActivity.startWithBeauty(view.getActivity());
    }

    public void toWaitingRoom() {
        // The waiting room is entered with the original nickname inputs, not the in-room name. The
        // room is released only once a conference comes back, and without stopping the server.
        RoomParam param = new RoomParam();
        param.setRoomNo(roomData.room.no);
        param.setPassword(roomData.room.password);
        param.setNickname(nicknameInput);
        param.setNicknameEn(nicknameEnInput);
        MtInviterInfo inviterInfo = roomData.inviter_info;
        param.setInviterAccId(inviterInfo == null ? null : inviterInfo.inviter_id);
        RoomEnterHelper.enterWaitingRoom(view.getActivity(), param, new RoomEnterHelper.ConferenceListener() {
            @Override
            public void onConference(MtConference conference) {
                releaseRoom(true, "toWaitingRoom", false);
            }
        });
    }

    @Override
    public void openTranscript() {
        transcriptPending = true;
        // Only a host turning transcription on while it is off (0) asks the server first. Everyone
        // else goes straight to the transcript page.
        if (room != null && room.getSpeechTranscript() == 0 && isHostOrUnionHost()) {
            view.showWaitingDialogDelay(1000L);
            MeetingApi.setRoomSpeechState(roomData.room.id, new YsCallback<BaseResponse>() {
                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    LoginErrorToaster.showLoginError(e);
                    view.dismissWaitingDialog();
                }

                @Override
                public void onNext(BaseResponse response) {
                    view.dismissWaitingDialog();
                    if (response.succeed()) {
                        view.showTransmitPage();
                    } else {
                        view.showToast(response.msg);
                    }
                }
            });
        } else {
            view.showTransmitPage();
        }
    }

    @Override
    public void openSummary() {
        summaryPending = true;
        // For a host turning summary on, the server's default is fetched first. If use_state is 1,
        // that default is applied before the page opens; otherwise the page opens at once.
        if (room != null && room.getSpeechSummary() == 0 && isHostOrUnionHost()) {
            view.showWaitingDialogDelay(1000L);
            MeetingApi.getSummaryDefault(new YsCallback<BaseResponse<SummaryDefault>>() {
                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    LoginErrorToaster.showLoginError(e);
                    view.dismissWaitingDialog();
                }

                @Override
                public void onNext(BaseResponse<SummaryDefault> response) {
                    view.dismissWaitingDialog();
                    if (response.succeed()) {
                        SummaryDefault summary = response.data;
                        if (summary.use_state == 1) {
                            MeetingApi.setRoomSummaryState(summary.state, roomData.room.id, new YsCallback<BaseResponse>() {
                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    LoginErrorToaster.showLoginError(e);
                                }

                                @Override
                                public void onNext(BaseResponse result) {
                                    if (!result.succeed()) {
                                        ToastUtils2.show(result.msg);
                                    } else {
                                        startSummaryPage();
                                    }
                                }
                            });
                        } else {
                            startSummaryPage();
                        }
                    } else {
                        view.showToast(response.msg);
                    }
                }
            });
        } else {
            startSummaryPage();
        }
    }

    private void startSummaryPage() {
        WebViewParams params = new WebViewParams();
        params.url = AppSettings.getSummaryUrl(roomData.room.id);
        params.hideNavi = true;
        // Screens where screenshots are not allowed open the page with the secure flag.
        params.secureFlag = !canScreenShot();
        HybridActivity.start(view.getActivity(), params);
    }

    @Override
    public void stopSummary() {
        new CommonDialog.CommonDialogBuilder(view.getActivity())
                .setTitle(R.string.ys_mt_summary_stop_title)
                .setMessage(R.string.ys_mt_summary_stop_msg)
                .setNegativeButton(R.string.ezm_cancel, null)
                .setPositiveButton(R.string.ezm_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        view.showWaitingDialogDelay(1000L);
                        // Only failures give feedback; success just closes the waiting dialog.
                        MeetingApi.setRoomSummaryOpen(roomData.room.id, new YsCallback<BaseResponse>() {
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                LoginErrorToaster.showLoginError(e);
                                view.dismissWaitingDialog();
                            }

                            @Override
                            public void onNext(BaseResponse response) {
                                view.dismissWaitingDialog();
                                if (!response.succeed()) {
                                    ToastUtils2.show(response.msg);
                                }
                            }
                        });
                    }
                })
                .create()
                .show();
    }

    @Override
    public void showMeetingInfo() {
        // One dialog at a time. It is nulled on dismiss, so the elapsed-time tick stops updating
        // it.
        if (meetingInfoDialog == null) {
            meetingInfoDialog = new MeetingInfoDialog(view.getActivity(), this);
            meetingInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    meetingInfoDialog = null;
                }
            });
        }
        meetingInfoDialog.show();
    }

    @Override
    public void showMonitor() {
        // Audience members have no monitor.
        if (isAudience()) {
            Logger.d("showMonitor=====isRoleAudience return");
            return;
        }
        view.hideControlBars();
        monitorDialog = new MonitorDialog(view.getActivity(), this);
        if (getContext() != null) {
            monitorDialog.setFullHeightFlag(Integer.valueOf(getContext().getResources().getConfiguration().orientation));
        }
        monitorDialog.setDownLevel(downstreamLevel);
        monitorDialog.setAvgLost(avgLost);
        monitorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                roomClient.setRecvCallbackGap(10000);
                monitorDialog = null;
            }
        });
        monitorDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Logger.d("onShow=====mMonitorDialog");
                monitorDialog.updateSharingType(sharingType, TextUtils.equals(sharerId, myAccount.getId()));
                monitorDialog.setSendLevel(monitorLevel);
                monitorDialog.updateDownLevel(downstreamLevel);
                monitorDialog.updateAvgLost(avgLost);
                int streamId = sharingStreamId;
                // For a remote share, the sharer's stream whose id equals sharingMask gives the
                // bitrate and size, with fallbacks for a 0 width or height.
                if (streamId > 0 && streamId != myAccount.getStreamId()) {
                    synchronized (accountList) {
                        for (Models.Account account : accountList) {
                            if (account.getStreamId() == sharingStreamId) {
                                for (Models.StreamOrBuilder stream : account.getStreamsOrBuilderList()) {
                                    if (stream.getId() == sharingMask) {
                                        int sharingStreamWidth = stream.getWidth() == 0 ? fallbackWidth : stream.getWidth();
                                        int sharingStreamHeight = stream.getHeight() == 0 ? fallbackHeight : stream.getHeight();
                                        monitorDialog.updateShareStats(roomClient.getRecvSharingFps(), stream.getBitrate(), sharingStreamWidth, sharingStreamHeight);
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
                monitorDialog.updateRecvInfo(recvInfos);
                // Receive stats arrive every second while the monitor shows and every ten seconds
                // after dismiss.
                roomClient.setRecvCallbackGap(1000);
            }
        });
        monitorDialog.show();
    }

    @Override
    public void vceEnterBackground() {
        if (room != null) {
            // Refreshes the speech buttons only once room state exists.
            updateSpeechButtons();
        }
    }

    @Override
    public void onEnterBackground() {
        if (room != null) {
            view.hideFloatStatusSummary();
            view.hideFloatStatusTransmit();
        }
    }

    void onShareModeWhiteboard() {
        Logger.d("onShareModeWhiteboard===");
        openWhiteboard(null);
        // Members who neither host nor share get locked share controls. The grid mode is
        // remembered, video receiving is narrowed to the current view, and the PiP hint shows.
        setShareControlsLocked(!isHostOrUnionHost() && !TextUtils.equals(sharerId, myAccount.getId()));
        prevGridMode = gridMode;
        setReceiveVideo(false);
        getPipHelper().setHintVisibility(View.VISIBLE);
    }

    void onShareModePicture(Models.Room room) {
        Logger.d("onShareModePicture===url:" + room.getSharingPicUrl() + "\nrelativeUrl:" + room.getSharingRelativePicUrl());
        String sharingPicUrl = buildImageUrl(room.getSharingRelativePicUrl(), room.getSharingPicUrl());
        Logger.d("onShareModePicture===final:" + sharingPicUrl);
        openWhiteboard(sharingPicUrl);
        setShareControlsLocked(!isHostOrUnionHost() && !TextUtils.equals(sharerId, myAccount.getId()));
        prevGridMode = gridMode;
        setReceiveVideo(false);
        getPipHelper().setHintVisibility(View.VISIBLE);
    }

    private String buildImageUrl(String relativeSharePicUrl, String sharePicUrl) {
        // A relative url is joined to the image host with "/", for example host "h" and key
        // "k.jpg" give "h/k.jpg". If either part is empty, the absolute url is used.
        return !TextUtils.isEmpty(relativeSharePicUrl) && !TextUtils.isEmpty(EzmHelper.getInstance().getImageHost())
                ? EzmHelper.getInstance().getImageHost() + "/" + relativeSharePicUrl : sharePicUrl;
    }

    void onShareModeDesktop(Models.Room room, int streamId) {
        Logger.d("onShareModeDesktop===shareStreamId:" + streamId + " nickname:" + AccountBrief.Companion.getNicknameOrg(streamId));
        try {
            meetingView.setRenderCallback(sharePicController.getTextureListener());
            if (room.getSharingType() == Models.SharingType.ST_Desktop_Picture) {
                view.showToast(R.string.ys_mt_room_share_pic_mode_on_toast);
            }
            // The stream track is set up only for a new sharer stream. Repeated notices for the
            // same stream only update the share controller. Any exception resets both ids to 0, so
            // the next notice starts over.
            if (sharingStreamId == 0 || streamId != sharingStreamId) {
                if (roomEventPresenter != null) {
                    roomEventPresenter.resetSharing();
                }

                sharingStreamId = streamId;
                sharingMask = Integer.parseInt(room.getSharingStreamId());
                Logger.d("设置mSharingDesktopStreamId====================" + sharingStreamId + " mask:" + sharingMask);

                if (sharingStreamId == myAccount.getStreamId()) {
                    BridgeEventHandler.Companion.postSharingStatus(1);
                }
                setShareControlsLocked(!(isHostOrUnionHost() || TextUtils.equals(sharerId, myAccount.getId())));
                meetingView.updateRoom(room, streamId);
                prevGridMode = gridMode;
                setReceiveVideo(false);
                Logger.d("enable=setStreamTrack===" + sharingStreamId + " mask:" + sharingMask);
                roomClient.setStreamTrack(sharingStreamId, sharingMask);
            }
            if (sharePicController != null) {
                sharePicController.onShareModeChanged(room.getSharingType());
            }
        } catch (Exception e) {
            sharingStreamId = 0;
            sharingMask = 0;
            Logger.d("onShareModeDesktop===Exception===" + e.getMessage());
            e.printStackTrace();
        }
    }

    void onShareModeNone(boolean myself, boolean isOffline) {
        Logger.d("onShareModeNone===isSelfSharing:" + myself + " isOffline:" + isOffline);
        // A named sharer with myself true shows "stopped by host".
        if (!TextUtils.isEmpty(sharerName) && myself) {
            view.showToast(R.string.ys_mt_room_share_stop_by_host);
        }
        // Cleanup runs only if a desktop share was being shown. A self share going offline stops
        // recording through the api directly; otherwise stopRecording also stops the share.
        if (sharingStreamId != 0) {
            Logger.d("清空mSharingDesktopStreamId=================================");
            meetingView.setRenderCallback(null);
            frameCache.clean();
            roomClient.setAudioPriority(false, sharingStreamId);
            if (sharingStreamId == myAccount.getStreamId()) {
                BridgeEventHandler.Companion.postSharingStatus(0);
                if (isOffline) {
                    roomClient.getApi().stopScreenRecording();
                } else {
                    stopRecording();
                }
            }
            meetingView.removeShareView();
            sharingStreamId = 0;
            sharingMask = 0;
            meetingView.refresh();
            if (roomEventPresenter != null) {
                roomEventPresenter.resetSharing();
            }
            RoomLiveData.accessor.getSharing().setValue(false);
        }
        // The grid mode saved when the share began comes back, and the orientation is released.
        setReceiveVideo(prevGridMode);
        if (prevGridMode) {
            meetingView.onNetworkChanged();
        }
        view.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        if (view.isShareBoardShowing()) {
            Logger.d("onShareModeNone===isSharingBoardPhoto:" + view.isShareBoardShowing());
            view.stopShareBoardPhoto();
            meetingView.onNetworkChanged();
        }
        onShareStopped();
    }

    @Override
    public void handleToggleAudio(MtToggleAudioEvent event) {
        if (roomClient != null) {
            // The own id changes the local mic. An empty id mutes or unmutes the whole room;
            // unmuting all also approves each pending unmute hand. Any other id controls just that
            // member.
            if (TextUtils.equals(event.accountId, EzmHelper.getInstance().getAccountData().account.id)) {
                setAudioState(event.audioState);
            } else {
                List<String> memberList = new ArrayList<>();
                if (TextUtils.isEmpty(event.accountId)) {
                    synchronized (accountList) {
                        for (Models.Account account : accountList) {
                            if (event.audioState == Models.DeviceState.DS_Active && account.getHus() == Models.HandUpStatus.HUS_LiftTheBan) {
                                roomClient.hostHandleHandUp(account.getId(), account.getHus(), true);
                            }
                        }
                    }
                    roomClient.hostMemberCtrl(memberList, null, event.audioState, null);
                    roomClient.hostRoomCtrl(null, event.audioState, null, null);
                    Logger.d("执行全体静音hostRoomCtrl===" + event.audioState);
                } else {
                    synchronized (accountList) {
                        for (Models.Account account : accountList) {
                            if (TextUtils.equals(account.getId(), event.accountId)) {
                                memberList.add(account.getId());
                                Logger.d("将其静音hostMemberCtrl===nickname:" + AccountBrief.Companion.getNicknameOrg(account.getStreamId()) + " audioState:" + event.audioState);
                                break;
                            }
                        }
                    }
                    roomClient.hostMemberCtrl(memberList, null, event.audioState, null);
                }
            }
        }
    }

    @Override
    public void handleToggleVideo(MtToggleVideoEvent event) {
        if (roomClient != null) {
            // The own id toggles the own camera. Otherwise a member whose terminal type number
            // appears in the restricted device-type string is refused. An empty id targets every
            // listed member.
            if (TextUtils.equals(event.accountId, EzmHelper.getInstance().getAccountData().account.id)) {
                toggleVideo();
            } else {
                Models.Account targetAccount = accountMap.get(event.accountId);
                if (!TextUtils.isEmpty(roomData.limit_stream_source_dev_type) && targetAccount != null && roomData.limit_stream_source_dev_type.contains("" + targetAccount.getTerminalType().getNumber())) {
                    ToastUtils2.show(R.string.ezm_mt_safe_control_title);
                    return;
                }
                List<String> memberList = new ArrayList<>();
                if (!TextUtils.isEmpty(event.accountId)) {
                    synchronized (accountList) {
                        for (Models.Account account : accountList) {
                            if (TextUtils.equals(account.getId(), event.accountId)) {
                                memberList.add(account.getId());
                                break;
                            }
                        }
                    }
                } else {
                    synchronized (accountList) {
                        for (Models.Account account : accountList) {
                            memberList.add(account.getId());
                        }
                    }
                }
                roomClient.hostMemberCtrl(memberList, event.mVideoOn ? Models.DeviceState.DS_Active : Models.DeviceState.DS_Closed, null, null);
                Logger.d("[MtToggleVideoEvent]执行全体开关Camera===" + event.mVideoOn);
            }
        }
    }

    @Override
    public void handleCreate(MtCreateEvent event) {
        MtConference conference = event.conference;
        if (conference != null) {
            // A null conference leaves the stored one in place.
            roomData.setConf(conference);
        }
    }

    @Override
    public void handleMessageRead(MtMessageReadEvent event) {
        synchronized (chatMessages) {
            // Marks every chat message read, under the list's lock.
            for (ChatMessage item : chatMessages) {
                item.read = true;
            }
        }
    }

    @Override
    public void handleWaitingBroadcast(MtOnWaitingBroadcast event) {
        // Only call mode and this room's broadcasts count, and the own entry is ignored. Removed
        // or Accepted drop the member from the waiting list; other statuses add or refresh it,
        // unless the member is already in the room.
        if (RoomController.getInstance().getRoomStrategy().enableCallMode()
                && TextUtils.equals(event.waitingAccount.getRoomNo(), roomData.room.no)) {
            String nickname = RoomPresenterUtil.getWaitingDisplayNickname(event.waitingAccount);
            if (TextUtils.equals(EzmHelper.getInstance().getAccountData().account.id, event.waitingAccount.getId())) {
                return;
            }

            Logger.d("Room===收到广播===roomNo:" + event.waitingAccount.getRoomNo() + " nickname:" + nickname
                    + " status:" + event.waitingAccount.getStatus() + " callId:" + event.waitingAccount.getCallId());
            switch (event.waitingAccount.getStatus()) {
                case Removed:
                case Accepted:
                    CallingFragment.waitingAccounts.remove(event.waitingAccount.getId());
                    break;
                default:
                    if (accountMap.get(event.waitingAccount.getId()) != null) {
                        CallingFragment.waitingAccounts.remove(event.waitingAccount.getId());
                    } else {
                        CallingFragment.waitingAccounts.put(event.waitingAccount.getId(), event.waitingAccount);
                    }
                    break;
            }
            // Only entries still Waiting count toward the calling badge.
            int waitingCount = 0;
            for (Map.Entry<String, Register.WaitingAccount> entry : CallingFragment.waitingAccounts.entrySet()) {
                if (entry.getValue().getStatus() == Register.InviteStatus.Waiting) {
                    waitingCount++;
                }
            }
            view.setCallingNumber(waitingCount);
            EventBus.getDefault().post(new MtUpdateCallingEvent());
            // While the floating call window shows, Busy, Rejected, Timeout and Canceled from a
            // callee end the call; Busy waits for the dialog's button first.
            if (floatWindowController.isShowing()
                    && !TextUtils.equals(EzmHelper.getInstance().getAccountData().account.id, event.waitingAccount.getId())) {
                Logger.d("Room===主呼收到广播===roomNo:" + event.waitingAccount.getRoomNo() + " nickname:" + nickname
                        + " status:" + event.waitingAccount.getStatus() + " callId:" + event.waitingAccount.getCallId());
                switch (event.waitingAccount.getStatus()) {
                    case Busy:
                        stopCallTimer();
                        new CommonDialog.CommonDialogBuilder(view.getActivity())
                                .setTitle(R.string.ezm_info)
                                .setMessage(R.string.ys_mt_room_call_target_busy_msg)
                                .setPositiveButton(R.string.ezm_known, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        release("call target Busy");
                                    }
                                })
                                .setCancelable(false)
                                .create()
                                .show();
                        break;
                    case Rejected:
                        stopCallTimer();
                        view.showToast(R.string.ys_mt_room_call_toast_rejected);
                        release("call target Rejected");
                        break;
                    case Timeout:
                        stopCallTimer();
                        view.showToast(R.string.ys_mt_room_call_toast_timeout);
                        release("call target server Timeout");
                        break;
                    case Canceled:
                        stopCallTimer();
                        // A cancel echo after this session was already released shows no toast.
                        if (!released) {
                            view.showToast(R.string.ys_mt_room_call_toast_self_canceled);
                        }
                        release("call target Canceled");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void handleExitRoom(MtExitRoomEvent event) {
        // An exit event another handler has consumed is ignored.
        if (event.consumed) {
            Logger.d("release===onMessageEvent===consumed===return");
            return;
        }
        release("received MtExitRoomEvent");
    }

    @Override
    public void handleSwitchStimulation(MtSwitchStimulationEvent event) {
        stimulationEnabled = event.enable;
    }

    @Override
    public void handleSwitchMemberToast(MtSwitchMemberToastEvent event) {
        memberToastEnabled = event.enable;
    }

    @Override
    public void handleSwitchWaterMark(MtSwitchWaterMarkEvent event) {
        roomClient.enableWatermark(event.enable);
    }

    @Override
    public void handleHandupRefuse(MtHandupRefuseEvent event) {
        Logger.d("[MtHandupRefuseEvent]===拒绝所有人举手请求");
        // The raised hands are copied under the lock, and the map is cleared, before any refusals
        // go out. The client calls therefore run without holding the lock.
        List<Models.Account> handUpList = new ArrayList<>();
        synchronized (handUpAccounts) {
            for (Map.Entry<Integer, Models.Account> entry : handUpAccounts.entrySet()) {
                handUpList.add(entry.getValue());
            }
        }
        handUpAccounts.clear();
        for (Models.Account account : handUpList) {
            roomClient.hostHandleHandUp(account.getId(), account.getHus(), false);
        }
        EventBus.getDefault().post(new MtUpdateHandUpWaitingEvent());
    }

    @Override
    public void handleHandupHostCtrl(MtHandupHostCtrlEvent event) {
        Logger.d("[MtHandupHostCtrlEvent]===操作成员举手:"
                + AccountBrief.Companion.getNicknameOrg(event.account.getStreamId()) + "===agree:" + event.agree);
        roomClient.hostHandleHandUp(event.account.getId(), event.account.getHus(), event.agree);
    }

    @Override
    public void handleHandDown(MtHandDownEvent event) {
        Logger.d("[MtHandDownEvent]自己举手放下===");
        // The own hand is lowered on the client and in the local account.
        roomClient.handUp(Models.HandUpStatus.HUS_None);
        RoomPresenterUtil.setHandUp(myAccount, Models.HandUpStatus.HUS_None);
    }

    @Override
    public void handleHostRoomCtrl(MtHostRoomCtrlEvent event) {
        Logger.d("[MtHostRoomCtrlEvent]hostRoomCtrl===允许成员自行解除静音===" + event.state);
        roomClient.setRoomRelieveState(event.state);
    }

    @Override
    public void handleToggleSelfAudio(MtToggleSelfAudioEvent event) {
        toggleMicrophone();
    }

    @Override
    public void handleSetUnionHost(MtSetUnionHostEvent event) {
        // The change goes to the server only if the member still has a brief, that is, is still in
        // the room. For codes 511 and 512 the server's own message is shown instead of the generic
        // one.
        if (AccountBrief.Companion.getBrief(event.account.getStreamId()) != null) {
            MeetingApi.setRoomUnionHost(roomData.room.id, myAccount.getId(), event.account.getId(), event.enable,
                    new YsCallback<BaseResponse>() {
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            view.showToast(event.enable ? R.string.ys_mt_room_set_unionhost_fail : R.string.ys_mt_room_remove_unionhost_fail);
                            Logger.d("[MtSetUnionHostEvent]1===" + (event.enable ? R.string.ys_mt_room_set_unionhost_fail : R.string.ys_mt_room_remove_unionhost_fail));
                        }

                        @Override
                        public void onNext(BaseResponse baseMtResponse) {
                            if (!baseMtResponse.succeed()) {
                                if (!"511".equals(baseMtResponse.code) && !"512".equals(baseMtResponse.code)) {
                                    view.showToast(event.enable ? R.string.ys_mt_room_set_unionhost_fail :
                                            R.string.ys_mt_room_remove_unionhost_fail);
                                } else {
                                    view.showToast(baseMtResponse.msg);
                                }
                                Logger.d("[MtSetUnionHostEvent]2===" + (event.enable ? R.string.ys_mt_room_set_unionhost_fail : R.string.ys_mt_room_remove_unionhost_fail));
                            }
                        }
                    });
        } else {
            view.showToast(event.enable ? R.string.ys_mt_room_set_unionhost_fail : R.string.ys_mt_room_remove_unionhost_fail);
            Logger.d("[MtSetUnionHostEvent]3===" + (event.enable ? R.string.ys_mt_room_set_unionhost_fail : R.string.ys_mt_room_remove_unionhost_fail));
        }
    }

    @Override
    public void handleRecycleHost(MtRecycleHostEvent event) {
        // The server returns host rights to this account. Codes 511 and 512 show the server's
        // message.
        MeetingApi.recoverRoomHost(roomData.room.id, myAccount.getId(), new YsCallback<BaseResponse>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.showToast(R.string.ys_mt_room_recycle_host_fail);
                Logger.d("[MtRecycleHostEvent]1===" + view.getActivity().getString(R.string.ys_mt_room_recycle_host_fail));
            }

            @Override
            public void onNext(BaseResponse baseMtResponse) {
                if (!baseMtResponse.succeed()) {
                    if (!"511".equals(baseMtResponse.code) && !"512".equals(baseMtResponse.code)) {
                        view.showToast(R.string.ys_mt_room_recycle_host_fail);
                    } else {
                        view.showToast(baseMtResponse.msg);
                    }
                    Logger.d("[MtRecycleHostEvent]2===" + baseMtResponse.msg);
                } else {
                    Logger.d("[MtRecycleHostEvent]===收回主持人成功");
                }
            }
        });
    }

    @Override
    public void handleChangeHost(MtChangeHostEvent event) {
        AccountBrief.Companion companion = AccountBrief.Companion;
        // A member no longer in the room fails locally and the failure is logged without a server
        // call.
        if (companion.getBrief(event.account.getStreamId()) != null) {
            MeetingApi.setRoomMoveHost(roomData.room.id, myAccount.getId(), event.account.getId(), new YsCallback<BaseResponse>() {
                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    view.showToast(R.string.ys_mt_room_change_host_fail);
                    VcsEventLogger.logTransferEmceeFailed(AccountBrief.Companion.getNicknameOrg(event.account.getStreamId()), e.getMessage());
                    Logger.d("[MtChangeHostEvent]1===" + view.getActivity()
                            .getString(R.string.ys_mt_room_change_host_fail));
                }

                @Override
                public void onNext(BaseResponse baseMtResponse) {
                    if (!baseMtResponse.succeed()) {
                        if (!"511".equals(baseMtResponse.code) && !"512".equals(baseMtResponse.code)) {
                            view.showToast(R.string.ys_mt_room_change_host_fail);
                        } else {
                            view.showToast(baseMtResponse.msg);
                        }
                        VcsEventLogger.logTransferEmceeFailed(AccountBrief.Companion.getNicknameOrg(event.account.getStreamId()), baseMtResponse.msg);
                        Logger.d("[MtChangeHostEvent]2===" + baseMtResponse.msg);
                    } else {
                        VcsEventLogger.logTransferEmcee(AccountBrief.Companion.getNicknameOrg(event.account.getStreamId()));
                        Logger.d("[MtChangeHostEvent]===转移主持人成功");
                    }
                }
            });
        } else {
            view.showToast(R.string.ys_mt_room_change_host_fail);
            VcsEventLogger.logTransferEmceeFailed(companion.getNicknameOrg(event.account.getStreamId()), "对方已掉线不在会议中了");
            Logger.d("[MtChangeHostEvent]3===" + view.getActivity()
                    .getString(R.string.ys_mt_room_change_host_fail));
        }
    }

    @Override
    public void handleAudioMode(MtAudioModeEvent event) {
        audioModeEnabled = event.enable;
        roomClient.enableAudioMode(audioModeEnabled);
    }

    @Override
    public void handleRoomMute(RoomMuteEvent event) {
        // Only a mode that differs is sent, and only by a host or union host; members get an
        // "unauthorised" toast.
        if (event.muteMode != muteMode) {
            if (isHostOrUnionHost()) {
                roomClient.setRoomMuteMode(Models.MuteState.forNumber(event.muteMode));
            } else {
                view.showToast(R.string.ys_mt_room_unauth);
            }
        }
    }

    @Override
    public void handleChangeNickname(MtChangeNicknameEvent event) {
        // The client's nickname is set, and the extend info is rebuilt with the new name for that
        // member.
        roomClient.setMemberNickname(event.accountId, event.nickname);
        roomClient.sendRoomMemberExtendWithTargetId(event.accountId, RoomPresenterUtil.buildNicknameExtend(accountMap.get(event.accountId), event.nickname));
    }

    @Override
    public void handleToTest(MtToTestEvent event) {
        NetworkProbeHelper.getInstance().initWithMeeting(view.getActivity(), roomClient);
        TestConfigActivity.start(view.getActivity());
    }

    @Override
    public void handleLanAction(MtLanActionEvent event) {
        final int ACTION_LEAVE_ROOM = 0;
        final int ACTION_SET_AUDIO_STATUS = 1;
        final int ACTION_SET_VIDEO_STATUS = 2;
        final int ACTION_SET_SPEAKER_STATUS = 3;
        // Action names are mapped to codes first; an unknown name stays -1 and does nothing. The
        // status actions change state only when it differs, with status 1 meaning on.
        int action = -1;
        switch (event.action.action) {
            case "LeaveRoom":
                action = ACTION_LEAVE_ROOM;
                break;
            case "SetSpeakerStatus":
                action = ACTION_SET_SPEAKER_STATUS;
                break;
            case "SetAudioStatus":
                action = ACTION_SET_AUDIO_STATUS;
                break;
            case "SetVideoStatus":
                action = ACTION_SET_VIDEO_STATUS;
                break;
        }
        switch (action) {
            case ACTION_LEAVE_ROOM:
                release("ACTION_LEAVE_ROOM");
                break;
            case ACTION_SET_AUDIO_STATUS:
                if (event.action.args.status == 1) {
                    if (myAccount.getAudioState() != Models.DeviceState.DS_Active) {
                        setAudioState(Models.DeviceState.DS_Active);
                    }
                } else {
                    if (myAccount.getAudioState() != Models.DeviceState.DS_Closed) {
                        setAudioState(Models.DeviceState.DS_Closed);
                    }
                }
                break;
            case ACTION_SET_VIDEO_STATUS:
                if (event.action.args.status == 1) {
                    if (myAccount.getVideoState() != Models.DeviceState.DS_Active) {
                        setVideoState(Models.DeviceState.DS_Active);
                    }
                } else {
                    if (myAccount.getVideoState() != Models.DeviceState.DS_Closed) {
                        setVideoState(Models.DeviceState.DS_Closed);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void handleWaitingRoomSendChat(MtWaitingRoomSendChatEvent event) {
        waitingPresenter.addChatMessage(event.chatBean);
    }

    @Override
    public void handleUpdateHandUpWaiting(MtUpdateHandUpWaitingEvent event) {
        // Only hosts see the hand-up popup, with the raised-hand and waiting counts.
        if (isHostOrUnionHost()) {
            view.showHandupPopup(handUpAccounts.size(), WaitingRoomPresenter.Companion.getWaitingMembers().size());
        }
    }

    @Override
    public void handleChatSets(MtChatSetsEvent event) {
        if (isHostOrUnionHost()) {
            List<String> accountIds = new ArrayList<>();
            accountIds.add(event.accountId);
            // Enabling chat maps to Active and disabling to Disabled for that one member.
            // Non-hosts do nothing.
            roomClient.hostMemberCtrl(accountIds, null, null, event.enable ? Models.DeviceState.DS_Active : Models.DeviceState.DS_Disabled);
        }
    }

    @Override
    public void handleHostRoomChat(MtHostRoomChatEvent event) {
        if (isHostOrUnionHost()) {
            roomClient.hostRoomCtrl(null, null, event.state, null);
        }
    }

    @Override
    public void handleExitOutputDeviceChange(ExitOutputDeviceChangeEvent event) {
        // The route popup closes when no Bluetooth headset remains, then the device list and popup
        // are refreshed.
        if (event.hashMap != null) {
            boolean hasBluetooth = false;
            for (Map.Entry<AudioRouterManager.AudioOutputDeviceType, AudioDeviceInfo> entry : event.hashMap.entrySet()) {
                if (entry.getKey() == AudioRouterManager.AudioOutputDeviceType.BLUETOOTH_HEADSET) {
                    hasBluetooth = true;
                    break;
                }
            }
            if (!hasBluetooth) {
                view.dismissAudioRoutePopup();
            }
            view.updateAudioDevices(event.hashMap);
            view.refreshAudioRoutePopup();
        }
    }

    @Override
    public void handleActiveOutputDeviceChange(ActiveOutputDeviceChangeEvent event) {
        // Ignored after release and while audio is disconnected. The first event only highlights
        // the current device; outputSwitched then turns on the toast for later changes.
        if (released) {
            Logger.d("showAudioModeChooseToast===isReleased,return");
            return;
        }
        if (!audioActive) {
            Logger.d("showAudioModeChooseToast===mSoundOn false,return");
            return;
        }
        if (event.pair != null) {
            view.refreshAudioRoutePopup();
            volumeKeyController.setOutputDeviceType(AudioRouterController.INSTANCE.getCurrentDevice());
            switch (AudioRouterController.INSTANCE.getCurrentDevice()) {
                case SPEAKER:
                    view.highlightAudioOutput(AudioRouterManager.AudioOutputDeviceType.SPEAKER);
                    if (outputSwitched) {
                        view.showAudioModeChooseToast(AudioRouterManager.AudioOutputDeviceType.SPEAKER);
                    }
                    break;
                case EARPIECE:
                    view.highlightAudioOutput(AudioRouterManager.AudioOutputDeviceType.EARPIECE);
                    if (outputSwitched) {
                        view.showAudioModeChooseToast(AudioRouterManager.AudioOutputDeviceType.EARPIECE);
                    }
                    break;
                case WIRED_EARPHONE:
                    view.highlightAudioOutput(AudioRouterManager.AudioOutputDeviceType.WIRED_EARPHONE);
                    if (outputSwitched) {
                        view.showAudioModeChooseToast(AudioRouterManager.AudioOutputDeviceType.WIRED_EARPHONE);
                    }
                    break;
                case BLUETOOTH_HEADSET:
                    view.highlightAudioOutput(AudioRouterManager.AudioOutputDeviceType.BLUETOOTH_HEADSET);
                    if (outputSwitched) {
                        view.showAudioModeChooseToast(AudioRouterManager.AudioOutputDeviceType.BLUETOOTH_HEADSET);
                    }
                    break;
                default:
                    break;
            }
            outputSwitched = true;
        }
    }

    @Override
    public void handleBridgeRequest(MtBridgeRequestEvent event) {
        BridgeEventHandler.Companion.handleBridgeRequest(event.response, this);
    }

    @Override
    public void updateMembers(ArrayList<MtGetMemberBean> memberList) {
        // Each invited member gets its own call id, the bean's or a fresh one, is sent as Waiting
        // with version 1, and is also notified directly. The own entry is appended as Accepted and
        // all go in one request.
        if (memberList.size() > 0 && roomData != null) {
            List<Register.WaitingAccount> accounts = new ArrayList<>(memberList.size());
            for (MtGetMemberBean bean : memberList) {
                String memberCallId = TextUtils.isEmpty(bean.callId) ? EzmSDK.randomUUID() : bean.callId;
                Register.WaitingAccount.Builder builder = Register.WaitingAccount.newBuilder()
                        .setRoomNo(roomData.room.no)
                        .setId(bean.account.id)
                        .setNickname(bean.account.getNickname())
                        .setExtendInfo(RoomPresenterUtil.buildEnglishNicknameJson(bean.account.nicknameEn))
                        .setPortrait(bean.account.getPortrait())
                        .setStatus(Register.InviteStatus.Waiting)
                        .setCallId(memberCallId)
                        .setCallType(3);
                String password = roomData.room.password == null ? "" : roomData.room.password;
                accounts.add(builder.setRoomPwd(password).setVersion(1).build());
                CallNotifier.Companion.sendCallInfo(bean.account.id, roomData.room.no, memberCallId, 3);
            }
            accounts.add(Register.WaitingAccount.newBuilder()
                    .setId(EzmHelper.getInstance().getAccountData().account.id)
                    .setNickname(myAccount.getNickname())
                    .setExtendInfo(RoomPresenterUtil.buildEnglishNicknameJson(EzmSDK.getEzmListener().requestUsernameEn()))
                    .setPortrait(EzmHelper.getInstance().getPortrait())
                    .setStatus(Register.InviteStatus.Accepted)
                    .setRoomNo(roomData.room.no)
                    .setCallId(EzmSDK.randomUUID()).setVersion(1)
                    .build());
            VcsServerUtil.INSTANCE.callWaitingAccounts(roomData.room.no, accounts);
        }
    }

    public void toggleScreenRecording() {
        if (!VcsServer.getInstance().isConnectMeetingServer()) {
            view.showToast(R.string.ezm_login_failed_mqtt_unavailable);
            return;
        }
        // Acts as a toggle: a busy recorder is stopped and the camera stream is sent again;
        // otherwise recording starts and the recorder callback takes over.
        if (roomClient.isBusyRecording()) {
            Logger.d("[startRecord]===BusyRecording===停止录屏");
            roomClient.stopScreenRecording();
            roomClient.enableSendVideoStream(true);
        } else {
            VcsEventLogger.logDesktopShareOn();
            Logger.d("[startRecord]===开始录屏");
            roomClient.startScreenRecording();
        }
    }

    @Override
    public void onLeave() {
        // With the floating call window showing, leaving releases at once without a dialog.
        if (floatWindowController.isShowing()) {
            release(Logger.trace("[onLeave]===mCallOutView.isShowing()"));
            return;
        }
        if (isHostOrUnionHost()) {
            view.showHostLeaveDialog();
        } else {
            view.showMemberLeaveDialog();
        }
    }

    @Override
    public void endCall() {
        // The room is released only after the server confirms the end; on failure the flag is
        // reset and the user stays. A conference with no id is released at once.
        if (!TextUtils.isEmpty(roomData.getConf().id)) {
            view.showWaitingDialog();
            releaseFlag = true;
            MeetingApi.stopConference(roomData.getConf().id, new YsCallback<BaseResponse>() {
                @Override
                public void onError(Throwable e) {
                    view.dismissWaitingDialog();
                    LoginErrorToaster.showLoginError(e);
                    releaseFlag = false;
                }

                @Override
                public void onNext(BaseResponse baseMtResponse) {
                    view.dismissWaitingDialog();
                    if (baseMtResponse.succeed()) {
                        // cancelGroupCall must run before release, because releaseRoom clears
                        // CallingFragment.waitingAccounts through clearRoomCache and the
                        // cancellation list would then be empty.
                        cancelGroupCall();
                        // The cause contains "onNotifyEnd", so releaseRoom reports this exit to
                        // the host app as passive.
                        release("onNotifyEnd========http endMeeting");
                        EventBus.getDefault().post(new MtCreateEvent());
                    } else {
                        releaseFlag = false;
                        view.showToast(baseMtResponse.msg);
                    }
                }
            });
        } else {
            release("endMeeting,mRoomData.conf is null");
        }
    }

    @Override
    public void release(String reason) {
        releaseRoom(true, reason);
    }

    public void switchRole(final boolean toAudience) {
        Logger.d("switchRole===" + toAudience);
        // Runs once. Moving to audience lowers the webinar hand first. The loading screen starts
        // now, and one second later the room is released while that screen is kept and the server
        // keeps running.
        if (!switchingRole) {
            switchingRole = true;
            roomParam.setNickname(myAccount.getNickname());
            if (toAudience) {
                MeetingApi.raiseWebinarHand(roomData.room.id, 0, new YsCallback<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                    }
                });
            }
            roomParam.setHideLoading(true);
            WebinarSwitchRoleLoadingActivity.Companion.start(view.getActivity(), toAudience, roomParam);
            EzmSDK.getEzmHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    releaseRoom(true, "switchRole[" + toAudience + "]", false, true);
                }
            }, 1000);
        }
    }

    void releaseRoom(boolean notifyBroken, String cause) {
        // Defaults: stop the server and finish every screen.
        releaseRoom(notifyBroken, cause, true);
    }

    void releaseRoom(boolean notifyBroken, String cause, boolean stopServer) {
        releaseRoom(notifyBroken, cause, stopServer, false);
    }

    /**
     * Runs once; later calls only log. Order: stop callbacks, lower the own hand, release the
     * views, report the exit, unbind services, stop timers, close the client and the chat thread,
     * finish the screen, clear shared state, notify the host app, and optionally stop the server.
     */
    void releaseRoom(boolean notifyBroken, String cause, boolean stopServer, boolean keepRoomActivity) {
        if (released) {
            Logger.d("[release]===cause[" + cause + "]===isReleased===return");
            return;
        }
        released = true;
        Logger.d("[release]===cause[" + cause + "]");
        // A cause containing "onNotifyEnd" counts as ended by the conference, for example
        // "onNotifyEnd========http endMeeting" from endCall, and is passed to onExitRoom.
        boolean passive = cause != null && cause.contains("onNotifyEnd");
        EzmSDK.getEzmHandler().removeCallbacks(pipCheckRunnable);
        if (roomClient != null) {
            roomClient.setBadPerformanceCallback(null);
            // A pending unmute hand is lowered before the client closes, so it does not stay
            // raised for the host.
            if (!isAudience() && myAccount != null && myAccount.getHus() == Models.HandUpStatus.HUS_LiftTheBan) {
                roomClient.handUp(Models.HandUpStatus.HUS_None);
            }
        }
        AudioRouterController.INSTANCE.stopListening();
        floatWindowController.release();
        roomEventListener.onDestroy();
        speechListener.release();
        meetingView.release();
        YsBaseActivity.TOP_ACTIVITY = null;
        // Keeping the room activity skips finishing the other screens, such as the role-switch
        // loading screen.
        if (!keepRoomActivity) {
            AirActivity.finishAll();
        }
        cancelHideTimer();
        try {
            // Recording exceptions are uploaded before the exit call; an exception from either is
            // logged and release goes on.
            uploadRecordExceptions();
            MeetingApi.exitRoom(roomData.room.no, new YsCallback<BaseResponse>() {
                @Override
                public void onNext(BaseResponse baseMtResponse) {
                    Logger.d("roomExit===" + baseMtResponse.code);
                }
            });
        } catch (Exception exception) {
            Logger.d("roomExit===error:" + exception.getMessage());
        }
        waitingPresenter.leaveRoom();
        if (sharePicController != null) {
            sharePicController.reset();
        }
        unbindChatService();
        unbindFloatingService();
        stopCallTimer();
        if (elapsedTimer != null) {
            elapsedTimer.dispose();
            elapsedTimer = null;
        }
        // The client closes after the timers and services stop; an exception here does not stop
        // the remaining cleanup.
        try {
            if (roomClient != null) {
                roomClient.close(notifyBroken);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        if (roomEventPresenter != null) {
            roomEventPresenter.chatDispatcher.stop();
        }
        if (view != null) {
            // A normal release closes the whole task. A kept activity only finishes this view,
            // with no transition animation.
            if (!keepRoomActivity) {
                view.getActivity().finishAndRemoveTask();
            } else {
                view.finish();
                if (keepRoomActivity) {
                    view.getActivity().overridePendingTransition(0, 0);
                }
            }
        }
        clearRoomCache(true);
        RoomLiveData.accessor.reset();
        VcsEventLogger.clearIds();
        EzmSDK.setEzmLifecycleCallback(null);
        // The host app is told only for a real exit, not for a role switch.
        if (!keepRoomActivity) {
            EzmSDK.getEzmListener().onExitRoom(roomData.getConf(), passive, releaseFlag);
        }
        // The server stops only when asked and when the helper is set to auto-release.
        if (stopServer && EzmHelper.getInstance().isAutoRelease()) {
            EzmHelper.getInstance().stopServer();
        }
    }

    public void clearRoomCache(boolean all) {
        // all also clears chat and webinar state; each call shown passes true. The stream pick
        // records and every shared member collection are always emptied.
        if (all) {
            chatMessages.clear();
            WebinarState.Companion.reset();
        }
        pickedStreams.clear();
        streamLevels.clear();
        getAccountSorter().clear();
        accountList.clear();
        handUpAccounts.clear();
        accountMap.clear();
        deviceStates.clear();
        roomStates.clear();
        AccountBrief.Companion.clear();
        CallingFragment.waitingAccounts.clear();
        if (roomEventPresenter != null) {
            roomEventPresenter.openVideoCount.set(0);
        }
        RoomLiveData.accessor.getBadgeCount().setValue(0);
    }

    private void cancelGroupCall() {
        List<Register.WaitingAccount> accounts = new ArrayList<>();
        Map<String, String> cancelMap = new HashMap<>();
        // The cancel list holds every call target, plus each account still Waiting in the calling
        // list that is not already a target.
        if (callTargets != null && callTargets.size() > 0) {
            for (MtCallTarget target : callTargets) {
                cancelMap.put(target.getAccountId(), "1");
                accounts.add(Register.WaitingAccount.newBuilder()
                        .setId(target.getAccountId())
                        .setNickname(target.getNickname())
                        .setExtendInfo(RoomPresenterUtil.buildEnglishNicknameJson(target.getNicknameEn()))
                        .setPortrait(target.getPortrait())
                        .setRoomNo(roomData.room.no)
                        .setCallId(target.getCallId() == null ? "" : target.getCallId())
                        .setStatus(Register.InviteStatus.Canceled)
                        .build()
                );
            }
        }
        if (CallingFragment.waitingAccounts.size() > 0) {
            for (Map.Entry<String, Register.WaitingAccount> entry : CallingFragment.waitingAccounts.entrySet()) {
                Register.WaitingAccount account = entry.getValue();
                if (account.getStatus() == Register.InviteStatus.Waiting && cancelMap.get(account.getId()) == null) {
                    Logger.d("cancelGroupCall===mCallingAccounts===" + account.getNickname());
                    accounts.add(account);
                }
            }
        }
        if (accounts.size() > 0) {
            VcsServer.getInstance().callCancelAccounts(roomData.room.no, accounts);
            StringBuilder builder = new StringBuilder();
            for (Register.WaitingAccount account : accounts) {
                builder.append(account.getId()).append(",");
            }
            // The ids are joined with commas and the last one dropped, so accounts a and b give
            // "a,b".
            String ids = builder.substring(0, builder.length() - 1);
            new CallStatusReporter.Builder()
                    .setCallerAccountId(EzmHelper.getInstance().getAccountId())
                    .setRoomNo(getRoomNo())
                    .setCalledAccountId(ids)
                    .setStep(CallStatusReporter.CallStep.Creator_Cancel.getStep())
                    .build()
                    .sendCallStatus();
        }
    }

    @Override
    public void updateSoundButton() {
        // The audio-mode button shows only while audio is connected.
        if (!audioActive) {
            view.hideAudioModeButton();
        } else {
            view.showAudioModeButton();
        }
    }

    @Override
    public void askSwitchToSpeaker() {
        if (audioActive) {
            AudioRouterController router = AudioRouterController.INSTANCE;
            // The dialog appears only on the earpiece, with a speaker available, and when no such
            // dialog is already open.
            if (router.getCurrentDevice() == AudioRouterManager.AudioOutputDeviceType.EARPIECE && router.isSpeakerAvailable() && switchSpeakerDialog == null) {
                switchSpeakerDialog = new CommonDialog.CommonDialogBuilder(view.getActivity())
                        .setTitle(R.string.ys_switch_speaker_ask)
                        .setMessage(R.string.ys_switch_speaker_ask_msg)
                        .setNegativeButton(R.string.ezm_cancel, null)
                        .setPositiveButton(R.string.ezm_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AudioRouterController.INSTANCE.switchTo(AudioRouterManager.AudioOutputDeviceType.SPEAKER);
                            }
                        })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                switchSpeakerDialog = null;
                            }
                        })
                        .create();
                switchSpeakerDialog.show();
                Logger.d("onReachMaxVolume===SwitchSpeakerDialog[提示：是否切换为扬声器？]");
            }
        }
    }

    @Override
    public void resumeVideo() {
        autoOpenVideo();
    }

    @Override
    public void onResume() {
        // Beauty, mirroring and room state are restored on resume, and a running PiP is brought
        // back to the room.
        beautyController.setFaceBeauty();
        beautyController.setCanBeauty(true);
        beautyController.updateBeautySwitch();
        mirrorFlag = AppSettings.isMirrorDisplay();
        backToRoom();
        RoomPresenterUtil.refreshUnreadFlag();
        updateSoundButton();
    }

    void autoCloseVideo() {
        // Only a camera that was on is closed, and the flag is set so autoOpenVideo knows to
        // reopen it.
        if (myAccount != null && myAccount.getVideoState() == Models.DeviceState.DS_Active) {
            Logger.d("[autoCloseVideo]===");
            autoClosedVideo = true;
            setVideoState(Models.DeviceState.DS_Closed);
        }
    }

    void autoOpenVideo() {
        // With multi-stream sharing it reopens at once. Without it, it waits until no share is
        // active, because toggleVideo would refuse the camera during a share.
        if (RoomController.getInstance().getRoomStrategy().enableMultiStreamSharing()) {
            if (autoClosedVideo && myAccount.getVideoState() != Models.DeviceState.DS_Active) {
                Logger.d("[autoOpenVideo]===");
                toggleVideo();
                autoClosedVideo = false;
            }
        } else if (autoClosedVideo && !isSharing() && myAccount.getVideoState() != Models.DeviceState.DS_Active) {
            Logger.d("[autoOpenVideo]===");
            toggleVideo();
            autoClosedVideo = false;
        }
    }

    @Override
    public boolean isDestroyed() {
        // A missing, destroyed or finishing activity all count as destroyed.
        return view.getActivity() == null || view.getActivity().isDestroyed() || view.getActivity().isFinishing();
    }

    @Override
    public void cancelHideTimer() {
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
    }

    @Override
    public void checkDeferredTimeout() {
        // Restarts the hide timer only if a timeout was deferred, and clears the flag first.
        if (deferredTimeout) {
            deferredTimeout = false;
            restartHideTimer();
        }
    }

    @Override
    public void setForceLowStream(boolean forceLowStream) {
        this.forceLowStream = forceLowStream;
    }

    @Override
    public void addAccount(Models.Account account) {
        // The own stream is skipped. The member on the main screen gets the high stream through
        // updateAccount. Every other member is picked if not yet picked; a sharer gets the share
        // track, and the rest get the sub stream.
        if (account.getStreamId() == myAccount.getStreamId()) {
            return;
        }
        if (meetingView.getCurrentAccount() != null && account.getStreamId() == meetingView.getCurrentAccount().getStreamId()) {
            updateAccount(account);
            return;
        }
        boolean contains = pickedStreams.contains(account.getStreamId());
        if (!contains) {
            roomClient.pickMember(account.getStreamId(), true);
            pickedStreams.add(account.getStreamId());
        }
        if (TextUtils.equals(sharerId, account.getId())) {
            if (account.getStreamId() == sharingStreamId) {
                Logger.d("[setLowStream]===取共享流===nickname:" + account.getNickname() + " streamId:"
                        + account.getStreamId() + " mask:" + sharingMask + " pickListSize:" + pickedStreams.size());
                roomClient.setStreamTrack(sharingStreamId, sharingMask);
            }
            return;
        }
        if (contains) {
            Logger.d("[setLowStream]===取小流[已取]===nickname:" + account.getNickname() + " streamId:"
                    + account.getStreamId() + " name:" + account.getName() + " pickListSize:" + pickedStreams.size());
            // SparseIntArray.get returns 0 for a stream with no entry, so an unknown stream is
            // switched to the sub stream.
            if (streamLevels.get(account.getStreamId()) != 2) {
                roomClient.pickStreamSub(account.getId());
                streamLevels.put(account.getStreamId(), 2);
            }
        } else {
            Logger.d("[setLowStream]===取小流[未取]===nickname:" + account.getNickname() + " streamId:"
                    + account.getStreamId() + " name:" + account.getName() + " pickListSize:" + pickedStreams.size());
            roomClient.pickStreamSub(account.getId());
            streamLevels.put(account.getStreamId(), 2);
        }
    }

    @Override
    public void removeAccount(Models.Account account) {
        // Same picking as addAccount, except the main-screen member is not upgraded to the high
        // stream.
        if (account.getStreamId() == myAccount.getStreamId()) {
            return;
        }
        boolean contains = pickedStreams.contains(account.getStreamId());
        if (!contains) {
            roomClient.pickMember(account.getStreamId(), true);
            pickedStreams.add(account.getStreamId());
        }
        if (TextUtils.equals(sharerId, account.getId())) {
            if (account.getStreamId() == sharingStreamId) {
                Logger.d("[setLowStreamForce]===取共享流===nickname:" + account.getNickname() + " streamId:"
                        + account.getStreamId() + " pickListSize:" + pickedStreams.size());
                roomClient.setStreamTrack(sharingStreamId, sharingMask);
            }
            return;
        }
        if (contains) {
            Logger.d("[setLowStreamForce]===取小流[已取]===nickname:" + account.getNickname()
                    + " streamId:" + account.getStreamId() + " name:" + account.getName() + " pickListSize:" + pickedStreams.size());
            if (streamLevels.get(account.getStreamId()) != 2) {
                roomClient.pickStreamSub(account.getId());
                streamLevels.put(account.getStreamId(), 2);
            }
        } else {
            Logger.d("[setLowStreamForce]===取小流===[未取]nickname:" + account.getNickname()
                    + " streamId:" + account.getStreamId() + " name:" + account.getName() + " pickListSize:" + pickedStreams.size());
            roomClient.pickStreamSub(account.getId());
            streamLevels.put(account.getStreamId(), 2);
        }
    }

    @Override
    public void updateAccount(Models.Account account) {
        // Forces the member's stream: the share track for the sharer, and otherwise the sub stream
        // if forceLowStream is set. Without it, PC terminals use a track request and others the
        // main stream, recorded as level 1.
        if (account.getStreamId() == myAccount.getStreamId()) {
            return;
        }
        if (!pickedStreams.contains(account.getStreamId())) {
            roomClient.pickMember(account.getStreamId(), true);
            pickedStreams.add(account.getStreamId());
        }
        if (TextUtils.equals(sharerId, account.getId())) {
            if (account.getStreamId() == sharingStreamId) {
                Logger.d("[setHighStream]===取共享流===nickname:" + account.getNickname() + " streamId:"
                        + account.getStreamId() + " pickListSize:" + pickedStreams.size());
                roomClient.setStreamTrack(sharingStreamId, sharingMask);
            }
            return;
        }
        if (forceLowStream) {
            Logger.d("[setHighStream]===取小流==mForceLowStream==nickname:" + account.getNickname()
                    + " streamId:" + account.getStreamId() + " pickListSize:" + pickedStreams.size());
            roomClient.pickStreamSub(account.getId());
            streamLevels.put(account.getStreamId(), 2);
        } else {
            Logger.d("[setHighStream]===取大流===nickname:" + account.getNickname() + " streamId:"
                    + account.getStreamId() + " pickListSize:" + pickedStreams.size());
            if (account.getTerminalType() == Models.TerminalType.Terminal_PC) {
                roomClient.setStreamTrack(account.getStreamId(), 2);
            } else {
                roomClient.pickStreamMain(account.getId());
            }
            streamLevels.put(account.getStreamId(), 1);
        }
    }

    @Override
    public void updateLayout() {
        // Only the main-screen member keeps being received: the client's picker is reset to that
        // stream and both records are rebuilt around it.
        if (meetingView.getCurrentAccount() != null) {
            int streamId = meetingView.getCurrentAccount().getStreamId();
            Logger.d("[disableReceiveStreamAll]不接收所有人视频流====mScreenAccount==="
                    + streamId + " nickname:" + meetingView.getCurrentAccount().getNickname());
            roomClient.cleanPicker(streamId);
            pickedStreams.clear();
            pickedStreams.add(streamId);
            streamLevels.clear();
            streamLevels.put(streamId, 1);
        }
    }

    @Override
    public void disableReceiveStream(int streamId) {
        // The sharing stream is never dropped. A picked stream is unpicked and its level
        // forgotten; a stream that was not picked changes nothing.
        boolean contains = pickedStreams.contains(streamId);
        int current = sharingStreamId;
        if (streamId != current && contains) {
            roomClient.pickMember(streamId, false);
            pickedStreams.remove(streamId);
            streamLevels.delete(streamId);
            Logger.d("[disableReceiveStream]不接收视频流==="
                    + AccountBrief.Companion.getNickname(streamId) + "===streamId:" + streamId + " pickListSize:" + pickedStreams.size());
        } else if (streamId == current) {
            Logger.d("[disableReceiveStream]取消操作==[此id为共享者id]==="
                    + AccountBrief.Companion.getNickname(streamId));
        } else if (contains) {
            Logger.d("[disableReceiveStream]取消操作==[已在pick列表]==="
                    + AccountBrief.Companion.getNickname(streamId));
        }
    }

    public void enableReceiveStream(int streamId) {
        Logger.d("[enableReceiveStream]接收视频流===" + streamId);
        // Picks the stream without setting a level, so the next addAccount or updateAccount
        // chooses one.
        roomClient.pickMember(streamId, true);
        pickedStreams.add(streamId);
    }

    @Override
    public List<Models.Account> getAccountList() {
        return accountList;
    }

    @Override
    public int getSharingStreamId() {
        return sharingStreamId;
    }

    @Override
    public int getSharingMask() {
        return sharingMask;
    }

    public Models.Account getScreenAccount() {
        return meetingView.getCurrentAccount();
    }

    @Override
    public Models.Account getSelfAccount() {
        return myAccount;
    }

    @Override
    public void shareWhiteboard() {
        // Needs the meeting server. whiteboardShared is set before the share request goes out.
        if (!VcsServer.getInstance().isConnectMeetingServer()) {
            view.showToast(R.string.ezm_login_failed_mqtt_unavailable);
            return;
        }
        whiteboardShared = true;
        VcsEventLogger.logWhiteboardOn();
        roomClient.startToShare(Models.SharingType.ST_WhiteBoard, null);
    }

    @Override
    public void handleUri(Uri uri) {
        // The picture is read, checked, cached, compressed and uploaded on an io thread, and the
        // result comes back on the main thread. A ShareException carries its own message to the
        // toast.
        view.showWaitingDialog(view.getActivity().getResources().getString(R.string.ys_mt_room_share_uploading), false);
        Observable.create(new ObservableOnSubscribe<MtAddFileResponse>() {
            @Override
            public void subscribe(ObservableEmitter<MtAddFileResponse> emitter) throws RoomPresenterUtil.ShareException, IOException {
                Uri uriCompat = SystemUtils2.getCompatUri(uri);
                Bitmap bitmap = SystemUtils2.readBitmapFromUri(view.getActivity().getContentResolver(), uriCompat);
                // Integer division: 1000x300 gives 3 and passes, while 1300x300 gives 4 and is
                // rejected. The check passes any ratio below 4 to 1.
                if (bitmap.getWidth() / bitmap.getHeight() > 3 || bitmap.getHeight() / bitmap.getWidth() > 3) {
                    throw new RoomPresenterUtil.ShareException(view.getActivity().getString(R.string.ys_mt_room_share_file_wrong_ratio));
                }

                String capturePath = view.getActivity().getExternalCacheDir().getAbsolutePath() + File.separator + "SharePic.jpg";
                SystemUtils2.saveBitmapToFile(new File(capturePath), bitmap);
                String temp = "/Share-" + System.currentTimeMillis() + ".jpg";
                File file = new ImageCompressor(EzmSDK.getContext()).compress(new File(capturePath), temp);
                InputStream inputStream = new FileInputStream(file);
                byte[] bytes = new byte[(int) file.length()];
                try {
                    inputStream.read(bytes);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Logger.d("照片read失败:" + e1.getMessage());
                } finally {
                    inputStream.close();
                }
                // The upload expires one day (86400 seconds) after now.
                long expireTime = System.currentTimeMillis() / 1000L + 86400L;
                Logger.d("开始上传图片===");
                // The file is first registered by name, digest and size. A finished response with
                // file info needs no upload; otherwise the file is uploaded, and a failed upload
                // emits null.
                MtAddFileResponse response = MeetingApi.addFileChunk(file.getName(), HashUtils.digest(bytes), (int) file.length(), expireTime);
                if (response.finished && response.fileinfo != null) {
                    Logger.d("getAddFileToken===finished===true");
                    emitter.onNext(response);
                } else if (MeetingApi.uploadFileByResponse(response, file)) {
                    Logger.d("getAddFileToken===uploadFile===true");
                    emitter.onNext(response);
                } else {
                    Logger.d("getAddFileToken===null");
                    emitter.onNext(null);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new YsCallback<MtAddFileResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        view.dismissWaitingDialog();
                        if (e instanceof RoomPresenterUtil.ShareException) {
                            view.showToast(e.getMessage());
                        } else {
                            view.showToast(R.string.ys_mt_room_share_upload_failed);
                        }
                        VcsEventLogger.logPictureShareError(e.getMessage());
                        Logger.d("照片上传失败:" + e.getMessage());
                    }

                    @Override
                    public void onNext(MtAddFileResponse appAddFileResponse) {
                        view.dismissWaitingDialog();
                        String relativeSharePicUrl = null;
                        // A null response or an empty url and key shows the upload error. With
                        // fileModel 2 the key is also sent as a relative url, and buildImageUrl
                        // prefers it.
                        String url = appAddFileResponse == null ? null : appAddFileResponse.fileinfo.url;
                        if (appAddFileResponse != null && appAddFileResponse.fileModel == 2) {
                            relativeSharePicUrl = appAddFileResponse.fileinfo.key;
                        }
                        Logger.d("共享照片url===" + url);
                        Logger.d("共享照片relativeSharePicUrl===" + relativeSharePicUrl);
                        if (TextUtils.isEmpty(url) && TextUtils.isEmpty(relativeSharePicUrl)) {
                            view.showToast(R.string.ys_mt_room_share_upload_failed);
                        } else {
                            whiteboardShared = true;
                            VcsEventLogger.logPictureShareOn(buildImageUrl(relativeSharePicUrl, url));
                            roomClient.startToShare(Models.SharingType.ST_Picture, url, relativeSharePicUrl);
                        }
                    }
                });
    }

    @Override
    public boolean isCameraOn() {
        // Returns false when nothing is shared. A member who neither hosts nor shares gets true
        // and no dialog. Otherwise a confirm dialog to stop the share opens, with the hide timer
        // paused until it is dismissed.
        if (sharingType == Models.SharingType.ST_None) {
            return false;
        }
        if (!isHostOrUnionHost() && !TextUtils.equals(sharerId, myAccount.getId())) {
            VcsEventLogger.logDesktopShareBusy();
            return true;
        }
        String title;
        if (TextUtils.equals(sharerId, myAccount.getId())) {
            title = view.getActivity().getResources().getString(R.string.ys_mt_room_share_end_title);
        } else if (sharerName != null) {
            title = String.format(
                    view.getActivity().getResources().getString(R.string.ys_mt_room_share_end_title_host_format),
                    sharerName);
        } else {
            title = view.getActivity().getResources().getString(R.string.ys_mt_room_share_end_title_host);
        }
        final String titleCopy = title;
        shareDialog = new CommonDialog.CommonDialogBuilder(view.getActivity())
                .setTitle(title)
                .setPositiveButton(R.string.ezm_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (sharingType) {
                            case ST_Desktop:
                            case ST_Desktop_Picture:
                                VcsEventLogger.logDesktopShareOff();
                                break;
                            case ST_WhiteBoard:
                                VcsEventLogger.logWhiteboardOff();
                                break;
                            case ST_Picture:
                                VcsEventLogger.logPictureShareOff();
                                break;
                            default:
                                break;
                        }
                        Logger.d(Logger.trace(titleCopy + "====确定"));
                        stopShare();
                    }
                })
                .setNegativeButton(R.string.ezm_cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        shareDialog = null;
                        restartHideTimer();
                    }
                })
                .show();
        cancelHideTimer();
        return true;
    }

    @Override
    public void setReceiveVideo(boolean enable) {
        // A repeat value does nothing. Turning it off receives only the main-screen member.
        // Turning it on re-picks every selected stream plus the main one.
        if (gridMode == enable) {
            return;
        }
        if (enable) {
            meetingView.onBadPerformance();
        }
        gridMode = enable;
        if (!enable) {
            updateLayout();
            if (meetingView.getCurrentAccount() != null) {
                roomClient.pickMember(meetingView.getCurrentAccount().getStreamId(), true);
            }
        } else {
            Set<Integer> streams = meetingView.getSelectedIds();
            if (meetingView.getCurrentAccount() != null) {
                streams.add(meetingView.getCurrentAccount().getStreamId());
            }
            for (Integer streamId : streams) {
                enableReceiveStream(streamId.intValue());
            }
        }
    }

    @Override
    public boolean isVideoOn() {
        return gridMode;
    }

    @Override
    public void startPreview() {
        meetingView.startPreview();
    }

    @Override
    public void onPause() {
        meetingView.stopPreview();
    }

    private void openWhiteboard(String picUrl) {
        String host = null;
        int port;
        try {
            // wb_host must be "name:port", for example "name:9000" gives host "name" and port
            // 9000. Without a colon nothing opens; a non-numeric port still opens with port 0.
            if (!roomData.wb_host.contains(":")) {
                return;
            }
            String[] parts = roomData.wb_host.split(":");
            host = parts[0];
            port = Integer.parseInt(parts[1]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            port = 0;
        }
        if (host == null) {
            return;
        }
        // The board or photo opens in landscape with the bars and camera preview stopped. A null
        // picUrl means a whiteboard, and edit rights go to everyone but audience.
        view.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        view.hideControlBars();
        meetingView.stopPreview();
        if (picUrl == null) {
            view.startShareBoard(host, port, roomData.room.no, myAccount.getId(), !isAudience());
        } else {
            view.startSharePhoto(host, port, roomData.room.no, myAccount.getId(), !isAudience(), picUrl);
        }
    }

    void onShareConflict(final String message) {
        // One second later the own screen recording stops through the api, with a conflict toast.
        EzmSDK.getEzmHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.d(message);
                view.showToast(R.string.ys_mt_room_share_conflict_toast);
                roomClient.getApi().stopScreenRecording();
            }
        }, 1000L);
    }

    private void initScreenRecorder() {
        VideoParam param = AppSettings.getVideoParam();
        // Screen recording is set to 1280x720 with the saved share bitrate and frame rate. The
        // callback decides when to send, stop or give up.
        roomClient.initScreenRecorder(true, param.getBitrateShare(), param.getFpsShare(), 1280, 720);
        roomClient.setRecordNotification(EzmSDK.getEzmListener().requestLogo(),
                view.getActivity().getResources().getString(R.string.ys_mt_room_share_title),
                view.getActivity().getResources().getString(R.string.ys_mt_room_share_desc),
                view.getActivity().getResources().getString(R.string.ys_mt_room_share_button));
        roomClient.setScreenRecordListener(new VcsApi.ScreenRecordListener() {
            @Override
            public void SRecorderInfo(int event, String info) {
                Logger.d("录屏回调==event:" + event + " info:" + info);
                switch (event) {
                    case 144: {
                        int current = sharingStreamId;
                        // On event 144, if another member's share is shown while this recorder is
                        // busy, the own recording is stopped as a conflict. Otherwise the camera
                        // stream is sent per the multi-stream setting, and with no share showing
                        // yet the home screen opens 500 ms later.
                        if (current != 0 && current != myAccount.getStreamId() && roomClient.isBusyRecording()) {
                            onShareConflict("录屏回调===共享冲突，停止自己的录屏");
                            break;
                        }
                        Logger.d("录屏成功，开始共享");
                        Logger.d("enableSendVideoStream==="
                                + RoomController.getInstance().getRoomStrategy().enableMultiStreamSharing());
                        roomClient.enableSendVideoStream(RoomController.getInstance().getRoomStrategy()
                                .enableMultiStreamSharing());
                        if (sharingStreamId == 0) {
                            EzmSDK.getEzmHandler().postDelayed(homeRunnable, 500L);
                        }
                        break;
                    }
                    case 145: {
                        Logger.d("停止录屏");
                        // Event 145 cleans up only if a share was showing; event 146 stops the
                        // share only if it was the own one.
                        if (sharingStreamId > 0) {
                            onShareStopped();
                        }
                        break;
                    }
                    case 146: {
                        Logger.d("开启录屏失败:" + info);
                        if (sharingStreamId == myAccount.getStreamId()) {
                            stopShare();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    protected void removeHomeRunnable() {
        EzmSDK.getEzmHandler().removeCallbacks(homeRunnable);
    }

    public void stopRecording() {
        // Stops the recorder, restores the camera stream, returns from PiP and then stops the
        // share.
        Logger.d("stopRecording===停止录屏");
        roomClient.stopScreenRecording();
        roomClient.enableSendVideoStream(true);
        backToRoom();
        stopShare();
    }

    private void bindFloatingService() {
        if (floatingIntent == null) {
            floatingIntent = new Intent(view.getActivity(), FloatingButtonService.class);
        }
        // The intent is built once and reused for binding and unbinding.
        view.getActivity().bindService(floatingIntent, floatingConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindFloatingService() {
        try {
            if (floatingIntent != null) {
                view.getActivity().unbindService(floatingConnection);
            }
        } catch (Exception e) {
            // the service may not be bound
        }
    }

    void setShareControlsLocked(boolean locked) {
        view.setShareButtonState(locked, locked);
    }

    void stopShare() {
        // startFlag is set only when a share was active before the stop request goes out.
        if (sharingType != Models.SharingType.ST_None) {
            startFlag = true;
        }
        roomClient.stopToShare();
        onShareStopped();
    }

    private void onShareStopped() {
        // Unbinds the floating button, closes an open stop-share dialog and unlocks the share
        // button.
        unbindFloatingService();
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
        view.setShareButtonState(true, false);
    }

    @Override
    public void startPip() {
        // The main-screen member is bound into the PiP window, marked as share when it is the
        // share stream. The cached frame is drawn at once and again 300 ms later, then the task
        // moves to the back.
        getPipHelper().start();
        if (meetingView.getCurrentAccount() != null) {
            getPipHelper().bindAccount(meetingView.getCurrentAccount(), sharingStreamId == meetingView.getCurrentAccount().getStreamId(), floatWindowController.isShowing());
        }
        restoreFrameCache(0);
        restoreFrameCache(300);
        view.getActivity().moveTaskToBack(true);
    }

    private void restoreFrameCache(int delay) {
        EzmSDK.getEzmHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.d("frameCache====" + frameCache.available());
                // Draws the last cached frame only if the cache has one, setting mode, orientation
                // and format before drawing.
                if (frameCache.available()) {
                    getPipHelper().getTextureView().setPicMode(frameCache.getPicMode());
                    getPipHelper().updateOrientation(frameCache.getWidth(), frameCache.getHeight(), frameCache.getLabel());
                    getPipHelper().getTextureView().setFrameFormat(frameCache.getWidth(), frameCache.getHeight(), frameCache.getFormat());
                    getPipHelper().getTextureView().drawFrame(frameCache.getOst(), frameCache.getTnd(), frameCache.getTrd(),
                            frameCache.getFormat(), frameCache.getLabel());
                }
            }
        }, delay);
    }

    @Override
    public boolean isSharing() {
        return sharingType != Models.SharingType.ST_None;
    }

    public boolean isSelfSharing() {
        // True only when something is shared and the shown share stream is the own one.
        return sharingType != Models.SharingType.ST_None && sharingStreamId == myAccount.getStreamId();
    }

    public boolean isSelfSharingBoard() {
        // True when the own account shares a whiteboard or picture.
        return TextUtils.equals(sharerId, myAccount.getId())
                && (sharingType == Models.SharingType.ST_WhiteBoard
                || sharingType == Models.SharingType.ST_Picture);
    }

    @Override
    public String getSharerId() {
        return sharerId;
    }

    @Override
    public boolean isAudioModeEnabled() {
        return audioModeEnabled;
    }

    @Override
    public void fetchGuestLink(final Callback<String> callback) {
        // The guest link (r=0) is fetched once per presenter and then served from the cache; an
        // empty answer is shown as a network error and not cached for reuse.
        if (TextUtils.isEmpty(urlCache0)) {
            MeetingApi.setWebinarInvitationLink(String.format("&uid=%s&rmid=%s&r=0", myAccount.getId(), roomData.room.id),
                    new YsCallback<BaseResponse<String>>() {
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            LoginErrorToaster.showLoginError(e);
                        }

                        @Override
                        public void onNext(BaseResponse<String> response) {
                            if (response.succeed()) {
                                urlCache0 = response.data;
                                if (!TextUtils.isEmpty(urlCache0)) {
                                    callback.onResult(urlCache0);
                                } else {
                                    view.showToast(R.string.ezm_login_failed_network_error);
                                }
                            } else {
                                view.showToast(response.msg);
                            }
                        }
                    });
        } else {
            callback.onResult(urlCache0);
        }
    }

    @Override
    public void fetchAudienceLink(final Callback<String> callback) {
        // Same caching for the audience link; r=6 is the role number isAudience checks.
        if (TextUtils.isEmpty(urlCache6)) {
            MeetingApi.setWebinarInvitationLink(String.format("&uid=%s&rmid=%s&r=6", myAccount.getId(), roomData.room.id),
                    new YsCallback<BaseResponse<String>>() {
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            LoginErrorToaster.showLoginError(e);
                        }

                        @Override
                        public void onNext(BaseResponse<String> response) {
                            if (response.succeed()) {
                                urlCache6 = response.data;
                                if (!TextUtils.isEmpty(urlCache6)) {
                                    callback.onResult(urlCache6);
                                } else {
                                    view.showToast(R.string.ezm_login_failed_network_error);
                                }
                            } else {
                                view.showToast(response.msg);
                            }
                        }
                    });
        } else {
            callback.onResult(urlCache6);
        }
    }

    @Override
    public SparseArray<Integer> getSpeakerMap() {
        return speakerMap;
    }

    @Override
    public AudioRouterManager.AudioOutputDeviceType getAudioOutputDevice() {
        return AudioRouterController.INSTANCE.getCurrentDevice();
    }

    @Override
    public void setAudioOutputDevice(AudioRouterManager.AudioOutputDeviceType type) {
        AudioRouterController.INSTANCE.switchTo(type);
    }

    protected void applyWebinarScreenShot() {
        // Applies only to non-host webinar members; FLAG_SECURE blocks screenshots and recording
        // of the window. The forbid cases secure the window for just the named side.
        if (room != null && isWebinar() && !isHostOrUnionHost()) {
            switch (room.getWebinarScreenShot()) {
                case WS_Active:
                    view.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    break;
                case WS_Disabled:
                    view.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    break;
                case WS_Forbid_Audience:
                    if (isAudience()) {
                        view.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    } else {
                        view.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    }
                    break;
                case WS_Forbid_Guest:
                    if (!isAudience()) {
                        view.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    } else {
                        view.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    protected boolean canScreenShot() {
        // Outside webinars the room data decides. Non-host webinar members follow the room
        // setting, and any other value, such as WS_Disabled, means no. A webinar host may always
        // take screenshots once room state exists.
        if (!isWebinar()) {
            return roomData.hasScreenShotPer(room);
        }
        if (room != null && !isHostOrUnionHost()) {
            switch (room.getWebinarScreenShot()) {
                case WS_Active:
                    return true;
                case WS_Forbid_Audience:
                    return !isAudience();
                case WS_Forbid_Guest:
                    return isAudience();
                default:
                    return false;
            }
        }
        return room != null;
    }

    @Override
    public void switchAudioMode() {
        AudioRouterController router = AudioRouterController.INSTANCE;
        // No device map does nothing and a single device shows a failure toast. A Bluetooth
        // headset opens the route popup, or asks for permission. Otherwise speaker and earpiece
        // swap.
        if (router.getAvailableDevices() == null) {
            return;
        }
        if (router.getAvailableDevices().size() == 1) {
            view.showToast(R.string.ys_mt_room_toast_switch_fail);
            return;
        }
        boolean hasBluetooth = false;
        for (Map.Entry<AudioRouterManager.AudioOutputDeviceType, AudioDeviceInfo> entry : router.getAvailableDevices().entrySet()) {
            if (entry.getKey() == AudioRouterManager.AudioOutputDeviceType.BLUETOOTH_HEADSET) {
                hasBluetooth = true;
                break;
            }
        }
        if (hasBluetooth) {
            if (hasBluetoothPermission()) {
                view.showAudioRoutePopup();
                return;
            }
            view.requestBluetoothPermission();
            return;
        }
        if (AudioRouterController.INSTANCE.getCurrentDevice() == AudioRouterManager.AudioOutputDeviceType.SPEAKER) {
            setAudioOutputDevice(AudioRouterManager.AudioOutputDeviceType.EARPIECE);
            return;
        }
        setAudioOutputDevice(AudioRouterManager.AudioOutputDeviceType.SPEAKER);
    }

    private boolean hasBluetoothPermission() {
        // Evaluated as "before Android S, or (OS permission and app grant)", so older versions
        // never need the Bluetooth grant.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || ContextCompat.checkSelfPermission(view.getActivity(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
                && PermissionRequester.Companion.hasPermission(EzmPermissionItem.BluetoothConnect);
    }

    @Override
    public boolean isScreenSharing() {
        return sharingType == Models.SharingType.ST_Desktop
                || sharingType == Models.SharingType.ST_Desktop_Picture;
    }

    private void dismissPip() {
        // Stops PiP only if it started, and returns the meeting view to full screen.
        if (getPipHelper().isStarted()) {
            getPipHelper().stop();
            meetingView.enterFullScreen();
        }
    }

    public void setSharingAudioPriority(boolean priority) {
        // The priority changes only while a desktop share stream is known.
        int streamId = sharingStreamId;
        if (streamId != 0) {
            roomClient.setAudioPriority(priority, streamId);
        }
    }

    public void backToRoom() {
        try {
            // A running PiP is left by sending a pending intent for the room activity. On Android
            // Q the activity is also brought to the front explicitly, then the PiP check is
            // re-armed. Any failure is ignored.
            if (getPipHelper().isStarted()) {
                Intent intent = new Intent(view.getActivity(), RoomActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent.getActivity(view.getActivity(), 0, intent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT).send();
                dismissPip();
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                    SystemUtils2.bringActivityToFront(view.getActivity(), RoomActivity.class.getName());
                }
                checkPip();
            }
        } catch (Exception e) {
            // the room activity could not be brought back
        }
    }

    public void addRecordException(MtRecordException exception) {
        // Recording exceptions are kept only while the room is in an MCU recording mode.
        if (room != null && room.getMcuMode() != Models.McuMode.McuMode_None) {
            recordExceptions.add(exception);
            Logger.d("addRecordException===添加录制异常===" + exception.toString());
        }
    }

    public void uploadRecordExceptions() {
        // Each exception is prepared and the list sent as JSON. The list is cleared only on
        // success, so a failed upload keeps the entries.
        if (recordExceptions.size() > 0) {
            for (MtRecordException exception : recordExceptions) {
                exception.prepare();
            }
            Logger.d("uploadRecordExceptionList===上报录制异常===" + recordExceptions.size());
            MeetingApi.uploadMcuExceptions(roomData.room.id, roomData.getConf().id, roomData.getConf().log_id,
                    JsonUtils.toJson(recordExceptions), new YsCallback<BaseResponse>() {
                        @Override
                        public void onNext(BaseResponse response) {
                            if (response.succeed()) {
                                Logger.d("uploadRecordExceptionList===上报录制异常成功===clear");
                                recordExceptions.clear();
                            } else {
                                Logger.d("uploadRecordExceptionList===上报录制异常失败==="
                                        + response.code + ":" + response.msg);
                            }
                        }
                    });
        }
    }

    protected void onSpeechText(Models.RoomSpeechText text) {
        // Recognized text goes to the bridge and to the speech view.
        BridgeEventHandler.Companion.postSpeechText(text);
        speechListener.onRecognizedText(text);
    }

    protected void onSpeechSummary(Models.RoomSpeechSummary summary) {
        BridgeEventHandler.Companion.postRoomSummary(summary);
    }

    protected void onSpeechError(RoomServer.RoomSpeechErrorNotify notify) {
        speechListener.onNotifySpeechError(notify);
    }

    protected void onIdentityVerify(RoomServer.IdentityVerifyRequiredNotify notify) {
        // The verify tip shows only in full mode.
        if (MeetingFeature.isFullMode()) {
            view.showVerifyTip(notify.getOperatorAccountNickname());
        }
    }

    protected void onDetectionBan(final RoomServer.CmdRoomDetectionBanNotify notify) {
        Logger.d(String.format("onNotifyDetectionBan==={getLimitDevType:%s,limit_stream_source_dev_type:%s,getLimitVideoShareDevType:%s,getAccountIsInBan:%s,getRoomIsInBan:%s}",
                notify.getLimitDevType(), notify.getLimitStreamSourceDevType(), notify.getLimitVideoShareDevType(),
                notify.getAccountIsInBan(), notify.getRoomIsInBan()));
        // Runs on the SDK handler. In full mode the ban fields in roomData are updated, so
        // isVideoShareAllowed and later checks see them. The video-share limit is set when its
        // device-type string contains "2".
        EzmSDK.getEzmHandler().post(new Runnable() {
            @Override
            public void run() {
                if (MeetingFeature.isFullMode()) {
                    boolean accountIsInBan = notify.getAccountIsInBan();
                    boolean roomIsInBan = notify.getRoomIsInBan();
                    roomData.account_is_in_ban = accountIsInBan;
                    roomData.room_is_in_ban = roomIsInBan;
                    roomData.limit_stream_source_dev_type = notify.getLimitStreamSourceDevType();
                    roomData.is_limit_video_share = !TextUtils.isEmpty(notify.getLimitVideoShareDevType())
                            && notify.getLimitVideoShareDevType().contains("2");
                    view.updateRoomData(roomData);
                    // A lifted ban unlocks the controls; a new ban locks them and stops own
                    // recording. Then the members' video states follow.
                    if (!accountIsInBan) {
                        onBanLifted();
                        applyDetectionBan(notify, false);
                    } else {
                        onBanned();
                        applyDetectionBan(notify, true);
                    }
                }
            }
        });
    }

    private void applyDetectionBan(RoomServer.CmdRoomDetectionBanNotify notify, boolean banned) {
        // Hand-up and member entries are replaced under their locks; put on an existing key does
        // not change the map's structure during iteration. A null result from applyBanState leaves
        // the entry unchanged.
        synchronized (handUpAccounts) {
            for (Map.Entry<Integer, Models.Account> entry : handUpAccounts.entrySet()) {
                int streamId = entry.getKey().intValue();
                Models.Account account = applyBanState(entry.getValue(), null, notify);
                if (account != null) {
                    handUpAccounts.put(streamId, account);
                }
            }
        }
        synchronized (accountMap) {
            for (Map.Entry<String, Models.Account> entry : accountMap.entrySet()) {
                String key = entry.getKey();
                Models.Account account = applyBanState(entry.getValue(), null, notify);
                if (account != null) {
                    accountMap.put(key, account);
                }
            }
        }
        // On a ban only members whose terminal type is restricted are refreshed; when lifted,
        // everyone is. A share in the own room state is then replayed.
        if (banned) {
            synchronized (accountList) {
                for (Models.Account account : accountList) {
                    if (!TextUtils.isEmpty(notify.getLimitStreamSourceDevType())
                            && notify.getLimitStreamSourceDevType().contains("" + account.getTerminalType().getNumber())) {
                        roomEventPresenter.onAccountUpdate(account, true);
                    }
                }
            }
        } else {
            synchronized (accountList) {
                for (Models.Account account : accountList) {
                    roomEventPresenter.onAccountUpdate(account, true);
                }
            }
        }
        if (!roomStates.isEmpty() && roomStates.get(EzmHelper.getInstance().getAccountId()) != null
                && roomStates.get(EzmHelper.getInstance().getAccountId()).getSharingType() != Models.SharingType.ST_None) {
            roomEventPresenter.onRoomUpdate(roomStates.get(EzmHelper.getInstance().getAccountId()), true);
        }
    }

    private Models.Account applyBanState(Models.Account account, Models.Account updated,
            RoomServer.CmdRoomDetectionBanNotify notify) {
        // Returns null when nothing changes; the updated argument is always given as null here. A
        // banned account closes video for restricted terminals. With both bans off, a member's
        // stored video state is put back.
        if (roomData.account_is_in_ban) {
            if (!TextUtils.isEmpty(notify.getLimitStreamSourceDevType())
                    && notify.getLimitStreamSourceDevType().contains("" + account.getTerminalType().getNumber())) {
                updated = account.toBuilder().setVideoState(Models.DeviceState.DS_Closed).build();
            }
        } else if (!roomData.room_is_in_ban && deviceStates.containsKey(account.getId()) && deviceStates.get(account.getId()) != null) {
            updated = account.toBuilder().setVideoState(deviceStates.get(account.getId())).build();
        }
        return updated;
    }

    public void onBanLifted() {
        // A false on the bus tells listeners the ban is lifted.
        view.hideSafeControl();
        EventBus.getDefault().post(false);
    }

    public void onBanned() {
        view.showSafeControl();
        // An active screen recording is stopped as soon as the ban applies.
        if (roomClient.isBusyRecording()) {
            stopRecording();
        }
        EventBus.getDefault().post(true);
    }

    @Override
    public void applyFraudUnban(String roomId, YsCallback<BaseResponse<Integer>> callback) {
        MeetingApi.applyFraudUnban(roomId, callback);
    }

    @Override
    public void checkPip() {
        // Active only while the mutex flag is set. Once the activity has been idle for five
        // seconds it enters PiP; until then it checks again every five seconds, and the earlier
        // post is removed so only one check is pending.
        if (getVceEnableVideoMutex()) {
            EzmSDK.getEzmHandler().removeCallbacks(pipCheckRunnable);
            ActivityTracker tracker = ActivityTracker.INSTANCE;
            if (tracker.isTimeout(tracker.getLastActiveTime(), 5000L)) {
                PipLauncher.INSTANCE.enterPip(this);
            } else {
                EzmSDK.getEzmHandler().postDelayed(pipCheckRunnable, 5000L);
            }
        }
    }

    @Override
    public void onDestroy() {
        // A still-running elapsed timer means releaseRoom never ran, so this counts as an abnormal
        // exit: the room is released and the saved record stays for the next start to upload. A
        // normal exit clears the record.
        if (elapsedTimer != null) {
            release("onDestroy[异常退出]===setSavedRoomInfo:" + roomData.room.no);
        } else {
            Logger.d("onDestroy[正常退出]===setSavedRoomInfo(null)");
            AppSettings.setSavedRoomInfo(null);
        }
        Logger.d("=========================================================onDestroy");
        beautyController.release();
        unbindFloatingService();
        unbindChatService();
        dismissPip();
    }

    @Override
    public ActivityResultLauncher<Intent> getPermissionLauncher() {
        return view.getInviterLauncher();
    }

    @Override
    public void closeRoom() {
    }

    @Override
    public void handleWaitingUpdate(MtOnWaitingUpdate event) {
    }

    @Override
    public void hideControls() {
    }

    @Override
    public void onStop() {
    }
}
