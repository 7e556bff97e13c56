package com.norbeza.android.audioHelper;

import android.content.Context;
import android.media.AudioManager;

public final class BluetoothScoHelper {

    /**
     * True when the system reports Bluetooth SCO audio on.
     */
    public static boolean isScoActive(Context context) {
        if (context == null) {
            return false;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && audioManager.isBluetoothScoOn();
    }
}
