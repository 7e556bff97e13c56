/*
 * Event carrying one MtAccount object, set through the constructor.
 */
package com.ys7.ezm.event;

import com.ys7.ezm.http.response.bean.MtAccount;

public class MtGetAccountEvent {
    public MtAccount account;

    public MtGetAccountEvent(MtAccount account) {
        this.account = account;
    }
}
