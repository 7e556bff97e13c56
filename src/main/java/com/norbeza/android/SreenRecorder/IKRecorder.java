/*
 * Settings are gathered in fields, then startScreenRecording copies the ones it uses as extras
 * onto one service Intent together with the capture result, puts the screen listener in the
 * service's static slot, and starts the service, in the foreground from Android O on. isRecording
 * guards both start and stop, so repeated calls are ignored, and an error from the service clears
 * it. Most setters only affect the next start; setIKRecorderListener and adaptive reach a running
 * service through its static methods.
 */
package com.norbeza.android.SreenRecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.DisplayMetrics;
import android.util.Log;

import com.norbeza.android.VCS_EVENT_TYPE;

/**
 * Starts and stops IKScreenRecordService with the settings made on it. The service's frames and
 * status go to the ScreenListener; an error the service reports through its "listener"
 * ResultReceiver goes to IKRecorderListener.IKRecorderOnError.
 */
public class IKRecorder {
    private static final String TAG = "IKRecorder";
    private Context context;
    private IKRecorderListener recorderListener;
    private ScreenListener screenListener = null;
    /**
     * Set when a start is requested and cleared by stopScreenRecording or by an error from the
     * service.
     */
    private boolean isRecording = false;
    /**
     * Both stay 0 unless setScreenDimensions is called first, and are sent as they are.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Stays 1 until setScreenDimensions reads the real densityDpi.
     */
    private int screenDensity = 1;
    private int recordMode = VCS_EVENT_TYPE.EncoderMode;
    /**
     * Defaults: 1536 * 1000 = 1,536,000 for video, 15 fps, and 128000 for audio at 44100 Hz; they
     * are sent even when customSettings stays false.
     */
    private int videoBitrate = 1536 * 1000;
    private int videoFrameRate = 15;
    private int audioBitrate = 128000;
    private int audioSamplingRate = 44100;
    private String audioSource = "DEFAULT";
    private String videoEncoder = "DEFAULT";
    private String outputFormat = "DEFAULT";
    private String outputPath = null;
    private String fileName = null;
    private int notificationSmallIcon = 0;
    private String notificationTitle = "";
    private String notificationDescription = "";
    private String notificationButtonText = "";
    private boolean showNotification = true;
    private boolean alterable = false;
    private boolean xbit = false;
    private boolean audioEnabled = false;
    /**
     * Set by any of the seven audio, video and format setters and never reset, so setting a
     * default value again still sends enableCustomSettings as true.
     */
    private boolean customSettings = false;

    public IKRecorder(Context context, IKRecorderListener listener) {
        this.context = context;
        this.recorderListener = listener;
    }

    /**
     * Also swaps the listener on a running service, which holds it in a static slot.
     */
    public void setIKRecorderListener(ScreenListener listener) {
        screenListener = listener;
        if (isRecording) {
            IKScreenRecordService.setRecordListener(listener);
        }
    }

    /**
     * Bitrate step for the running screen encoder (used when xbit is on).
     */
    public void adaptive(int level) {
        // Goes straight to the service's static method, whether or not this recorder started it.
        IKScreenRecordService.setBitadaptive(level);
    }

    /**
     * Density comes from the context passed here, not the one held by the recorder; the sizes are
     * not checked.
     */
    public void setScreenDimensions(int width, int height, Context context) {
        screenWidth = width;
        screenHeight = height;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenDensity = metrics.densityDpi;
    }

    public void startScreenRecording(Intent data, int resultCode, Activity activity) {
        // A second start while one is active is ignored, along with its new data and settings.
        if (isRecording) {
            return;
        }
        Intent service = new Intent(context, IKScreenRecordService.class);
        service.putExtra("code", resultCode);
        service.putExtra("data", data);
        service.putExtra("width", screenWidth);
        service.putExtra("height", screenHeight);
        service.putExtra("Mode", recordMode);
        service.putExtra("xbit", xbit);
        service.putExtra("alterable", alterable);
        service.putExtra("modetype", 0);
        service.putExtra("density", screenDensity);
        service.putExtra("quality", true);
        service.putExtra("audio", audioEnabled);
        service.putExtra("audioSource", audioSource);
        service.putExtra("videoEncoder", videoEncoder);
        service.putExtra("videoFrameRate", videoFrameRate);
        service.putExtra("videoBitrate", videoBitrate);
        service.putExtra("audioBitrate", audioBitrate);
        service.putExtra("audioSamplingRate", audioSamplingRate);
        service.putExtra("outputFormat", outputFormat);
        service.putExtra("enableCustomSettings", customSettings);
        // When off, the three notification text extras are left out of the Intent altogether.
        if (showNotification) {
            service.putExtra("notificationTitle", notificationTitle);
            service.putExtra("notificationDescription", notificationDescription);
            service.putExtra("notificationButtonText", notificationButtonText);
        }
        // The main-looper Handler makes onReceiveResult run on the main thread, and the
        // ResultReceiver reaches the service inside the Intent. Any result code it receives is
        // treated as an error.
        service.putExtra(IKScreenRecordService.BUNDLED_LISTENER, new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int code, Bundle resultData) {
                // resultData may be null, and the reason is then null too.
                String reason = resultData != null ? resultData.getString("errorReason") : null;
                Log.e(TAG, "screen record error " + code + " " + reason);
                // Clearing the flag lets a new start through and makes a later stopScreenRecording
                // return early without calling IKRecorderOnComplete.
                isRecording = false;
                if (recorderListener != null) {
                    recorderListener.IKRecorderOnError(VCS_EVENT_TYPE.ScreenRecordError, reason);
                }
            }
        });
        // Set before the start request, so the listener is already in place when the service
        // begins.
        IKScreenRecordService.setRecordListener(screenListener);
        // From Android O a service started this way must call startForeground soon after it
        // starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(service);
        } else {
            context.startService(service);
        }
        // Marked busy as soon as the start is requested, not when the service confirms it.
        isRecording = true;
    }

    public void stopScreenRecording() {
        if (!isRecording) {
            return;
        }
        // Cleared before stopping, and IKRecorderOnComplete fires right after the stop request
        // rather than when the service has finished.
        isRecording = false;
        context.stopService(new Intent(context, IKScreenRecordService.class));
        if (recorderListener != null) {
            recorderListener.IKRecorderOnComplete();
        }
    }

    public void release() {
        stopScreenRecording();
        // Empties the service's static slot so it no longer holds this recorder's listener; after
        // release, errors from any later start are only logged, because recorderListener is null.
        IKScreenRecordService.setRecordListener(null);
        screenListener = null;
        recorderListener = null;
    }

    public boolean isBusyRecording() {
        return isRecording;
    }

    /**
     * Settings changed here and below take effect at the next startScreenRecording; a running
     * service keeps the values it was started with.
     */
    public void setAudioSource(String source) {
        audioSource = source;
        customSettings = true;
    }

    public void setVideoEncoder(String encoder) {
        videoEncoder = encoder;
        customSettings = true;
    }

    public void setAudioSamplingRate(int samplingRate) {
        audioSamplingRate = samplingRate;
        customSettings = true;
    }

    public void setAudioBitrate(int bitrate) {
        audioBitrate = bitrate;
        customSettings = true;
    }

    public void setOutputFormat(String format) {
        outputFormat = format;
        customSettings = true;
    }

    public void setVideoBitrate(int bitrate) {
        videoBitrate = bitrate;
        customSettings = true;
    }

    public void setVideoFrameRate(int fps) {
        videoFrameRate = fps;
        customSettings = true;
    }

    public void setOutputPath(String path) {
        outputPath = path;
    }

    public void setFileName(String name) {
        fileName = name;
    }

    public void setNotificationSmallIcon(int drawable) {
        notificationSmallIcon = drawable;
    }

    public void setNotificationTitle(String title) {
        notificationTitle = title;
    }

    public void setNotificationDescription(String description) {
        notificationDescription = description;
    }

    public void setNotificationButtonText(String text) {
        notificationButtonText = text;
    }

    public void setScreenRecoderMode(int mode) {
        recordMode = mode;
    }

    /**
     * Controls only whether the notification text extras are sent.
     */
    public void shouldShowNotification(boolean show) {
        showNotification = show;
    }

    public void setalterable(boolean alterable) {
        this.alterable = alterable;
    }

    public void setXbit(boolean xbit) {
        this.xbit = xbit;
    }

    /**
     * Sets, rather than reads, whether the audio extra asks for audio.
     */
    public void isAudioEnabled(boolean enabled) {
        audioEnabled = enabled;
    }
}
