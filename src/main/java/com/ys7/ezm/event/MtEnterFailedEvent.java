package com.ys7.ezm.event;

/**
 * Entering the room failed.
 */
public class MtEnterFailedEvent {
}
