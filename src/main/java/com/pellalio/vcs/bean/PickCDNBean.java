/*
 * Mutable holder shaped like PickCDNAudioBean but with two more fields, an int mask and a
 * coverMask flag. All four values come from the constructor, and each can be replaced through its
 * own setter without any validation or coupling between the fields.
 */
package com.pellalio.vcs.bean;

import java.io.Serializable;

public class PickCDNBean implements Serializable {

    private int sdkNo;

    private boolean pick;

    /**
     * 掩模
     */
    private int mask;

    /**
     * 是否覆盖掩模
     */
    private boolean coverMask;

    public PickCDNBean(int sdkNo, boolean pick, int mask, boolean coverMask) {
        this.sdkNo = sdkNo;
        this.pick = pick;
        this.mask = mask;
        this.coverMask = coverMask;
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


    public int getMask() {
        return mask;
    }

    public void setMask(int mask) {
        this.mask = mask;
    }

    public boolean isCoverMask() {
        return coverMask;
    }

    public void setCoverMask(boolean coverMask) {
        this.coverMask = coverMask;
    }
}
