package com.ys7.ezm.event;

import com.pellalio.vcs.Register;

/**
 * Call status broadcast of an account (MQTT).
 */
public class MtOnWaitingBroadcast {
    public Register.WaitingAccount waitingAccount;

    public MtOnWaitingBroadcast(Register.WaitingAccount waitingAccount) {
        this.waitingAccount = waitingAccount;
    }
}
