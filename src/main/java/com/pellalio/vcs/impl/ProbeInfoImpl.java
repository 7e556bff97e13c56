/*
 * Single callback that receives each probe information string as text.
 */
package com.pellalio.vcs.impl;

/**
 * 底层探测信息回调，"none" 表示一轮探测结束
 */
public interface ProbeInfoImpl {
    void info(String info);
}
