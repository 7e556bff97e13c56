/*
 * Getter and setter holder for one audio stream's id and its levels.
 */
package com.pellalio.vcs.bean;

/**
 * 一路音频的状态：db 为分贝(越接近0越响)，power 为能量
 */
public class AudioStatusBean {
    private int streamId;
    /**
     * Because db nears 0 as sound gets louder, compare with greater-than: -10 is louder than -40.
     */
    private int db;
    private int power;
    private int bs;
    private int ls;

    public int getStreamId() {
        return streamId;
    }

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }

    public int getDb() {
        return db;
    }

    public void setDb(int db) {
        this.db = db;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public int getBs() {
        return bs;
    }

    public void setBs(int bs) {
        this.bs = bs;
    }

    public int getLs() {
        return ls;
    }

    public void setLs(int ls) {
        this.ls = ls;
    }
}
