/*
 * Logging helper that appends an int to a builder and logs the resulting text under a tag.
 */
package com.norbeza.android;

import android.util.Log;

public abstract class DebugLog {
    public static void appendAndLog(StringBuilder builder, int value, String tag) {
        Log.d(tag, builder.append(value).toString());
    }
}
