/*
 * Callbacks for screen sharing and its recording: confirmation, close, recording start, stop and
 * error, timeout, upload status, jam-level changes and coded errors.
 */
package com.pellalio.vcs.interfaces;

public interface ScreenEvent {
    void onScreenConfirm(boolean success, String data);

    void onClose(String shareId);

    void onRecordingStart();

    void onRecordingError(String shareId);

    void onRecordingStop();

    void onTimeOut();

    void onUploadStatus(String success);

    void onJamLevelChanged(int jamLevel);

    void onError(int error, String msg);
}
