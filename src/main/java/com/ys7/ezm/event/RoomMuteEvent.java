package com.ys7.ezm.event;

/**
 * Room mute mode: 0 close, 1 open, 2 auto.
 */
public class RoomMuteEvent {
    public int muteMode;

    public RoomMuteEvent(int muteMode) {
        this.muteMode = muteMode;
    }
}
