/*
 * Reports MQTT connect success or failure, with the Paho token on failure, and reports
 * subscription failures separately.
 */
package com.pellalio.vcs.impl;

import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
 * mqtt 连接与订阅结果回调
 */
public interface MqttConnectActionImpl {
    void onSuccess();

    void onFailure(IMqttToken asyncActionToken, Throwable exception);

    void onSubscribeTopicFailure(Throwable exception);
}
