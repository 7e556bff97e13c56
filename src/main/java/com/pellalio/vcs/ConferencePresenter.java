/*
 * Declares what a conference-room presenter offers its view, on top of YsBasePresenter: room and
 * member queries, audio and video toggles, sharing, lifecycle hooks and one handler per incoming
 * room event type. Several members come in matching pairs on one type: meeting view, audio output
 * device, view model and the video-mutex flag. Results of requests such as fetchGuestLink,
 * fetchAudienceLink and applyFraudUnban come back through callbacks rather than return values. The
 * interface itself holds no state and fixes no call order.
 */
package com.pellalio.vcs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseArray;
import android.view.KeyEvent;

import androidx.activity.result.ActivityResultLauncher;

import com.pellalio.vcs.util.audioRouter.AudioRouterManager;
import com.ys7.ezm.entity.FrameCache;
import com.ys7.ezm.entity.RoomParam;
import com.ys7.ezm.event.ActiveOutputDeviceChangeEvent;
import com.ys7.ezm.event.ExitOutputDeviceChangeEvent;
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
import com.ys7.ezm.event.MtUpdateHandUpWaitingEvent;
import com.ys7.ezm.event.MtWaitingRoomSendChatEvent;
import com.ys7.ezm.event.RoomMuteEvent;
import com.ys7.ezm.http.YsCallback;
import com.ys7.ezm.http.response.BaseResponse;
import com.ys7.ezm.http.response.MtEnterRoomResponseData;
import com.ys7.ezm.http.response.bean.MtGetMemberBean;
import com.ys7.ezm.ui.base.YsBasePresenter;
import com.ys7.ezm.ui.contract.Callback;
import com.ys7.ezm.ui.presenter.PipHelper;
import com.ys7.ezm.ui.presenter.SharePicController;
import com.ys7.ezm.ui.viewmodel.CertStatusViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Contract for the room presenter, covering room state, members, audio and video, the call
 * lifecycle and incoming room events.
 */
public interface ConferencePresenter
        extends
        YsBasePresenter {
    AccountSorter getAccountSorter ();
    void toggleMicrophone ();
    boolean isWebinar ();
    /**
     * Two declarations share this line: isCallingOut answers with a boolean, and getCallTargets
     * returns a List of MtCallTarget, written fully qualified because that type is not imported.
     */
    boolean isCallingOut (); List<com.ys7.ezm.entity.MtCallTarget> getCallTargets ();
    boolean isCameraOn ();
    void stopCallTimer ();
    void checkPip ();
    void closeRoom ();
    /**
     * Read side of the output route; setAudioOutputDevice takes the same
     * AudioRouterManager.AudioOutputDeviceType.
     */
    AudioRouterManager.AudioOutputDeviceType getAudioOutputDevice ();
    void hideControls ();
    void openSummary ();
    void showMonitor ();
    void updateWatermark ();
    /**
     * The room view's layout changed: the cloud recording gets the new MCU layout.
     */
    void onRoomUpdated ();
    void stopSummary ();
    /**
     * addAccount, updateAccount, removeAccount and isAccountInRoom each take a single
     * Models.Account, the element type of this list.
     */
    List<Models.Account> getAccountList ();
    /**
     * Paired with setMeetingView, which takes the same MeetingView type.
     */
    MeetingView getMeetingView ();
    RoomClient getRoomClient ();
    boolean isHostOrUnionHost ();
    VideoCallView getVideoCallView ();
    void onVolumeKeyDown ();
    void sharePicture ();
    void openBeautySettings ();
    FloatWindowController getFloatWindowController ();
    void openTranscript ();
    /**
     * Reported as a double, so the rate need not be a whole number.
     */
    double getRecvSharingFps ();
    boolean isVideoOn ();
    void cancelHideTimer ();
    void resumeVideo ();
    /**
     * Returned as a Set, so a stream id appears at most once.
     */
    Set<Integer> getPickedStreams ();
    void switchAudioMode ();
    void onResume ();
    void addAccount (Models.Account eMAccount);
    /**
     * Stream ids are plain ints here, as in getSharingStreamId and the Set from getPickedStreams.
     */
    void disableReceiveStream (int streamId);
    /**
     * showWaitingMembers, showMembers and showCallingMembers each take a Context from the caller,
     * while getContext returns the presenter's own.
     */
    void showWaitingMembers (Context context);
    void onKeyEvent (KeyEvent keyEvent);
    /**
     * The audio state is passed as a Models.DeviceState value, not a boolean.
     */
    void setAudioState (Models.DeviceState deviceState);
    void onInviteStatus (Register.InviteStatus inviteStatus);
    void setMeetingView (MeetingView meetingView);
    void sendChatMessage (ChatMessage chatMessage);
    /**
     * Takes a CallLifecycle; getRoomCallback returns a different type, RoomEventListener.
     */
    void setViewCallback (CallLifecycle callLifecycle);
    void setAudioOutputDevice (AudioRouterManager.AudioOutputDeviceType audioOutputDeviceType);
    /**
     * Each handle method below takes exactly one event object of its own type.
     */
    void handleActiveOutputDeviceChange (ActiveOutputDeviceChangeEvent activeOutputDeviceChangeEvent);
    void handleExitOutputDeviceChange (ExitOutputDeviceChangeEvent exitOutputDeviceChangeEvent);
    void handleAudioMode (MtAudioModeEvent mtAudioModeEvent);
    void handleBridgeRequest (MtBridgeRequestEvent mtBridgeRequestEvent);
    void handleChangeHost (MtChangeHostEvent mtChangeHostEvent);
    void handleChangeNickname (MtChangeNicknameEvent mtChangeNicknameEvent);
    void handleChatSets (MtChatSetsEvent mtChatSetsEvent);
    void handleCreate (MtCreateEvent mtCreateEvent);
    void handleExitRoom (MtExitRoomEvent mtExitRoomEvent);
    void handleHandDown (MtHandDownEvent mtHandDownEvent);
    void handleHandupHostCtrl (MtHandupHostCtrlEvent mtHandupHostCtrlEvent);
    void handleHandupRefuse (MtHandupRefuseEvent mtHandupRefuseEvent);
    void handleHostRoomChat (MtHostRoomChatEvent mtHostRoomChatEvent);
    void handleHostRoomCtrl (MtHostRoomCtrlEvent mtHostRoomCtrlEvent);
    void handleLanAction (MtLanActionEvent mtLanActionEvent);
    void handleMessageRead (MtMessageReadEvent mtMessageReadEvent);
    void handleWaitingBroadcast (MtOnWaitingBroadcast mtOnWaitingBroadcast);
    void handleWaitingUpdate (MtOnWaitingUpdate mtOnWaitingUpdate);
    void handleRecycleHost (MtRecycleHostEvent mtRecycleHostEvent);
    void handleSetUnionHost (MtSetUnionHostEvent mtSetUnionHostEvent);
    void handleSwitchMemberToast (MtSwitchMemberToastEvent mtSwitchMemberToastEvent);
    void handleSwitchStimulation (MtSwitchStimulationEvent mtSwitchStimulationEvent);
    void handleSwitchWaterMark (MtSwitchWaterMarkEvent mtSwitchWaterMarkEvent);
    void handleToTest (MtToTestEvent mtToTestEvent);
    void handleToggleAudio (MtToggleAudioEvent mtToggleAudioEvent);
    void handleToggleSelfAudio (MtToggleSelfAudioEvent mtToggleSelfAudioEvent);
    void handleToggleVideo (MtToggleVideoEvent mtToggleVideoEvent);
    void handleUpdateHandUpWaiting (MtUpdateHandUpWaitingEvent mtUpdateHandUpWaitingEvent);
    void handleWaitingRoomSendChat (MtWaitingRoomSendChatEvent mtWaitingRoomSendChatEvent);
    void handleRoomMute (RoomMuteEvent roomMuteEvent);
    /**
     * Takes both the enter-room response and the RoomParam; getEnterRoomData returns the same
     * MtEnterRoomResponseData type.
     */
    void enterRoom (MtEnterRoomResponseData mtEnterRoomResponseData, RoomParam roomParam);
    /**
     * Paired with getViewModel on the same CertStatusViewModel type.
     */
    void setViewModel (CertStatusViewModel certStatusViewModel);
    void toggleVideo ();
    /**
     * The result arrives through the callback as a BaseResponse wrapping an Integer, not as a
     * return value.
     */
    void applyFraudUnban (String string, YsCallback<BaseResponse<Integer>> ysCallback);
    /**
     * The parameter is a concrete ArrayList of MtGetMemberBean, so a plain List does not fit
     * without copying.
     */
    void updateMembers (ArrayList<MtGetMemberBean> arrayList);
    void setForceLowStream (boolean forceLowStream);
    boolean isScreenSharing ();
    void onLeave ();
    boolean isAccountInRoom (Models.Account eMAccount);
    void setMemberCount (int n);
    void showMembers (Context context);
    void handleUri (Uri uri);
    /**
     * Declared void, so no member comes back from this call; it takes only the room id as a
     * String.
     */
    void getCurMember (String roomId);
    void setReceiveVideo (boolean bl);
    int getSharingStreamId ();
    void removeAccount (Models.Account eMAccount);
    void showCallingMembers (Context context);
    /**
     * Takes an explicit on or off flag, whereas askSwitchToSpeaker takes no argument.
     */
    void setSpeakerEnabled (boolean bl);
    void onPause ();
    void updateAccount (Models.Account eMAccount);
    SpeechViewListener getSpeechListener ();
    FrameCache getFrameCache ();
    void switchCamera ();
    /**
     * Results of an Intent started through this launcher arrive at the callback it was registered
     * with, not at the caller.
     */
    ActivityResultLauncher<Intent> getPermissionLauncher ();
    String getRoomNo ();
    MtEnterRoomResponseData getEnterRoomData ();
    String getSharerId ();
    /**
     * The sharer is identified by a String id here, while the shared stream is an int from
     * getSharingStreamId.
     */
    int getSharingMask ();
    void reconnectAudio ();
    void updateSoundButton ();
    void checkDeferredTimeout ();
    Models.Account getSelfAccount ();
    void updateLayout ();
    void askSwitchToSpeaker ();
    SharePicController getSharePicController ();
    void onEnterBackground ();
    boolean isSharing ();
    void restartHideTimer ();
    void onDestroy ();
    void onStop ();
    Context getContext ();
    void startPip ();
    boolean isDestroyed ();
    boolean isAudience ();
    boolean isWaitingRoomOpen ();
    void openSettings ();
    void shareWhiteboard ();
    CertStatusViewModel getViewModel ();
    void shareScreen ();
    void showMeetingInfo ();
    /**
     * Keys are int, as SparseArray requires.
     */
    SparseArray<Integer> getSpeakerMap ();
    void disconnectAudio ();
    RoomEventListener getRoomCallback ();
    /**
     * Ends the 1:1 call with the given reason, e.g. "Hang Up".
     */
    void release (String reason);
    /**
     * Read and write sides of one boolean flag, paired with setVceEnableVideoMutex.
     */
    boolean getVceEnableVideoMutex ();
    void setVceEnableVideoMutex (boolean enable);
    void vceEnterBackground ();
    /**
     * Both link requests deliver the link as a String through Callback<String> and return nothing.
     */
    void fetchGuestLink (Callback<String> callback);
    void fetchAudienceLink (Callback<String> callback);
    Models.Room getRoom ();
    void startPreview ();
    void endCall ();
    PipHelper getPipHelper ();
    boolean isAudioModeEnabled ();
    void stopNotificationService ();
    /**
     * Takes no arguments and returns nothing.
     */
    void observeRoomMembers ();
}
