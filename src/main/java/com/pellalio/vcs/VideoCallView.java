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

/**
 * View-side contract driven by ConferencePresenter, covering the call timer, audio routing,
 * camera, prompts and dialogs. The presenter issues commands through it, and what each one draws
 * is left to the implementing screen.
 */
public interface VideoCallView extends YsBaseView<ConferencePresenter> {

    View getVideoContainer();

    void startTimer();

    void stopTimer();

    void resetTimer();

    boolean isSpeakerOn();

    TextView getTimeView();

    void setSpeakerOn(boolean on);

    void showLoading();

    void hideLoading();

    void selectAudioOutput(AudioRouterManager.AudioOutputDeviceType type);

    /**
     * Holds one device per output type, since the map is keyed by type. A second device of the
     * same type replaces the first.
     */
    void updateAudioDevices(HashMap<AudioRouterManager.AudioOutputDeviceType, AudioDeviceInfo> devices);

    void showTip();

    void hideTransmitPage();

    void showErrorDialog(String title, int config, String msg);

    void showCallInfo(String title, int confId, String caller, String callee, boolean isSender);

    void showCallInvite(String title, int confId, String inviter, String roomId, boolean allowMic, String token);

    void showMemberInfo(String name, boolean audio, int lastTime, String users);

    void postDelayed2(Runnable runnable, long delayMillis);

    void finishActivity();

    void updateRoomData(MtEnterRoomResponseData data);

    void showHangUpButton();

    void showAnswerButton();

    void hideAnswerButton();

    void showRinging();

    void hideRinging();

    void showConnecting();

    void showReconnecting();

    void hideReconnecting();

    void hideRecording2();

    void hideRecording();

    void showSwitchBar();

    void hideSwitchBar();

    void showPermissionTip();

    void hidePermissionTip();

    void requestCameraPermission();

    boolean isCameraEnabled();

    void switchCamera();

    void setCameraPreview(boolean preview);

    void setPreviewColor2(int intRatio);

    void setVideoSize(int width, int height);

    void setSoundEnabled(boolean enabled);

    void setMicEnabled(boolean enabled);

    void setIndicatorVisible(boolean visible);

    void showNetworkError2();

    void hideNetworkError();

    void showAudioDialog();

    void hideCameraOff();

    void requestMicrophonePermission();

    void hideMicMuted();

    void setAudioLevel(int level);

    void showNetworkBar();

    void hideNetworkBar();

    void setCoverAlpha(int alpha);

    void showBlurCover();

    void hideBlurCover();

    void showBottomBar();

    void hideBottomBar();

    void hideBottomBar2();

    void showMuteState();

    void hideMuteState();

    void showSpeakerState();

    void showVideoView();

    void showFlashState();

    void hideFlashState();

    void showFlipButton();

    void hideFlipButton();

    void showRetryButton();

    void setNickname(String nickname);

    void setAvatarUrl(String url);

    void setDuration(int duration);

    void setBackgroundRes(int status);

    boolean isAnswering();

    void setCameraPreview2(int num);

    void setCallState(int state);

    void highlightAudioOutput(AudioRouterManager.AudioOutputDeviceType type);

    void setPopupDismissListener(PopupWindow.OnDismissListener listener);

    /**
     * Redeclared from YsBaseView with Activity as the return type.
     */
    @Override
    Activity getActivity();

    void hidePopup();

    void setRoomId(String roomId);

    void setBottomBarState(int state);

    String getCallId();

    int getCallDuration();

    void setFrontCamera(boolean isFront);

    void setControlsEnabled(boolean enabled, boolean init);

    void setPreviewColor(int color);

    void resetViews();

    void hideTransmitPage2();

    void dismissPopup();

    boolean isPreviewReady();

    Context getViewContext();

    /**
     * AndroidX result launchers must be registered before their owner reaches STARTED, so the
     * implementation has to create this early rather than on demand.
     */
    ActivityResultLauncher<Intent> getPermissionLauncher();

}
