/*
 * Event with two flags that both start true until set otherwise.
 */
package com.ys7.ezm.event;

public class MtMqttConnectEvent {
    public boolean mqttEnable = true;
    public boolean streamEnable = true;
}
