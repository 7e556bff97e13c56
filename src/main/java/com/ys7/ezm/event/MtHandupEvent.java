package com.ys7.ezm.event;

/**
 * The list of raised hands changed.
 */
public class MtHandupEvent {
}
