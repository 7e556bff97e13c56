/*
 * Broadcast receiver that sets the camera orientation parameter from the grabber's stored
 * orientation value, sets the display rotation to match, and writes the parameters back to the
 * open camera. It then clears orientationFixed, so PreviewCallbackHandler reports the preview size
 * again on its next frame.
 */
package com.norbeza.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.Log;

public final class ConfigChangeReceiver extends BroadcastReceiver {
    public final CameraGrap grabber;

    public ConfigChangeReceiver(CameraGrap grabber) {
        this.grabber = grabber;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            if (grabber.camera != null && grabber.cameraParameters != null) {
                // Any value other than landscape is treated as portrait, with a 90-degree display
                // rotation.
                if (grabber.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    grabber.cameraParameters.set("orientation", "portrait");
                    grabber.camera.setDisplayOrientation(90);
                    Log.d("kkp", "mConfigChangeReceiver--portrait");
                } else {
                    grabber.cameraParameters.set("orientation", "landscape");
                    grabber.camera.setDisplayOrientation(0);
                    Log.d("kkp", "mConfigChangeReceiver--landscape");
                }
                grabber.camera.setParameters(grabber.cameraParameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        grabber.orientationFixed = false;
    }
}
