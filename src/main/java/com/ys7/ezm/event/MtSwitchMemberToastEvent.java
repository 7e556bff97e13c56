package com.ys7.ezm.event;

/**
 * Toast when members enter or leave.
 */
public class MtSwitchMemberToastEvent {
    public boolean enable;

    public MtSwitchMemberToastEvent(boolean enable) {
        this.enable = enable;
    }
}
