/*
 * Holds one AudioStatusBean per audio stream.
 */
package com.pellalio.vcs.bean;

import java.util.List;

/**
 * {"audioInfo":[...]}
 */
public class AudioInfoBean {
    /**
     * Null until it is set.
     */
    private List<AudioStatusBean> audioInfo;

    public List<AudioStatusBean> getAudioInfo() {
        return audioInfo;
    }

    public void setAudioInfo(List<AudioStatusBean> audioInfo) {
        this.audioInfo = audioInfo;
    }
}
