/*
 * Maps raw device orientation readings to one of four right angles and passes each recognised
 * angle to VcsBridgeUtil.updateRtmpAngle.
 */
package com.norbeza.android;

import android.content.Context;
import android.view.OrientationEventListener;

public final class OrientationWatcher extends OrientationEventListener {
    public final VcsBridgeUtil sink;

    public OrientationWatcher(VcsBridgeUtil sink, Context context) {
        // Rate 3 is SensorManager.SENSOR_DELAY_NORMAL.
        super(context, 3);
        this.sink = sink;
    }

    public final void onOrientationChanged(int orientation) {
        // -1 is OrientationEventListener.ORIENTATION_UNKNOWN, reported when the device lies flat.
        if (orientation == -1) {
            return;
        }

        int angle = 0;
        // Each band spans 10 degrees either side of its angle, bounds excluded; a reading such as
        // 45 is ignored, so the last reported angle stands.
        if (orientation > 350 || orientation < 10) {
            angle = 0;
        } else if (orientation > 80 && orientation < 100) {
            angle = 90;
        } else if (orientation > 170 && orientation < 190) {
            angle = 180;
        } else if (orientation > 260 && orientation < 280) {
            angle = 270;
        } else {
            return;
        }

        if (angle % 90 == 0) {
            sink.updateRtmpAngle(angle);
        }
    }
}
