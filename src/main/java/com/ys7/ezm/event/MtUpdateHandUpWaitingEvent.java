package com.ys7.ezm.event;

/**
 * 有主持人出现
 */
public class MtUpdateHandUpWaitingEvent {
}
