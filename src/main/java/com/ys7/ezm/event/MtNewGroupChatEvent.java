/*
 * Event carrying one ChatMessage, passed in through the constructor.
 */
package com.ys7.ezm.event;

import com.pellalio.vcs.ChatMessage;

public class MtNewGroupChatEvent {
    public ChatMessage chatBean;

    public MtNewGroupChatEvent(ChatMessage chatBean) {
        this.chatBean = chatBean;
    }
}
