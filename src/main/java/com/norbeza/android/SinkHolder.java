/*
 * Audio callback that only keeps a VcsBridgeUtil reference and defines no methods of its own.
 */
package com.norbeza.android;

import com.norbeza.android.audioHelper.AudioCallback;

public final class SinkHolder implements AudioCallback {
    public final VcsBridgeUtil sink;

    public SinkHolder(VcsBridgeUtil sink) {
        this.sink = sink;
    }
}
