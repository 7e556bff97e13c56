/*
 * Callbacks reporting that a media stream connected, dropped or reconnected.
 */
package com.pellalio.vcs.impl;

public interface StreamStatusEvent {
    void onStreamConnected(boolean connected);
    void onStreamDisconnect();
    void onStreamReconnected();
}
