/*
 * Holds the result of probing one direction: delay, loss counts, bytes received, speed and the
 * graded level.
 */
package com.pellalio.vcs.bean;

import com.pellalio.vcs.menu.ProbeNetLevel;

/**
 * 一个方向的探测结果：speed 单位 KB/s，delay 单位 ms
 */
public class ProbeInfoBean {
    public int delay;
    public int lost;
    public int miss;
    public long recv;
    public long speed;
    public ProbeNetLevel probeNetLevel;
}
