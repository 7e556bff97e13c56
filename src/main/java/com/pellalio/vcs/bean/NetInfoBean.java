package com.pellalio.vcs.bean;

/**
 * 网络测速汇总：delay 为上下行平均延迟中的较大者(ms)
 */
public class NetInfoBean {
    public int delay;
    public boolean network;//设备网络
    public boolean meetingNetwork;//会议服务器
    public boolean streamNetwork;//媒体服务器
}
