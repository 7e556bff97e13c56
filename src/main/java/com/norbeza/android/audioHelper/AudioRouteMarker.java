/*
 * Empty marker interface; AudioRouteManager implements it.
 */
package com.norbeza.android.audioHelper;

public interface AudioRouteMarker {
}
