package com.ys7.ezm.event;

/**
 * Screen sharing changed; null account id when nobody shares.
 */
public class MtShareEvent {
    public String sharingAccountId;

    public MtShareEvent(String sharingAccountId) {
        this.sharingAccountId = sharingAccountId;
    }
}
