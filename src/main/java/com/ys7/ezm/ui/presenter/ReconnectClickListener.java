/*
 * Positive-button handler of the reconnect dialog built in RoomEventPresenter.showReconnectDialog.
 * A click shows the waiting dialog and re-enters the current room by device, using the room
 * number, password, device id, upload id, line group and own display name. ReconnectCallback
 * receives the result. The code of the failure that opened the dialog is kept so the failed dialog
 * can show it.
 */
package com.ys7.ezm.ui.presenter;

import android.content.DialogInterface;

import com.pellalio.vcs.Logger;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.http.api.MeetingApi;
import com.ys7.ezm.http.response.bean.MtRoom;

class ReconnectClickListener implements DialogInterface.OnClickListener {
    final RoomEventPresenter eventPresenter;
    final MeetingRoomPresenter presenter;
    final int code;

    ReconnectClickListener(RoomEventPresenter eventPresenter, MeetingRoomPresenter presenter, int code) {
        this.eventPresenter = eventPresenter;
        this.presenter = presenter;
        this.code = code;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Logger.record("showReconnectDialog===reconnect重新入会");
        presenter.view.showWaitingDialog();
        final MtRoom room = presenter.roomData.room;
        // The result goes to ReconnectCallback, which reaches the presenter, the event presenter and
        // the code through this listener.
        MeetingApi.enterRoomByDevice(room.no, room.password, EzmHelper.getInstance().getDeviceId(), presenter.roomData.upload_id, EzmHelper.getInstance().getLineGroupId(), RoomPresenterUtil.getDisplayNickname(presenter.myAccount),
                null, EzmSDK.getEzmListener().requestUsernameEn(), null, new ReconnectCallback(this));
    }
}
