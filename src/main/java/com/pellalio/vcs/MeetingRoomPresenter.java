package com.pellalio.vcs;

import com.faceunity.core.model.facebeauty.FaceBeauty;
import com.ys7.ezm.entity.CreateRoomParams;
import com.ys7.ezm.ui.base.YsBasePresenter;

/**
 * Contract between the meeting room screen and its presenter, on top of YsBasePresenter.
 */
public interface MeetingRoomPresenter extends YsBasePresenter {
    int getVideoQuality();

    int refreshView();

    FaceBeauty getFaceBeauty();

    /**
     * The mic state is an int code here and in setMicState, but a boolean in createRoom.
     */
    void enterRoom(String name,int micState);

    void setMicState(int state);

    void setCameraState(int state);

    void setLayout(int layout);

    void leaveRoom();

    void setBeautyLevel(int progress);

    String getRoomName();

    int getRoomType();

    int getMaxMembers();

    int getMeetingMode();

    void createRoom(String name,boolean micState, boolean cameraState, boolean openWaitingRoom, CreateRoomParams inviteType);

    int getStatus();

    int getUserCount();

    int getPageSize();
}
