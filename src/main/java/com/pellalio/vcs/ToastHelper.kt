/*
 * Exposes shouldToast, which returns false for any argument, including the default true.
 */
package com.pellalio.vcs

public class ToastHelper {

    public companion object {

        public fun shouldToast(isToast: Boolean = true): Boolean {
            return false
        }

    }
}
