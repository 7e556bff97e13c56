/*
 * Public-field holder for one pushed message and its sender's details.
 */
package com.pellalio.vcs.bean;

/**
 * 推送消息
 */
public class MessageBean {
    public String message;
    public String sender_id;
    public String sender_name;
    public String sender_nickname;
    public String send_portrait;
}
