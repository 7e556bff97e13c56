package com.pellalio.vcs.bean;

/**
 * terminalType starts at 2 and time at 0. Every other field stays null or 0 until assigned.
 */
public class ScreenCtrlMsg {
    public String targetId;
    public String type;
    public String key;
    public String ext;

    public int status;//0:停止 1：共享
    public String extra;//picture_rate/scale_rate 画质

    public String info;
    public int terminalType = 2;
    public String senderId;//发送者ID
    public String senderName;//senderId昵称

    public String action;//动作
    public String seq;//对端透传

    public int time = 0;//消息已停留时间
}
