/*
 * Passes the floating button's close tap on to MeetingRoomPresenter.stopRecording. It holds the
 * presenter only weakly, so the service's binder does not keep it reachable; once the presenter is
 * collected, taps do nothing.
 */
package com.ys7.ezm.service;

import com.ys7.ezm.ui.presenter.MeetingRoomPresenter;

import java.lang.ref.WeakReference;

public class PresenterCloseListener implements FloatingButtonService.CloseListener {
    private WeakReference<MeetingRoomPresenter> presenterRef;

    public PresenterCloseListener(MeetingRoomPresenter presenter){
        presenterRef = new WeakReference<>(presenter);
    }

    @Override
    public void onClose() {
        if(presenterRef.get() != null)
            presenterRef.get().stopRecording();
    }
}
