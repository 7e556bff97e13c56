package com.ys7.ezm.event;

import com.pellalio.vcs.Models;

/**
 * Host sets a member's microphone; an empty account id means the whole room.
 */
public class MtToggleAudioEvent {
    public Models.DeviceState audioState;
    public String accountId;

    public MtToggleAudioEvent(Models.DeviceState audioState, String accountId) {
        this.audioState = audioState;
        this.accountId = accountId;
    }
}
