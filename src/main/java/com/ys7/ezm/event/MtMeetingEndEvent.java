/*
 * Event carrying the room number of the meeting that ended.
 */
package com.ys7.ezm.event;

public class MtMeetingEndEvent {
    public String roomNo;

    public MtMeetingEndEvent(String roomNo) {
        this.roomNo = roomNo;
    }
}
