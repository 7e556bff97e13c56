package com.norbeza.android;

import com.norbeza.android.audioHelper.AudioStateListener;

public final class PauseCallback implements AudioStateListener {
    public final VcsBridgeUtil controller;

    public PauseCallback(VcsBridgeUtil controller) {
        this.controller = controller;
    }

    /**
     * audioOK is set on every change. Silence mutes the native layer only when mctrl exists.
     * Otherwise the stored speaker setting is reapplied.
     */
    @Override
    public final void onAudioStateChanged(boolean silent) {
        this.controller.audioOK = true;
        if (silent) {
            if (controller.mctrl != null) {
                anylive.setopt(6, 0, 1, "silence");// 通知底层静音
            }
        } else {
            controller.setSpeakerOn(controller.speakerOn);
        }
    }

    /**
     * A call in progress pauses (silences) the engine's audio, and the end of the call resumes it.
     */
    public final void setPaused(boolean paused) {
        onAudioStateChanged(paused);
    }
}
