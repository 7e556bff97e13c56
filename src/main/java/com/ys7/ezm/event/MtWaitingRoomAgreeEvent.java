package com.ys7.ezm.event;

/**
 * 主持人允许你够麦
 */
public class MtWaitingRoomAgreeEvent {
}
