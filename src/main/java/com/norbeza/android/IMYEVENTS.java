/*
 * Callback for an event carrying a callback code, a quality value and a reason text.
 */
package com.norbeza.android;

public interface IMYEVENTS {
    void my_event(int event, int callback, int quality, String reason);
}
