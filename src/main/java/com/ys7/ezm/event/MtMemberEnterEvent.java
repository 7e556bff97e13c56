package com.ys7.ezm.event;

import com.pellalio.vcs.Models;

/**
 * A member entered the room.
 */
public class MtMemberEnterEvent {
    public Models.Account account;

    public MtMemberEnterEvent(Models.Account account) {
        this.account = account;
    }
}
