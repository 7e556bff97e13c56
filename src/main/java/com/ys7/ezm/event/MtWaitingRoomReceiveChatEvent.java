/*
 * Event carrying one received group ChatMessage, kept in a public field.
 */
package com.ys7.ezm.event;

import com.pellalio.vcs.ChatMessage;

/**
 * 会前等待室接收的群消息
 */
public class MtWaitingRoomReceiveChatEvent {
    public ChatMessage chatBean;

    public MtWaitingRoomReceiveChatEvent(ChatMessage chatBean) {
        this.chatBean = chatBean;
    }
}
