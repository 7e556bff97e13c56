/*
 * Drives one legacy android.hardware.Camera. It opens a front or back camera and picks the preview
 * size, picture size, fps range, focus mode and display orientation. Preview frames go into one
 * reusable NV21 buffer and reach PreviewCallbackHandler, with an offscreen SurfaceTexture as the
 * preview target. The constructor registers a configuration receiver, an accelerometer listener
 * and an OrientationListener, and destroy undoes all three. The camera and its cached parameters
 * are filled in by openCamera, and the setters and queries depend on them. Accelerometer readings
 * start a refocus once the device settles after moving.
 */
package com.norbeza.android;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Deprecation warnings are suppressed because everything here uses android.hardware.Camera. The
 * instance is also its own click listener, where a tap starts autofocus, and its own accelerometer
 * listener.
 */
@SuppressWarnings("deprecation")
public class CameraGrap implements Camera.AutoFocusCallback, View.OnClickListener, SensorEventListener {

    /**
     * Passed to CameraSizeUtil.chooseBestSize as the preferred preview size, together with the
     * screen-derived resolution.
     */
    public static final int[] PREFERRED_PREVIEW_SIZE = {1280, 720};// 720p
    /**
     * Picture size used only when the camera reports no supported picture sizes; otherwise
     * openCamera picks one from the list.
     */
    public static final int[] PREFERRED_PICTURE_SIZE = {1920, 1080};
    public final Context context;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Registered in openCamera as the buffer-based preview callback; it is constructed with this
     * instance.
     */
    public final PreviewCallbackHandler previewCallback;
    public final ConfigChangeReceiver configReceiver;
    public final SensorManager sensorManager;
    public final Sensor accelerometer;
    public long frameTimestamp = 1;
    public CameraState cameraState;
    public OrientationListener orientationListener;
    public Camera camera;
    public boolean cameraOpened = false;
    /**
     * Starts at 1 and is cleared to 0 at the end of the first openCamera call in which Camera.open
     * succeeds.
     */
    public int firstOpenPending = 1;
    public int pendingAction = 0;
    public int lastFlags = 0;
    /**
     * Holds a Configuration.ORIENTATION_* value and starts as portrait. openCamera and
     * applyDisplayRotation treat every value other than landscape as portrait.
     */
    public int orientation = 1;
    /**
     * When false, openCamera looks for a front-facing camera; when true, a back-facing one.
     */
    public boolean useBackCamera = false;
    public IFrameCb frameCallback = null;
    public CameraFrame cameraFrameCallback = null;
    public realPreviewSize previewSize = null;
    /**
     * Tells stopPreview which preview callback to clear. The constructor and openCamera both set
     * it to true.
     */
    public boolean usePreviewBuffer = false;

    /**
     * Stays -1 until openCamera runs. After that it holds the id found by facing, or 0 when none
     * matched, and setTorch acts only when it is 0.
     */
    public int cameraId = -1;
    public int previewFormat = ImageFormat.NV21;

    /**
     * Passed to Parameters.setRotation in openCamera, in degrees.
     */
    public int rotation = 90;
    public Camera.Parameters cameraParameters;

    public int previewWidth = 0;
    public int previewHeight = 0;
    /**
     * Sized in openCamera as width*height*3/2, which fits one NV21 frame at the chosen preview
     * size.
     */
    public byte[] previewBuffer;
    /**
     * When positive, customWidth and customHeight replace the screen metrics as the resolution
     * given to the size chooser.
     */
    public int customWidth = 0;
    public int customHeight = 0;
    /**
     * targetFps steers the fps range choice in openCamera, and frameRate then receives the upper
     * bound of the chosen range in whole frames per second.
     */
    public int targetFps = 25;
    public int frameRate = 25;
    public SurfaceTexture previewTexture;
    public boolean orientationFixed = true;
    public Calendar calendar;
    /**
     * Accelerometer state for onSensorChanged. motionState is 0 before the first sample, 1 after a
     * still sample and 2 after a moving one, and stable marks a pending refocus that counts from
     * stableSince.
     */
    public int lastAccelX;
    public int lastAccelY;
    public int lastAccelZ;
    public long stableSince = 0;
    public boolean stable = false;
    public int motionState = 0;

    /**
     * isOpen is only stored in enabled. Registration order does not matter here, but destroy must
     * undo each registration.
     */
    public CameraGrap(Context context, boolean isOpen) {
        SurfaceTexture surfaceTexture;
        this.context = context;
        enabled = isOpen;
        usePreviewBuffer = true;
        previewCallback = new PreviewCallbackHandler(this);
        new MediaRecorder();
        surfaceTexture = previewTexture;
        if (surfaceTexture != null) {
            surfaceTexture.release();
            previewTexture = null;
        }
        // The camera needs a preview target even though no view shows the frames. openCamera hands
        // this texture to setPreviewTexture so frames still reach the preview callback.
        previewTexture = new SurfaceTexture(10);

        configReceiver = new ConfigChangeReceiver(this);
        IntentFilter configFilter = new IntentFilter();
        configFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        configFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // The RECEIVER_NOT_EXPORTED flag exists from API 33. On those versions a failed
        // registration is logged instead of thrown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            try {
                context.registerReceiver(configReceiver, configFilter, Context.RECEIVER_NOT_EXPORTED);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            context.registerReceiver(configReceiver, configFilter);
        }

        sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null on devices that have no accelerometer.
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // motionState 0 makes the first sensor event store a baseline instead of comparing against
        // zeros.
        motionState = 0; // reset at start
        stable = false;
        lastAccelX = 0;
        lastAccelY = 0;
        lastAccelZ = 0;

        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);

        orientationListener = new OrientationListener(this, this.context);
        // The listener is enabled only when the device can report orientation; otherwise it is
        // kept disabled.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }
    }

    public boolean enabled = false;
    public long autoFocusIntervalMs = 40;
    public long lastSensorTimeMs = 0;
    public long focusStartTime = 0;
    public int maxRetries = 12;
    public realPreviewSize realPreviewSize = null;
    /**
     * When not -1, openCamera opens this id instead of the one found by facing. cameraId still
     * holds the searched id, which setTorch checks.
     */
    public int forcedCameraId = -1;
    public long lastTimestamp = 0;
    public long frameInterval = 0;
    public long limitStartTime = 0;
    public int limitFrameCount = 0;
    public long fpsStatTime = 0;


    /**
     * Starts at -1 so the first call to applyDisplayRotation is never skipped as a repeat.
     */
    public int lastOrientation = -1;

    /**
     * display_rotate is only used to skip repeated calls, so calling with 90 twice returns at once
     * the second time. The orientation actually applied comes from the orientation field, and only
     * while the system auto-rotate setting is on.
     */
    public static void applyDisplayRotation(CameraGrap cameraGrap, int display_rotate) {
        if (display_rotate == cameraGrap.lastOrientation) {
            return;
        }
        cameraGrap.lastOrientation = display_rotate;
        boolean isauto = false;

        if (cameraGrap.context != null) {
            // If the setting cannot be read, the value stays 0 and is treated as auto-rotate off,
            // so the camera is left untouched.
            int isAutoRotation = 0;
            try {
                isAutoRotation = Settings.System.getInt(cameraGrap.context.getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION);
            } catch (Settings.SettingNotFoundException e1) {
                e1.printStackTrace();
            }
            isauto = (1 == isAutoRotation);
        }
        if (isauto) {
            cameraGrap.orientationFixed = false;
            try {
                if (cameraGrap.camera != null) {
                    if (cameraGrap.cameraParameters != null) {
                        // Portrait turns the display orientation to 90 degrees and landscape to 0,
                        // the same mapping openCamera uses.
                        if (cameraGrap.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                            cameraGrap.cameraParameters.set("orientation", "portrait");
                            cameraGrap.camera.setDisplayOrientation(90);
                            Log.d("", "updateAngle--portrait");
                        } else {
                            cameraGrap.cameraParameters.set("orientation", "landscape");
                            Log.d("", "updateAngle--landscape");
                            cameraGrap.camera.setDisplayOrientation(0);
                        }

                        cameraGrap.camera.setParameters(cameraGrap.cameraParameters);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Edits the cached cameraParameters and pushes the whole cached set. setExposureCompensation,
     * setSceneMode and applyDisplayRotation share that cache, so each push also resends their
     * earlier changes.
     */
    public final void setWhiteBalance(String mode) {
        if (camera != null) {
            cameraParameters.setWhiteBalance(mode);
        }
        try {
            camera.setParameters(cameraParameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Returns null while no camera is open.
     */
    public final List getSupportedWhiteBalances() {
        if (camera != null) {
            return cameraParameters.getSupportedWhiteBalance();
        }
        return null;
    }

    /**
     * Use getMinExposure and getMaxExposure to find the valid range; both return 0 while no camera
     * is open.
     */
    public final void setExposureCompensation(int value) {
        if (camera != null) {
            cameraParameters.setExposureCompensation(value);
        }
        try {
            camera.setParameters(cameraParameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final int getMaxExposure() {
        if (camera != null) {
            return cameraParameters.getMaxExposureCompensation();
        }
        return 0;
    }

    public final int getMinExposure() {
        if (camera != null) {
            return cameraParameters.getMinExposureCompensation();
        }
        return 0;
    }

    public final void setSceneMode(String mode) {
        if (camera != null) {
            cameraParameters.setSceneMode(mode);
        }
        try {
            camera.setParameters(cameraParameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final List getSupportedSceneModes() {
        if (camera != null) {
            return cameraParameters.getSupportedSceneModes();
        }
        return null;
    }

    /**
     * Reads fresh parameters from the camera instead of the cache. Values above the maximum are
     * clamped, so 50 with a maximum of 30 sets 30, and the call does nothing when zoom is
     * unsupported or the maximum is 0.
     */
    public final void setZoom(int value) {
        if (camera != null) {
            Camera.Parameters p = camera.getParameters();
            if (!p.isZoomSupported()) {
                return;
            }
            int max_zoom = p.getMaxZoom();
            if (max_zoom == 0) {
                return;
            }
            int zoom = value > max_zoom ? max_zoom : value;
            p.setZoom(zoom);
            camera.setParameters(p);

        }
    }

    /**
     * Acts only on camera id 0 and reads fresh parameters. With on=true it toggles between off and
     * torch, so two calls turn the torch on and then off again. With on=false it switches off only
     * a torch that is currently lit.
     */
    public final void setTorch(boolean on) {
        if (camera == null) {
            return;
        }
        try {
            if (cameraId == 0) {
                if (on) {
                    Camera.Parameters p = camera.getParameters();
                    if (p.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
                        p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        camera.setParameters(p);
                    } else {
                        p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(p);
                    }
                } else {
                    Camera.Parameters p = camera.getParameters();
                    if (p.getFlashMode() != null && p.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                        p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(p);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears whichever callback usePreviewBuffer says is registered so no frames arrive after
     * stopping, then marks the state STOP. Exceptions are swallowed.
     */
    public final void stopPreview() {
        if (camera == null) {
            return;
        }
        try {
            if (usePreviewBuffer) {
                camera.setPreviewCallbackWithBuffer(null);
                camera.stopPreview();
            } else {
                camera.setPreviewCallback(null);
                camera.stopPreview();
            }
            if (cameraState != CameraState.STOP) {
                cameraState = CameraState.STOP;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Preview is stopped and callbacks are cleared before the camera is released.
     */
    public final void closeCamera() {
        stopPreview();
        releaseCamera();
    }

    /**
     * Both callbacks are cleared because either kind may be registered. Setting camera to null
     * afterwards makes the other methods treat the camera as closed.
     */
    public final void releaseCamera() {
        try {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.setPreviewCallbackWithBuffer(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the index of the first camera with the requested facing. It returns -1 when no
     * camera matches or the query throws.
     */
    public static int findCameraId(boolean frontFacing) {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            int numCameras = Camera.getNumberOfCameras();
            for (int i = 0; i < numCameras; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == (frontFacing ? Camera.CameraInfo.CAMERA_FACING_FRONT
                        : Camera.CameraInfo.CAMERA_FACING_BACK)) {
                    return i;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return -1;
    }

    /**
     * Closes any open camera, opens a new one and configures it fully before starting preview. The
     * return value only records whether Camera.open gave a camera. If a later setup step fails,
     * the camera is released but the result stays true.
     */
    public final synchronized boolean openCamera() {
        if (camera != null) {
            stopPreview();
            releaseCamera();
            camera = null;
        }
        if (useBackCamera) {
            cameraId = findCameraId(false);
        } else {
            cameraId = findCameraId(true);
        }
        // No camera with the requested facing falls back to id 0.
        if (cameraId == -1) {
            cameraId = 0;
        }
        try {
            if (forcedCameraId != -1) {
                camera = Camera.open(forcedCameraId);
            } else {
                camera = Camera.open(cameraId);
            }
        } catch (Exception e) {
            camera = null;
            // A failed open marks the state ERROR, and the method returns false.
            cameraState = CameraState.ERROR;
        }

        if (camera != null) {
            DebugLog.appendAndLog(new StringBuilder("open camera::"), cameraId, "");
        }
        boolean click = camera != null;
        if (click) {
            cameraOpened = true;
            System.currentTimeMillis();
            // The label lets a setup failure jump past the focus handling, which needs a live
            // camera.
            setup:
            if (camera != null) {
                try {
                    // The buffer is rebuilt on every open because the preview size can differ
                    // between opens.
                    previewBuffer = null;
                    cameraParameters = camera.getParameters();
                    cameraParameters.setPreviewFormat(previewFormat);

                    DisplayMetrics dm = new DisplayMetrics();
                    WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
                    wm.getDefaultDisplay().getMetrics(dm);
                    int swidth = dm.widthPixels;
                    DisplayMetrics dm2 = new DisplayMetrics();
                    WindowManager wma = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
                    wma.getDefaultDisplay().getMetrics(dm2);
                    int sheight = dm2.heightPixels;

                    int tmp = 0;
                    // Landscape uses the screen size or the custom values as they are. In portrait
                    // the screen sides are swapped, so a 1080x2340 screen gives 2340x1080. Custom
                    // values are never swapped, so customWidth 1280 and customHeight 720 give
                    // 1280x720 in either orientation.
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (customWidth > 0) {
                            swidth = customWidth;
                        }
                        if (customHeight > 0) {
                            sheight = customHeight;
                        }
                    } else {
                        if (customWidth > 0) {
                            tmp = customWidth;
                        } else {
                            tmp = sheight;
                        }
                        if (customHeight > 0) {
                            sheight = customHeight;
                        } else {
                            sheight = swidth;
                        }
                        swidth = tmp;
                    }
                    Point screenResolution = new Point(swidth, sheight);

                    // The point returned by CameraSizeUtil becomes the preview size that all later
                    // buffer sizing depends on.
                    Point bestPoint = CameraSizeUtil.chooseBestSize(cameraParameters.getSupportedPreviewSizes(),
                            screenResolution, camera.new Size(PREFERRED_PREVIEW_SIZE[0], PREFERRED_PREVIEW_SIZE[1]));
                    previewWidth = bestPoint.x;
                    previewHeight = bestPoint.y;
                    cameraParameters.setPreviewSize(previewWidth, previewHeight);
                    cameraParameters.setRotation(rotation);

                    Log.d("", "camera captureSize::" + previewWidth + "" + previewHeight);
                    // For NV21 the Y plane takes width*height bytes and the interleaved chroma
                    // plane takes half that. At 1280x720 that is 921600 + 460800 = 1382400 bytes.
                    int dataLineStride = bestPoint.x;
                    int planeSize = dataLineStride * bestPoint.y;
                    int bufferSize = planeSize * 3 / 2;
                    previewBuffer = new byte[bufferSize];

                    // After sorting with SizeAscendingComparator, the loop takes the first size
                    // whose width exceeds 1500, or the last size if none does. Widths 640, 1280,
                    // 1920, 4000 give 1920, and widths 640, 1280 give 1280.
                    List<Camera.Size> listSize = this.cameraParameters.getSupportedPictureSizes();
                    Camera.Size goodSize = camera.new Size(PREFERRED_PICTURE_SIZE[0], PREFERRED_PICTURE_SIZE[1]);
                    if (listSize != null && !listSize.isEmpty()) {
                        Collections.sort(listSize, new SizeAscendingComparator());
                        int mid = 0;
                        for (Iterator<Camera.Size> i = listSize.iterator(); i.hasNext(); ) {
                            Camera.Size s = i.next();
                            if (s.width > 1500) {// 选1080
                                break;
                            }
                            mid++;
                        }
                        if (mid == listSize.size()) {
                            goodSize = listSize.get(mid - 1);
                        } else {
                            goodSize = listSize.get(mid);
                        }
                    }
                    this.cameraParameters.setPictureSize(goodSize.width, goodSize.height);
                    // JPEG is chosen at quality 100 only when the camera lists it; otherwise the
                    // default picture format stays.
                    List<Integer> flist = this.cameraParameters.getSupportedPictureFormats();
                    for (int i = 0; i < flist.size(); i++) {
                        if (ImageFormat.JPEG == flist.get(i)) {
                            this.cameraParameters.setPictureFormat(ImageFormat.JPEG);
                            this.cameraParameters.setJpegQuality(100);
                            break;
                        }
                    }
                    // Pick the fps range whose bounds are closest to the target fps
                    List<int[]> fpsRanges = this.cameraParameters.getSupportedPreviewFpsRange();
                    // The Camera API gives fps values multiplied by 1000. The range with the
                    // smallest summed distance to the target wins, and ties keep the earlier
                    // range. For target 25: [15000,30000] scores 15000, [30000,30000] scores 10000
                    // and [25000,25000] scores 0, so it wins. An empty list throws, and the catch
                    // below releases the camera.
                    int expectedFps = targetFps * 1000;
                    int[] closestRange = fpsRanges.get(0);
                    int measure = Math.abs(closestRange[0] - expectedFps) + Math.abs(closestRange[1] - expectedFps);
                    for (int[] range : fpsRanges) {
                        int curMeasure = Math.abs(range[0] - expectedFps) + Math.abs(range[1] - expectedFps);
                        if (curMeasure < measure) {
                            closestRange = range;
                            measure = curMeasure;
                        }
                    }
                    this.cameraParameters.setPreviewFpsRange(closestRange[0], closestRange[1]);
                    Log.d("", "===============fps===" + closestRange[0] + " " + closestRange[1]);
                    // The integer division runs before the conversion to float, so an upper bound
                    // of 29970 gives 29.
                    float frameRate = closestRange[1] / 1000;
                    if (frameRate <= 0) {
                        Log.d("", "framerate should be positive but got " + frameRate);
                    }
                    this.frameRate = (int) frameRate;
                    Log.d("", "========fps " + this.targetFps + " " + this.frameRate);
                    // Continuous-picture focus is used when supported; otherwise the camera's
                    // default focus mode is kept.
                    List<String> flist2 = this.cameraParameters.getSupportedFocusModes();
                    for (int i = 0; i < flist2.size(); i++) {
                        if (Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(flist2.get(i))) {
                            this.cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                            break;
                        }
                    }
                    if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                        this.cameraParameters.set("orientation", "portrait");
                        camera.setDisplayOrientation(90);
                    } else {
                        this.cameraParameters.set("orientation", "landscape");
                        camera.setDisplayOrientation(0);
                    }

                    // With buffer-based callbacks, the camera delivers frames only while a buffer
                    // is queued. Each delivered buffer must go back through addCallbackBuffer
                    // before the next frame can arrive.
                    usePreviewBuffer = true;
                    camera.setPreviewCallbackWithBuffer(previewCallback);
                    camera.addCallbackBuffer(previewBuffer);
                    camera.setPreviewTexture(previewTexture);

                    if (this.cameraParameters.isVideoStabilizationSupported()) {
                        this.cameraParameters.setVideoStabilization(true);
                    }
                    // All parameters, including the preview size, are applied before startPreview.
                    camera.setParameters(this.cameraParameters);
                    camera.startPreview();
                    if (cameraState != CameraState.START) {
                        cameraState = CameraState.START;
                    }
                    Log.d("", cameraParameters.getPreviewFormat() + "");
                    orientationFixed = false;
                } catch (Exception e) {
                    // Any setup failure releases the camera. cameraState keeps its previous value.
                    Log.d("", "set camera error:: " + e.toString());
                    this.releaseCamera();
                    // Setup failed; skip the focus handling below
                    break setup;
                }
                try {
                    // Only AUTO and MACRO modes start a focus cycle here. Errors while reading the
                    // focus mode are ignored.
                    String mode = camera.getParameters().getFocusMode();
                    if (Camera.Parameters.FOCUS_MODE_AUTO.equals(mode) || Camera.Parameters.FOCUS_MODE_MACRO.equals(mode)) {
                        camera.autoFocus(null);
                    }
                } catch (Exception e) {

                }
                camera.cancelAutoFocus();
            }
            if (firstOpenPending == 1) {
                firstOpenPending = 0;
            }
        }
        return click;
    }

    /**
     * Undoes the three registrations made by the constructor. It does not touch the camera, so
     * call closeCamera separately.
     */
    public final void destroy() {
        context.unregisterReceiver(configReceiver);
        orientationListener.disable();
        orientationListener = null;
        if (sensorManager != null) {
            sensorManager.unregisterListener(this, accelerometer);
        }
    }

    /**
     * The focus result is not used.
     */
    @Override
    public final void onAutoFocus(boolean success, Camera camera) {

        new Point(500, 500);

    }

    /**
     * A tap on any view this instance listens to starts one autofocus pass with no result
     * callback.
     */
    @Override
    public final void onClick(View v) {
        if (null != camera) {
            camera.autoFocus(null);
        }
    }

    /**
     * Values are cut to whole m/s² before they are compared. A change of 1 on two axes gives
     * sqrt(2) ≈ 1.414, which counts as motion, while a change of 1 on one axis gives 1.0, which
     * counts as still. The first still sample after motion sets stableSince. The first later still
     * sample more than 300 ms after that focuses at (100,100) once.
     */
    @Override
    public final void onSensorChanged(SensorEvent event) {
        if (event.sensor == null) {
            return;
        }
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

            int x = (int) event.values[0];
            int y = (int) event.values[1];
            int z = (int) event.values[2];

            calendar = Calendar.getInstance();
            long stamp = calendar.getTimeInMillis();
            calendar.get(Calendar.SECOND);

            if (motionState != 0) { // we have some value

                int dx = Math.abs(lastAccelX - x);
                int dy = Math.abs(lastAccelY - y);
                int dz = Math.abs(lastAccelZ - z);

                double magnitude = Math.sqrt(dx * dx + dy * dy + dz * dz);

                // Refocus once the device has been still for more than 300 ms after moving
                if (magnitude > 1.4) {
                    motionState = 2;
                } else {
                    if (motionState == 2) {
                        stableSince = stamp;
                        stable = true;
                    }
                    if (stable && (stamp - stableSince > 300)) {
                        stable = false;
                        triggerFocusAt(new Point(100, 100));
                    }
                    motionState = 1;
                }
            } else { // first value just storing
                stableSince = stamp;
                motionState = 1;
            }

            lastAccelX = x;
            lastAccelY = y;
            lastAccelZ = z;
        }
    }

    /**
     * Maps a screen point into the camera's [-1000,1000] area space, with screen y driving left
     * and screen x driving top. Only left and top are clamped. On a 1080x2340 screen, (100,100) at
     * coefficient 1.0 gives a side of 300, areaX -814 and areaY -914. That makes left -1064,
     * clamped to -1000, and top -964, so the rect is (-1000,-964,-700,-664).
     */
    public final Rect computeFocusRect(float x, float y, float coefficient) {

        int focusAreaSize = Float.valueOf(300 * coefficient).intValue();
        int screenWidth = 0;
        int screenHeight = 0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        if (wm != null) {
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            String log = "widthPixels = " + screenWidth + ",heightPixels = " + screenHeight + "\n,densityDpi = "
                    + dm.densityDpi + "\n,density = " + dm.density + ",scaledDensity = " + dm.scaledDensity;
            Log.d("display", log);
        }

        // Map screen coordinates to the camera's [-1000, 1000] area space
        int areaX = (int) (x / (float) screenWidth * 2000 - 1000);
        int areaY = (int) (y / (float) screenHeight * 2000 - 1000);
        int left = areaY - (focusAreaSize / 2);
        int top = areaX - (focusAreaSize / 2);

        if (left > 1000) {
            left = 1000;
        } else if (left < -1000) {
            left = -1000;
        }

        if (top > 1000) {
            top = 1000;
        } else if (top < -1000) {
            top = -1000;
        }

        int right = left + focusAreaSize;
        int bottom = top + focusAreaSize;

        RectF oval = new RectF(left, top, right, bottom);

        return new Rect(Math.round(oval.left), Math.round(oval.top), Math.round(oval.right), Math.round(oval.bottom));
    }

    /**
     * When focus areas are supported, it cancels any running focus and sets AUTO mode with one
     * area of weight 1000 before starting autofocus. This replaces the continuous mode chosen in
     * openCamera. Without area support it only runs a plain autofocus.
     */
    public final void triggerFocusAt(Point point) {
        if (camera != null) {
            try {
                Camera.Parameters cameraParameters = camera.getParameters();
                int maxFocusAreas = cameraParameters.getMaxNumFocusAreas();
                if (maxFocusAreas > 0) {
                    camera.cancelAutoFocus();
                    ArrayList<Camera.Area> focusArea = new ArrayList<Camera.Area>();
                    cameraParameters.getPreviewSize();
                    Rect focusRect = computeFocusRect(point.x, point.y, 1.0F);
                    computeFocusRect(point.x, point.y, 1.5F);
                    focusArea.add(new Camera.Area(focusRect, 1000));

                    cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    cameraParameters.setFocusAreas(focusArea);
                    try {
                        camera.setParameters(cameraParameters);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    camera.autoFocus(null);
                } else {
                    camera.autoFocus(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every configuration other than landscape is stored as portrait. The value takes effect on
     * the next openCamera or applyDisplayRotation, and the state is set to START whether or not
     * preview is running.
     */
    public final synchronized void refreshOrientation() {
        this.cameraState = CameraState.START;
        int ori = this.context.getResources().getConfiguration().orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            this.orientation = Configuration.ORIENTATION_LANDSCAPE;
        } else {
            this.orientation = Configuration.ORIENTATION_PORTRAIT;
        }
    }
}
