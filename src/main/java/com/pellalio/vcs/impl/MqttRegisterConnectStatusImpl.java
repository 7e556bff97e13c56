/*
 * Receives connection loss, connection completion with the reconnect flag and server URI, and
 * heartbeat events.
 */
package com.pellalio.vcs.impl;

/**
 * 会外(注册)mqtt连接状态回调
 */
public interface MqttRegisterConnectStatusImpl {
    void onConnectionLost(Throwable cause);

    void onConnectComplete(boolean reconnect, String serverURI);

    void onHeartBeat(boolean vcs, int nextTime);
}
