/*
 * Mirrors the in-meeting MQTT connection state into a shared LiveData event and resynchronizes
 * room state after each connect. After a reconnect it ends the local user's own share or busy
 * recording, or else clears any remote sharing state. It then rebuilds the member list; the UI
 * work runs on the activity's UI thread.
 */
package com.ys7.ezm.ui.presenter;

import com.pellalio.vcs.Logger;
import com.pellalio.vcs.Models;
import com.pellalio.vcs.RoomLiveData;
import com.pellalio.vcs.impl.MqttConnectStatusImpl;
import com.ys7.ezm.event.MtMqttConnectEvent;

/**
 * 会中 MQTT 连接状态监听。
 */
public class MqttStatusListener implements MqttConnectStatusImpl {
    private MeetingRoomPresenter presenter;

    public MqttStatusListener(MeetingRoomPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void connectionLost(Throwable cause) {
        Logger.debug("[会中mqtt]connectionLost===断开");
        // Any lost connection is published as disabled; reconnection is reported only through
        // connectComplete.
        postMqttStatus(false);
    }

    @Override
    public void connectComplete(final boolean reconnect, final String serverURI) {
        Logger.debug("[会中mqtt]connectComplete===mqtt重新连接了===reconnect:" + reconnect + " serverURI:" + serverURI);
        postMqttStatus(true);
        presenter.view.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.info("[会中mqtt]clearMember====connectComplete");
                if (reconnect) {
                    // On a reconnect, the local share or recording is stopped through the
                    // presenter. Otherwise the sharing fields are reset by hand and the share
                    // button is restored.
                    if (presenter.isSelfSharing() || presenter.roomClient.isBusyRecording()) {
                        presenter.stopShare();
                    } else {
                        presenter.sharingType = Models.SharingType.ST_None;
                        presenter.sharingStreamId = 0;
                        presenter.sharingMask = 0;
                        presenter.view.setShareButtonState(true, false);
                    }
                }
                // Runs after every connect, first or repeated, so the member list is rebuilt from
                // scratch each time.
                RoomPresenterUtil.resetMember(presenter, false);
            }
        });
    }

    @Override
    public void subscribeCtrlTopicFailure(String topic, Throwable exception) {
        Logger.debug("[会中mqtt]subscribeCtrlTopicFailure===订阅会控话题 topic:" + topic);
        if (exception != null) {
            Logger.debug("[会中mqtt]subscribeCtrlTopicFailure=== throwable:" + exception.getMessage());
        }
    }

    @Override
    public void subscribeCtrlTopicSuccess(String topic) {
        Logger.debug("[会中mqtt]subscribeCtrlTopicSuccess===订阅会控话题成功 topic:" + topic);
    }

    private void postMqttStatus(boolean value) {
        // Reuses the current event object when there is one, so other fields it carries keep their
        // values and only the flag changes.
        MtMqttConnectEvent mtMqttConnectEvent = RoomLiveData.accessor.getMqttEvent().getValue();
        if (mtMqttConnectEvent == null) {
            mtMqttConnectEvent = new MtMqttConnectEvent();
        }
        mtMqttConnectEvent.mqttEnable = value;
        // postValue is used because the MQTT callbacks are not guaranteed to be on the main
        // thread.
        RoomLiveData.accessor.getMqttEvent().postValue(mtMqttConnectEvent);
    }
}
