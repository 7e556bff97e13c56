/*
 * Marker interface that declares no methods.
 */
package com.norbeza.android;

public interface EventHook {
}
