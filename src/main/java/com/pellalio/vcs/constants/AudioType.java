package com.pellalio.vcs.constants;

/**
 * 音频类型：COMMUNICATION 按通话音频播放，MEDIA 按媒体音频播放
 */
public enum AudioType {
    COMMUNICATION,
    MEDIA
}
