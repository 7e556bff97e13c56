/*
 * Snaps each sensor orientation reading to 0, 90, 180 or 270 degrees when it lies within 10
 * degrees of one of them, and passes that angle to the grabber's display-rotation routine.
 * Readings in between are ignored.
 */
package com.norbeza.android;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

public final class OrientationListener extends OrientationEventListener {
    public final CameraGrap grabber;

    public OrientationListener(CameraGrap grabber, Context context) {
        super(context, SensorManager.SENSOR_DELAY_NORMAL);
        this.grabber = grabber;
    }

    @Override
    public final void onOrientationChanged(int orientation) {
        if (orientation == -1) {
            return;
        }
        int result;
        // The bounds are exclusive: 355 gives 0 and 85 gives 90, while 10, 45 and 350 return.
        if ((orientation > 350 || orientation < 10)) {
            result = 0;
        } else if (orientation > 80 && orientation < 100) {
            result = 90;
        } else if (orientation > 170 && orientation < 190) {
            result = 180;
        } else if (orientation > 260 && orientation < 280) {
            result = 270;
        } else {
            return;
        }

        if (result % 90 == 0) {
            CameraGrap.applyDisplayRotation(grabber, result);
        }
    }
}
