/*
 * Handles the result of the rejoin request sent by ReconnectClickListener, and reaches the
 * presenter, the event presenter and the failure code through that listener. Either outcome first
 * dismisses the waiting dialog. An error, or a response that did not succeed, shows the
 * reconnect-failed dialog with the original code. On success it clears the members, installs the
 * new session, resubscribes the message topics, reconnects the room client and sets the conference
 * and trace ids used for event logging.
 */
package com.ys7.ezm.ui.presenter;

import com.pellalio.vcs.Logger;
import com.pellalio.vcs.MessageManager;
import com.pellalio.vcs.VcsEventLogger;
import com.ys7.ezm.http.YsCallback;
import com.ys7.ezm.http.response.BaseResponse;
import com.ys7.ezm.http.response.MtEnterRoomResponseData;

class ReconnectCallback extends YsCallback<BaseResponse<MtEnterRoomResponseData>> {
    final ReconnectClickListener listener;

    ReconnectCallback(ReconnectClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        listener.presenter.view.dismissWaitingDialog();
        listener.eventPresenter.showReconnectFailDialog(listener.code);
    }

    @Override
    public void onNext(BaseResponse<MtEnterRoomResponseData> responseBody) {
        listener.presenter.view.dismissWaitingDialog();
        if (responseBody.succeed()) {
            MtEnterRoomResponseData data = responseBody.data;
            Logger.info("clearMember====showReconnectDialog");
            RoomPresenterUtil.resetMember(listener.presenter, true);
            // 设置session
            listener.presenter.roomClient.setSession(data.session);
            MessageManager.getInstance().reSubscribeTopics();
            listener.presenter.roomClient.reconnect();
            VcsEventLogger.setConfLogId(listener.presenter.roomData.getConf().log_id);
            VcsEventLogger.setTraceId(listener.presenter.roomData.room_attend_log_id);
        } else {
            listener.eventPresenter.showReconnectFailDialog(listener.code);
        }
    }
}
