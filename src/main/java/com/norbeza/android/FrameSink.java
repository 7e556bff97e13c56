/*
 * Contract for a consumer that takes timestamped frame bytes with a flush hint.
 */
package com.norbeza.android;

public interface FrameSink {
    void pushFrame(long timestamp, int channelOrType, byte[] frameData, boolean shouldFlush);

}
