package com.ys7.ezm.event;

import com.pellalio.vcs.Models;

/**
 * Host sets or removes a union host.
 */
public class MtSetUnionHostEvent {
    public Models.Account account;
    public boolean enable;

    public MtSetUnionHostEvent(Models.Account account, boolean enable) {
        this.account = account;
        this.enable = enable;
    }
}
