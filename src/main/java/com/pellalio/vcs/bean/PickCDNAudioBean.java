/*
 * Mutable holder pairing an int sdkNo with a boolean pick flag. Both come from the constructor and
 * can later be replaced through their setters, with no checks on either.
 */
package com.pellalio.vcs.bean;

import java.io.Serializable;

public class PickCDNAudioBean implements Serializable {

    private int sdkNo;

    private boolean pick;

    public PickCDNAudioBean(int sdkNo, boolean pick) {
        this.sdkNo = sdkNo;
        this.pick = pick;
    }

    public int getSdkNo() {
        return sdkNo;
    }

    public void setSdkNo(int sdkNo) {
        this.sdkNo = sdkNo;
    }

    public boolean isPick() {
        return pick;
    }

    public void setPick(boolean pick) {
        this.pick = pick;
    }
}
