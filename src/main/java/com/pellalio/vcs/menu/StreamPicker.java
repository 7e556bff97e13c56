package com.pellalio.vcs.menu;

/**
 * 选流类型，按 ordinal 传给底层 VCS_set_picker
 */
public enum StreamPicker {
    PICKER_AUDIO_VIDEO,//音视频
    PICKER_AUDIO,//只选音频
    PICKER_VIDEO,//只选视频
    PICKER_CLOSE,//取消选流
    PICKER_WITHOUT_ACC//不带账号的选流
}
