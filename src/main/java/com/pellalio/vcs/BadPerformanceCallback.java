package com.pellalio.vcs;

/**
 * 设备性能不足时回调
 */
public interface BadPerformanceCallback {
    void onBadPerformance();
}
