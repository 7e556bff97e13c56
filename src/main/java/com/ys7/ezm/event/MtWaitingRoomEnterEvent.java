/*
 * Event carrying the Models.Account of the attendee who entered, set by the constructor.
 */
package com.ys7.ezm.event;

import com.pellalio.vcs.Models;

/**
 * 接收到参会人员进入的通知
 */
public class MtWaitingRoomEnterEvent {
    public Models.Account account;

    public MtWaitingRoomEnterEvent(Models.Account account) {
        this.account = account;
    }
}
