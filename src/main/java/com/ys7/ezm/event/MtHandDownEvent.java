package com.ys7.ezm.event;

/**
 * Own raised hand is put down.
 */
public class MtHandDownEvent {
}
