package com.ys7.ezm.event;

/**
 * 主持人没有给你够麦
 */
public class MtWaitingRoomRefuseEvent {
}
