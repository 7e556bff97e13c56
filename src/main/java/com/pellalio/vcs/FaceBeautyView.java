/*
 * View contract driven by a MeetingRoomPresenter, which pushes face-beauty settings for display
 * and later tells the page to close.
 */
package com.pellalio.vcs;

import com.faceunity.core.model.facebeauty.FaceBeauty;
import com.ys7.ezm.ui.base.YsBaseView;

/**
 * “立即开会”页面（ImmediateActivity）对 CreateMeetingPresenter 的视图接口：显示美颜参数，会议创建后（closePage）关闭页面。
 */
public interface FaceBeautyView extends YsBaseView<MeetingRoomPresenter> {

    void showFaceBeauty(FaceBeauty faceBeauty);

    void closePage();
}
