package com.ys7.ezm.http.response.bean;

/**
 * MQTT server the account registers with.
 */
public class MtReg {
    public String mqtt_address;
    public int mqtt_port;
    public String server_id;
}
