/*
 * Callback pair that reports the average downstream loss rate and a downstream level.
 */
package com.pellalio.vcs.impl;

/**
 * 下行网络质量与平均丢包率回调
 */
public interface DownstreamLevelImpl {
    void onAverageLrd(float averageLrd);

    void onDownstreamLevel(int level);
}
