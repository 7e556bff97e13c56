package com.ys7.ezm.event;

/**
 * Host refuses all raised hands.
 */
public class MtHandupRefuseEvent {
}
