/*
 * Declares what the meeting-creation page can ask of its presenter. It can get and set the blur,
 * color and red intensities and the filter name and intensity, and read default values for blur,
 * color and red. It can choose and read the beauty type, reach the FaceBeauty object, clear
 * intensities, and create the room from a name, audio, video and music flags and CreateRoomParams.
 */
package com.pellalio.vcs;

import com.faceunity.core.model.facebeauty.FaceBeauty;
import com.ys7.ezm.entity.CreateRoomParams;
import com.ys7.ezm.ui.base.YsBasePresenter;

/**
 * Contract between the immediate-meeting page and its presenter: creating the meeting and the
 * beauty settings, on top of YsBasePresenter.
 */
public interface MeetingRoomPresenter extends YsBasePresenter {
    int getBlurIntensity();

    int getColorIntensity();

    FaceBeauty getFaceBeauty();

    void setFilter(String filterName,int filterIntensity);

    void setBeautySelected(int beautyType);

    void setColorIntensity(int intensity);

    void setBlurIntensity(int intensity);

    void clearBeautyIntensities();

    void setRedIntensity(int progress);

    String getFilterName();

    int getRedIntensity();

    int getDefaultColorIntensity();

    int getBeautySelected();

    void createRoom(String name,boolean isAudio, boolean isVideo, boolean isMusic, CreateRoomParams params);

    int getDefaultRedIntensity();

    int getDefaultBlurIntensity();

    int getFilterIntensity();
}
