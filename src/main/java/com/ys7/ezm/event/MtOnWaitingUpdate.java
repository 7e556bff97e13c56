package com.ys7.ezm.event;

import com.pellalio.vcs.Register;

/**
 * Call status update sent to this account (MQTT).
 */
public class MtOnWaitingUpdate {
    public Register.WaitingAccount waitingAccount;

    public MtOnWaitingUpdate(Register.WaitingAccount waitingAccount) {
        this.waitingAccount = waitingAccount;
    }
}
