/*
 * Event carrying one enable flag for the waiting-room signaling state.
 */
package com.ys7.ezm.event;

/**
 * 会前等待室信令状态
 */
public class MtWaitingRoomNetErrEvent {
    public boolean enable;

    public MtWaitingRoomNetErrEvent(boolean enable) {
        this.enable = enable;
    }
}
