package com.norbeza.android.audioHelper;

/**
 * Told when call audio must go silent (a phone call took the line) or may play again.
 */
public interface AudioStateListener {
    void onAudioStateChanged(boolean silent);
}
