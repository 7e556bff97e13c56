package com.ys7.ezm.event;

/**
 * Host sets a member's camera; an empty account id means everyone.
 */
public class MtToggleVideoEvent {
    public boolean mVideoOn;
    public String accountId;

    public MtToggleVideoEvent(boolean videoOn, String accountId) {
        this.mVideoOn = videoOn;
        this.accountId = accountId;
    }
}
