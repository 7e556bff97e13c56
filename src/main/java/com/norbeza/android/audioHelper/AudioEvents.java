package com.norbeza.android.audioHelper;

/**
 * Marker for the audio state listener held by VcsBridgeUtil; AudioHelperListener implements it.
 */
public interface AudioEvents {
}
