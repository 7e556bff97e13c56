/*
 * Opens the room screen on the path used when a password dialog was just closed, after
 * EnterRoomCallback's fixed 1000 ms delay. Loading ends first. Then MediaCallActivity or
 * RoomActivity starts, chosen by the media-call flag, which EnterRoomCallback may have set for
 * conference type 3.
 */
package com.pellalio.vcs;

import com.ys7.ezm.http.response.BaseResponse;
import com.ys7.ezm.http.response.MtEnterRoomResponseData;
import com.ys7.ezm.ui.LoadingProxyActivity;
import com.ys7.ezm.ui.RoomActivity;
import com.ys7.ezm.ui.mediacall.MediaCallActivity;
import com.ys7.ezm.ui.mediacall.MediaCallInvokeHelper;

class StartRoomRunnable implements Runnable {
    final BaseResponse response;
    final EnterRoomCallback enterRoomCallback;

    StartRoomRunnable(EnterRoomCallback enterRoomCallback, BaseResponse response) {
        this.enterRoomCallback = enterRoomCallback;
        this.response = response;
    }

    @Override
    public void run() {
        LoadingDialogHelper.dismiss(enterRoomCallback.activity);
        LoadingProxyActivity.Companion.finishLoading();
        if (enterRoomCallback.param.isMediaCall()) {
            MediaCallActivity.Companion.startForCreator(enterRoomCallback.activity, (MtEnterRoomResponseData) response.data, enterRoomCallback.param);
        } else {
            MediaCallInvokeHelper.INSTANCE.trace("RoomActivity.start1", true, true);
            RoomActivity.startRoom(enterRoomCallback.activity, (MtEnterRoomResponseData) response.data, enterRoomCallback.param);
        }
        // Unlike StartRoomDelayedRunnable, success is reported at once, and only when a callback
        // was given.
        if (enterRoomCallback.callback != null) {
            enterRoomCallback.callback.onSuccess(((MtEnterRoomResponseData) response.data).getConf(), enterRoomCallback.param.getTargets());
        }
    }
}
