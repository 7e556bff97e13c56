/*
 * Event carrying one ChatMessage sent by the local user, kept in a public field.
 */
package com.ys7.ezm.event;

import com.pellalio.vcs.ChatMessage;

/**
 * 会前等待室的自己发出的群消息
 */
public class MtWaitingRoomSendChatEvent {
    public ChatMessage chatBean;

    public MtWaitingRoomSendChatEvent(ChatMessage chatBean) {
        this.chatBean = chatBean;
    }
}
