/*
 * Event pairing a Models.Account with an int waiting-room state, both given to the constructor and
 * kept in public fields.
 */
package com.ys7.ezm.event;

import com.pellalio.vcs.Models;

/**
 * 会前等待参会者状态更新通知
 */
public class MtWaitingRoomEnterStateEvent {
    public Models.Account account;
    public int waitingRoomState;


    public MtWaitingRoomEnterStateEvent(Models.Account account, int waitingRoomState) {
        this.account = account;
        this.waitingRoomState = waitingRoomState;
    }
}
