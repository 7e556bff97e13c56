package com.norbeza.android.audioHelper;

/**
 * Marker implemented by AudioRouteManager.
 */
public interface AudioRouteCallback {
}
