package com.ys7.ezm.entity;

/**
 * Pairs a user's short display name with a portrait value; the constructor sets both, and each has
 * its own setter.
 */
public class EzmUserPortraits {
    private String shortName;//用户名
    private String portrait;//图片

    public EzmUserPortraits(String shortName,String portrait){
        this.shortName = shortName;
        this.portrait = portrait;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }
}
