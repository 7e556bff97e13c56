/*
 * Callbacks for MQTT connection loss, completed connects or reconnects, and the result of
 * subscribing to a control topic.
 */
package com.pellalio.vcs.impl;

public interface MqttConnectStatusImpl {
    void connectionLost(Throwable t);

    void connectComplete(boolean reconnect, String serverURI);

    void subscribeCtrlTopicSuccess(String topic);

    void subscribeCtrlTopicFailure(String topic, Throwable exception);
}
