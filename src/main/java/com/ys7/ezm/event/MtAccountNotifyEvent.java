package com.ys7.ezm.event;

import com.pellalio.vcs.Models;

/**
 * A member's account changed (role, devices, nickname).
 */
public class MtAccountNotifyEvent {
    public Models.Account account;

    public MtAccountNotifyEvent(Models.Account account) {
        this.account = account;
    }
}
