/*
 * Declares the screen side of a video call, which a ConferencePresenter drives through YsBaseView.
 * It covers showing and hiding indicators, popups, toasts and control bars; setting button and
 * level states; asking for camera, microphone and Bluetooth permissions; and reporting audio
 * output devices. It also gives the caller an Activity, a configuration Context, a delayed-run
 * hook, the watermark TextView, the bottom View and an activity result launcher.
 */
package com.pellalio.vcs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;

import com.pellalio.vcs.util.audioRouter.AudioRouterManager;
import com.ys7.ezm.http.response.MtEnterRoomResponseData;
import com.ys7.ezm.ui.base.YsBaseView;

import java.util.HashMap;

public interface VideoCallView extends YsBaseView<ConferencePresenter> {

    View getBottomView();

    void showAudioRoutePopup();

    void showTransmitPage();

    void showExternalEnterToast();

    boolean isTopBarHidden();

    TextView getWatermarkView();

    void setCameraButtonState(boolean visible);

    void showControlBars();

    void hidePointFromManage();

    void showAudioModeChooseToast(AudioRouterManager.AudioOutputDeviceType type);

    /**
     * Devices are keyed by output type in a HashMap, so at most one AudioDeviceInfo is passed per
     * type.
     */
    void updateAudioDevices(HashMap<AudioRouterManager.AudioOutputDeviceType, AudioDeviceInfo> devices);

    void hideInfoPoint();

    void hideTransmitPage();

    void showCurrentName(String name, int status, String summary);

    void startShareBoard(String resourceId, int shareType, String resourceName, String shareLogo, boolean isAllShare);

    /**
     * Takes the same arguments as startShareBoard, plus a shareLogoId.
     */
    void startSharePhoto(String resourceId, int shareType, String resourceName, String shareLogo, boolean isAllShare, String shareLogoId);

    void showMemberInfo(String name, boolean audio, int lastTime, String users);

    /**
     * Lets the caller schedule a Runnable delayMillis milliseconds later through the view.
     */
    void postDelayed(Runnable runnable, long delayMillis);

    void hidePointFromMcu();

    void updateRoomData(MtEnterRoomResponseData data);

    void showAudioModeButton();

    void showPointFromMcu();

    void showHostLeaveDialog();

    void hideControlBars();

    void hideAudienceEmptyView();

    void setMicButtonDisabled();

    void showInfoRemindPopup();

    void updateSoundButton();

    void hideManagePoint();

    void showMemberLeaveDialog();

    void switchToGridMode();

    void showFloatStatusSummary();

    void dismissHandupWindow();

    void showPointFromManage();

    void requestCameraPermission();

    boolean isRemindPopupShowing();

    void hideFloatStatusTransmit();

    void setMicButtonState(boolean open);

    void setPreviewColor2(int intRatio);

    /**
     * Takes both the online count and the waiting count, so one call supplies both numbers to the
     * popup.
     */
    void showHandupPopup(int onlineCount, int waitingCount);

    void setSoundEnabled(boolean enabled);

    void setWindowAudioState(boolean visible);

    void setIndicatorVisible(boolean visible);

    void showMqttError();

    void switchToSpeakerMode();

    void requestAudioPermissionAndOpen();

    void stopShareBoardPhoto();

    void requestMicrophonePermission();

    void showManagePoint();

    void setHostManageCount(int count);

    void onReachMaxVolume();

    void hideMqttError();

    void setMicStateLevel(int level);

    void dismissVolumeRegainPopup();

    void showTopAndBottomViews();

    void showWeakNetworkToast();

    void dismissAudioRoutePopup();

    void hideWeakNetworkToast();

    void toggleControlBars();

    void hideSafeControl();

    void showMoreTipPopup();

    void showVolumeRegainPopup();

    void showFloatStatusTransmit();

    void showAudienceEmptyView();

    void requestBluetoothPermission();

    void hideFloatStatusSummary();

    void refreshAudioRoutePopup();

    void setElapsedTime(String time);

    void showVerifyTip(String url);

    void setCallingNumber(int memberCount);

    void showReportHint(int alarmType);

    boolean checkInBan();

    void setLeaveText(int resId);

    void setKpsLevel(int level);

    void highlightAudioOutput(AudioRouterManager.AudioOutputDeviceType type);

    /**
     * The dismiss listener lets the caller react when the popup closes.
     */
    void showMcuRemindPopup(PopupWindow.OnDismissListener listener);

    /**
     * Redeclared from YsBaseView with an Activity return type.
     */
    @Override
    Activity getActivity();

    void showInfoPoint();

    void setRoomId(String roomId);

    void setManageCount(int count);

    String getElapsedTime();

    int getMicStateLevel();

    void setScreenMemberFloatVisible(boolean visible);

    /**
     * Two flags: whether sharing is allowed, and whether the share button is hidden.
     */
    void setShareButtonState(boolean canShare, boolean hide);

    void setWindowAudioLevel(int level);

    void hideAudioModeButton();

    void updateStatusFloatSummary();

    void showSafeControl();

    /**
     * Query methods such as this one let the caller branch on the current view state before
     * issuing further commands.
     */
    boolean isShareBoardShowing();

    Context getConfigContext();

    /**
     * Returns a launcher for Intents, so an activity can be started and its result delivered to
     * the callback registered when the launcher was created.
     */
    ActivityResultLauncher<Intent> getInviterLauncher();

}
