/*
 * Event pairing an account id with an on or off chat setting.
 */
package com.ys7.ezm.event;

public class MtChatSetsEvent {

    public String accountId;
    public boolean enable;

    public MtChatSetsEvent(String accountId, boolean enable) {
        this.accountId = accountId;
        this.enable = enable;
    }
}
