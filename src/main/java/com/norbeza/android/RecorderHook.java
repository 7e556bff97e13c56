/*
 * Declares no methods, so implementing it adds no behaviour of its own.
 */
package com.norbeza.android;

public interface RecorderHook {
}
