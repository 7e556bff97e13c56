package com.ys7.ezm.event;

/**
 * Show or hide audio-only members.
 */
public class MtSwitchAudioDisplayEvent {
    public boolean enable;

    public MtSwitchAudioDisplayEvent(boolean enable) {
        this.enable = enable;
    }
}
