package com.norbeza.android.audioHelper;

import android.media.AudioManager;
import android.util.Log;

/**
 * Focus requested by AudioRouteManager.start(). Regaining focus applies the current route again.
 */
public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final AudioRouteManager player;

    public AudioFocusListener(AudioRouteManager player) {
        this.player = player;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.d("kkp", "onAudioFocusChange " + focusChange);
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN && player.audioManager != null) {
            player.updateAudioRoute();
        }
    }
}
