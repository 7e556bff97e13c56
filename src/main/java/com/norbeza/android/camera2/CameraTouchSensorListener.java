/*
 * Abstract base that joins the click and sensor listener interfaces and implements neither.
 */
package com.norbeza.android.camera2;

import android.hardware.SensorEventListener;
import android.view.View;

public abstract  class CameraTouchSensorListener  implements   View.OnClickListener,   SensorEventListener {
}
