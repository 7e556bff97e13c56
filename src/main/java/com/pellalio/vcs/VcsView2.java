package com.pellalio.vcs;

import com.ys7.ezm.ui.base.YsBaseView;

/**
 * View contract of the join-meeting form driven by a MediaSharePresenter: meeting id, nickname,
 * audio and video switches and the join action.
 */
public interface VcsView2 extends YsBaseView<MediaSharePresenter> {
    boolean isVideoOn();

    void setArrowVisible(boolean visible);

    void showJoinInfo(String nickName, String phone, String roomNo, boolean videoOn,
            boolean audioOn);

    void setMeetingId(String roomNo);

    String getNickname();

    void setVideoOn(boolean on);

    boolean isAudioOn();

    void setAudioOn(boolean on);

    void performJoin();
}
