/*
 * Event carrying an expiry message and an isLogin flag from the constructor.
 */
package com.ys7.ezm.event;

public class MtTokenExpiredEvent {
    public String msg;
    public boolean isLogin;

    public MtTokenExpiredEvent(String msg, boolean isLogin) {
        this.msg = msg;
        this.isLogin = isLogin;
    }
}
