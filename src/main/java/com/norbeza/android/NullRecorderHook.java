/*
 * RecorderHook implementation that declares no members of its own.
 */
package com.norbeza.android;

public final class NullRecorderHook implements RecorderHook {
}
