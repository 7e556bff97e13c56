/*
 * Event carrying an account id and whether that account now has the host attribute.
 */
package com.ys7.ezm.event;

/**
 * 接收会前等待室中成员主持人属性的变更
 */
public class MtWaitingRoomHostUpdateEvent {
    public String accountId;
    public boolean isHost;

    public MtWaitingRoomHostUpdateEvent(String accountId, boolean isHost) {
        this.accountId = accountId;
        this.isHost = isHost;
    }
}
