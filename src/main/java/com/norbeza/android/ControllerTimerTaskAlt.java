/*
 * Timer task that calls VcsBridgeUtil.onTimerTick with the owner captured at construction each
 * time the timer fires.
 */
package com.norbeza.android;

import java.util.TimerTask;

public final class ControllerTimerTaskAlt extends TimerTask {
    public final VcsBridgeUtil owner;

    public ControllerTimerTaskAlt(VcsBridgeUtil vcsBridgeUtil) {
        this.owner = vcsBridgeUtil;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        VcsBridgeUtil.onTimerTick(this.owner);
    }
}
