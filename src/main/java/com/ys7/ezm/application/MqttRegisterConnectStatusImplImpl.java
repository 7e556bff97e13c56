/*
 * Logs connection-lost and connect-complete events for the MQTT connection used outside meetings;
 * heartbeat events are ignored.
 */
package com.ys7.ezm.application;

import com.pellalio.vcs.impl.MqttRegisterConnectStatusImpl;
import com.pellalio.vcs.Logger;

/**
 * 会外
 */
public class MqttRegisterConnectStatusImplImpl implements MqttRegisterConnectStatusImpl {
    @Override
    public void onConnectionLost(Throwable cause) {
        // The cause can be null, so it is checked before its message is read.
        if (cause != null) {
            Logger.d("[会外mqtt]onConnectionLost===" + cause.getMessage());
            cause.printStackTrace();
        } else {
            Logger.d("[会外mqtt]===onConnectionLost===null");
        }
    }

    @Override
    public void onConnectComplete(boolean reconnect, String serverURI) {
        Logger.d("[会外mqtt]mqtt 重连===onConnectComplete===reconnect:" + reconnect + " serverURI:" + serverURI);
    }

    @Override
    public void onHeartBeat(boolean vcs, int nextTime) {
    }
}
