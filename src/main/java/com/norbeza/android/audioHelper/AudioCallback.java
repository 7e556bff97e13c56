package com.norbeza.android.audioHelper;

/**
 * Marker for AudioRouteManager.logger; SinkHolder implements it.
 */
public interface AudioCallback {
}
