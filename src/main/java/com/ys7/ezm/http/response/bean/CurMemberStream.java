/*
 * Public-field holder for one media stream's id, type, state, channel, size, bitrate, fps, codec
 * and angle, with no logic.
 */
package com.ys7.ezm.http.response.bean;

public class CurMemberStream {

    public int id;
    public int type;
    public String name;
    public int state;
    public int channel;
    public int channel_type;
    public int height;
    public int width;
    public int bitrate;
    public int fps;
    public int codec;
    public int angle;
}
