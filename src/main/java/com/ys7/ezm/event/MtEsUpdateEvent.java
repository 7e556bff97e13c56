/*
 * Event carrying only the corpId string given to its constructor.
 */
package com.ys7.ezm.event;

/**
 * 企业属性变更事件
 */
public class MtEsUpdateEvent {
    public String corpId;

    public MtEsUpdateEvent(String corpId) {
        this.corpId = corpId;
    }
}
