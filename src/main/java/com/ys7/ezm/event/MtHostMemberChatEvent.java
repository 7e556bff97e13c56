/*
 * Event carrying a Models.WebinarState value given to the constructor.
 */
package com.ys7.ezm.event;

import com.pellalio.vcs.Models;

/**
 * 参会者聊天设置
 */
public class MtHostMemberChatEvent {
    public Models.WebinarState state;

    public MtHostMemberChatEvent(Models.WebinarState state) {
        this.state = state;
    }
}
