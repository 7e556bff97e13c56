/*
 * Passes the conference of a joined waiting room to the callback of the original enter-room
 * request, with the call targets from that request's parameters; a null callback is skipped.
 */
package com.pellalio.vcs;

import com.ys7.ezm.http.response.bean.MtConference;

class WaitingConferenceListener implements RoomEnterHelper.ConferenceListener {
    final EnterRoomCallback enterRoomCallback;

    WaitingConferenceListener(EnterRoomCallback enterRoomCallback) {
        this.enterRoomCallback = enterRoomCallback;
    }

    @Override
    public void onConference(MtConference conference) {
        if (enterRoomCallback.callback != null) {
            enterRoomCallback.callback.onSuccess(conference, enterRoomCallback.param.getTargets());
        }
    }
}
