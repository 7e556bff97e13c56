package com.pellalio.vcs.menu;

/**
 * 网络探测等级，由好到差；NetworkProbeHelper 依赖 GOOD..TERRIBLE 的 ordinal 为 0..3
 */
public enum ProbeNetLevel {
    GOOD,
    POOR,
    BAD,
    TERRIBLE,
    ERROR
}
