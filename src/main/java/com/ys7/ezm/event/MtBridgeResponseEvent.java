/*
 * Event wrapping a BridgeResponse; the no-argument constructor leaves response null until it is
 * assigned.
 */
package com.ys7.ezm.event;

import com.ys7.ezm.dsbridge.BridgeResponse;

public class MtBridgeResponseEvent {
    public BridgeResponse response;

    public MtBridgeResponseEvent() {
    }

    public MtBridgeResponseEvent(BridgeResponse response) {
        this.response = response;
    }
}
