package com.ys7.ezm.event;

/**
 * The calling list changed.
 */
public class MtUpdateCallingEvent {
}
