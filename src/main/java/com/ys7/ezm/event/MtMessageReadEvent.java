package com.ys7.ezm.event;

/**
 * All chat messages were read.
 */
public class MtMessageReadEvent {
}
