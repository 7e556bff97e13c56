/*
 * Contract a meeting screen implements so a presenter can drive it. It covers layout and
 * configuration changes, member list and account updates, video frame delivery, audio level
 * display, preview and playback control, and animators for showing or hiding controls. All but two
 * methods are abstract; the two default ones do nothing, so implementations may leave them out.
 */
package com.pellalio.vcs;

import android.animation.ObjectAnimator;
import android.content.res.Configuration;

import com.ys7.ezm.ui.widget.EzmTextureView;

import java.util.List;
import java.util.Set;

public interface MeetingView {

    void onLayoutChanged(Configuration newConfig, int width, int height, boolean isPortrait);

    void setEventListener(SpeechViewListener listener);

    void setAudioController(ConferencePresenter presenter);

    void showCorpSecurityTip(String corpName);

    void setMemberAudioLevel(int streamId, int level);

    boolean isRecording();

    Models.Account getCurrentAccount();

    Set<Integer> getSelectedIds();

    /**
     * Takes a single percentage. The two-argument overload below is a separate method and does
     * nothing by default.
     */
    void setVolume(int percent);

    /** Level meter of one stream; views without per-stream meters ignore it. */
    default void setVolume(int streamId, int level) {}

    /** The sharing stream answered not-modified: keep its last picture shown in picture mode. */
    default void setPicMode(int clientId) {}

    void selectPage(int page);

    void startPreview();

    void stopPreview();

    void updateSelection(List<Integer> ids);

    void release();

    void setRenderCallback(EzmTextureView.LoadingListener listener);

    void showControls();

    void updateRoom(Models.Room room, int type);

    void setMode(int mode);

    void onConfigurationChanged(Configuration newConfig);

    void removeShareView();

    void resetState();

    /**
     * Receives one frame as a single buffer, with its size, rotation and color format, plus the
     * client id it belongs to.
     */
    void onFrame(byte[] data, int width, int height, int rotation, int colorFormat, int clientId, int mask, int label, int stamp);

    void showSecurityTip();

    void setPosition(int pos1, int pos2);

    /**
     * Receives a frame split across three byte arrays, plus a picMode flag that onFrame lacks.
     */
    void onYuvFrame(byte[] ost, byte[] tnd, byte[] trd, int width, int height, int format, int clientId, int mask, int label, int stamp, boolean picMode);

    void addMember(Models.Account account);

    ObjectAnimator createSlideAnimator(int direction, boolean show);

    void stopPlayback();

    void setHandRaised(Models.Account account);

    String getMcuLayout();

    String getMcuStreamTracks();

    boolean isFeatureEnabled(int feature);

    void setMuted(Models.Account account);

    EzmTextureView getRenderView();

    ObjectAnimator createFadeAnimator(int direction, boolean show);

    void updateAccount(Models.Account account, boolean isCurrent, boolean isHost);

    void removeMember(Models.Account account);

    void clearState();

    void refresh();

    void enterFullScreen();

    /**
     * Carries a camera frame with a mirror flag, timestamp, angle and camera id, separate from
     * onFrame and onYuvFrame.
     */
    void onVideoData(boolean isMirror, byte[] yuv, int width, int height, long stamp, int format, int angle, int cameraId);

    void onNetworkChanged();

    boolean isAccountOnline(Models.Account account);

    void updateMembers(List<Models.Account> accounts);

    void onBadPerformance();
}
