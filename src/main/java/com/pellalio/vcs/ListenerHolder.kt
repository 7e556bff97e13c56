/*
 * Holds one process-wide nullable Marker listener; clearListener resets it to null.
 */
package com.pellalio.vcs

class ListenerHolder {
    companion object {
        private var listener: Marker? = null

        fun setListener(l: Marker?) {
            listener = l
        }

        fun clearListener() {
            setListener(null)
        }

    }
}
