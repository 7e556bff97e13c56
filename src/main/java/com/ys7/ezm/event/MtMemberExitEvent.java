package com.ys7.ezm.event;

/**
 * A member left the room.
 */
public class MtMemberExitEvent {
    public int streamId;

    public MtMemberExitEvent(int streamId) {
        this.streamId = streamId;
    }
}
