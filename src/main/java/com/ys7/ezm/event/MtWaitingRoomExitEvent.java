/*
 * Event carrying the Models.Account of the attendee who left, set by the constructor.
 */
package com.ys7.ezm.event;

import com.pellalio.vcs.Models;

/**
 * 接收到参会人员退出的通知
 */
public class MtWaitingRoomExitEvent {
    public Models.Account account;

    public MtWaitingRoomExitEvent(Models.Account account) {
        this.account = account;
    }
}
