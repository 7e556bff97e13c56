/*
 * Event wrapping one BridgeResponse object, passed in through the constructor.
 */
package com.ys7.ezm.event;

import com.ys7.ezm.dsbridge.BridgeResponse;

public class MtBridgeRequestEvent {
    public BridgeResponse response;

    public MtBridgeRequestEvent(BridgeResponse response) {
        this.response = response;
    }
}
