package com.ys7.ezm.event;

/**
 * The member list was reset.
 */
public class MtMemberClearEvent {
}
