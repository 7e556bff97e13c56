/*
 * Carries a Models.WebinarState, with the same shape as MtHostMemberChatEvent but as a separate
 * type.
 */
package com.ys7.ezm.event;

import com.pellalio.vcs.Models;

/**
 * 主持人会议设置
 */
public class MtHostRoomChatEvent {
    public Models.WebinarState state;

    public MtHostRoomChatEvent(Models.WebinarState state) {
        this.state = state;
    }
}
