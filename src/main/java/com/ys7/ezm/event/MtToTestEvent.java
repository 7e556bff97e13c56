package com.ys7.ezm.event;

/**
 * Open the device test.
 */
public class MtToTestEvent {
}
