package com.ys7.ezm.event;

import com.ys7.ezm.entity.MtAction;

/**
 * Action received on the LAN multicast group.
 */
public class MtLanActionEvent {
    public MtAction action;

    public MtLanActionEvent(MtAction action) {
        this.action = action;
    }
}
