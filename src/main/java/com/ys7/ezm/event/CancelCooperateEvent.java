/*
 * Event carrying only the corpId of the company where the cooperation ended.
 */
package com.ys7.ezm.event;

/**
 * 好友
 * 取消了在公司的合作
 */
public class CancelCooperateEvent {
    public String corpId;

    public CancelCooperateEvent(String corpId) {
        this.corpId = corpId;
    }
}
