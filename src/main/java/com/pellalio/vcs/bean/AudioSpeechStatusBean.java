/*
 * Carries one speech status; an unset status reads as 0, which means muted.
 */
package com.pellalio.vcs.bean;

/**
 * {"status":0}，0 静音，1 说话
 */
public class AudioSpeechStatusBean {
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
