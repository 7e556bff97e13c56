/*
 * Holds whether one member's audio and video streams are received. Both flags start true, and the
 * two-argument constructor or either setter changes each one independently of the other.
 */
package com.pellalio.vcs.bean;

/**
 * 某个成员的收流状态(音频/视频)，新成员默认都接收
 */
public class MediaStatusBean {
    private boolean audio = true;
    private boolean video = true;

    public MediaStatusBean() {
    }

    public MediaStatusBean(boolean audio, boolean video) {
        this.audio = audio;
        this.video = video;
    }

    public boolean isAudio() {
        return audio;
    }

    public void setAudio(boolean audio) {
        this.audio = audio;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }
}
