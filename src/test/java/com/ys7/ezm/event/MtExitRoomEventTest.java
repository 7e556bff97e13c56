package com.ys7.ezm.event;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.lang.reflect.Field;

/**
 * An exit event created within 5 s of the one before it is a repeat and comes marked consumed.
 */
public class MtExitRoomEventTest {
    @Test
    public void eventWithin5sOfPreviousIsConsumed() throws Exception {
        // the last exit event was 6 s ago
        Field millis = MtExitRoomEvent.class.getDeclaredField("millis");
        millis.setAccessible(true);
        millis.setLong(null, System.currentTimeMillis() - 6000);
        assertFalse("6 s after the last: a new exit", new MtExitRoomEvent().consumed);
        assertTrue("right after that one: a repeat", new MtExitRoomEvent().consumed);
    }
}
