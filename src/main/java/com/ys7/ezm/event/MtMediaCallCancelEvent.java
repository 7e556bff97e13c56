/*
 * Event carrying the room number of the media call being cancelled.
 */
package com.ys7.ezm.event;

public class MtMediaCallCancelEvent {
    public String roomNo;

    public MtMediaCallCancelEvent(String roomNo) {
        this.roomNo = roomNo;
    }
}
