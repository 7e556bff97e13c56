package com.pellalio.vcs.menu;

/**
 * 过滤类型，按 ordinal 传给底层 VCS_set_filter
 */
public enum StreamFilter {
    FILTER_AUDIO_VIDEO,
    FILTER_AUDIO,
    FILTER_VIDEO,
    FILTER_CLOSE
}
