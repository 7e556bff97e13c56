/*
 * Links app foreground and background changes and activity resumes to the meeting presenter. The
 * presenter is held only weakly, so each callback first checks that it still exists. Video is
 * reopened on return to the foreground. It is closed in the background only when overlay drawing
 * is allowed, and the meeting screen is brought back when an unrelated activity resumes.
 */
package com.ys7.ezm.ui.presenter;

import com.pellalio.vcs.Logger;
import com.pellalio.vcs.OverlayPermissionHelper;
import com.ys7.ezm.application.EzmLifecycleCallback;
import com.ys7.ezm.ui.AirActivity;

import java.lang.ref.WeakReference;

/**
 * 会议页面与 Activity 应用栈的生命周期联动
 */
public class RoomLifecycleCallback implements EzmLifecycleCallback {
    /**
     * Weak so this callback does not keep a finished presenter alive.
     */
    private WeakReference<MeetingRoomPresenter> presenterRef;

    public RoomLifecycleCallback(MeetingRoomPresenter presenter) {
        this.presenterRef = new WeakReference<>(presenter);
    }

    @Override
    public void onBackground(boolean background) {
        Logger.debug("onBackground===" + background);
        MeetingRoomPresenter presenter = presenterRef.get();
        // A missing room client means no meeting is connected, so video is left alone.
        if (presenter == null || presenter.roomClient == null) {
            return;
        }
        if (!background) {
            presenter.autoOpenVideo();
        } else if (OverlayPermissionHelper.getInstance().canDrawOverlays(presenter.view.getActivity())) {
            presenter.autoCloseVideo();
        }
    }

    @Override
    public boolean isCalling() {
        MeetingRoomPresenter presenter = presenterRef.get();
        // Reports false once the presenter has been collected.
        return presenter != null && presenter.isCallingOut();
    }

    @Override
    public void onActivityResumed(String name) {
        MeetingRoomPresenter presenter = presenterRef.get();
        if (presenter == null) {
            return;
        }
        // Names are matched exactly against simple activity names. Any other activity resuming
        // during a live meeting brings the meeting screen back to the front.
        if (!presenter.isDestroyed()
                && !"WebinarSwitchRoleLoadingActivity".equals(name)
                && !"ImmediateActivity".equals(name)
                && !"RoomActivity".equals(name)
                && !"AlbumProxyActivity".equals(name)
                && !"MtSetsActivity".equals(name)
                && !"AssistActivity".equals(name)) {
            Logger.debug("roomPresenter====moveTaskToFront");
            AirActivity.start(presenter.view.getActivity());
        }
    }
}
