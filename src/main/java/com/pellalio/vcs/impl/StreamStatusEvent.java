package com.pellalio.vcs.impl;

/**
 * Stream connection callbacks for connected, dropped and restored after a drop.
 */
public interface StreamStatusEvent {
    void onStreamConnected(boolean p);
    void onStreamDisconnect();
    void onStreamReconnected();
}
