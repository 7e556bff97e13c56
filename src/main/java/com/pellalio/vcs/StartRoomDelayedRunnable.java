/*
 * Opens the room screen after the delay computed by EnterRoomCallback. It ends the loading dialog
 * and proxy, then starts MediaCallActivity for a media call or RoomActivity otherwise. Success is
 * then reported through notifySuccess, which adds another 1000 ms.
 */
package com.pellalio.vcs;

import com.ys7.ezm.http.response.BaseResponse;
import com.ys7.ezm.http.response.MtEnterRoomResponseData;
import com.ys7.ezm.ui.LoadingProxyActivity;
import com.ys7.ezm.ui.RoomActivity;
import com.ys7.ezm.ui.mediacall.MediaCallActivity;
import com.ys7.ezm.ui.mediacall.MediaCallInvokeHelper;

class StartRoomDelayedRunnable implements Runnable {
    final BaseResponse response;
    final EnterRoomCallback enterRoomCallback;

    StartRoomDelayedRunnable(EnterRoomCallback enterRoomCallback, BaseResponse response) {
        this.enterRoomCallback = enterRoomCallback;
        this.response = response;
    }

    @Override
    public void run() {
        // Elapsed time since RoomEnterHelper.startTime, used only for logging.
        Logger.d("start RoomActivity cost===" + (System.currentTimeMillis() - RoomEnterHelper.startTime) + "ms");
        LoadingDialogHelper.dismiss(enterRoomCallback.activity);
        LoadingProxyActivity.Companion.finishLoading();
        if (enterRoomCallback.param.isMediaCall()) {
            MediaCallActivity.Companion.startForCreator(enterRoomCallback.activity, (MtEnterRoomResponseData) response.data, enterRoomCallback.param);
        } else {
            MediaCallInvokeHelper.INSTANCE.trace("RoomActivity.start2", true, true);
            RoomActivity.startRoom(enterRoomCallback.activity, (MtEnterRoomResponseData) response.data, enterRoomCallback.param);
        }
        // Success carries the conference from the reply and the call targets from the shared
        // param.
        RoomEnterHelper.notifySuccess(enterRoomCallback.callback, ((MtEnterRoomResponseData) response.data).getConf(), enterRoomCallback.param.getTargets());
    }
}
