/*
 * Plain holder for one room speech-text record; every field, timestamps included, is a public
 * String.
 */
package com.ys7.ezm.entity;

public class RoomSpeechTextBean {
    public String room_id;
    public String speech_id;
    public String content;
    public String timestamps;
    public String account_id;
    public String account_nickname;
    public String account_portrait;
    public String ip_area;
}
