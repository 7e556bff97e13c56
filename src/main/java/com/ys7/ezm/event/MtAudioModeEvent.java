/*
 * Event carrying one enable flag, given to the constructor.
 */
package com.ys7.ezm.event;

/**
 * 语音直播间模式设置
 */
public class MtAudioModeEvent {
    public boolean enable;

    public MtAudioModeEvent(boolean enable) {
        this.enable = enable;
    }
}
