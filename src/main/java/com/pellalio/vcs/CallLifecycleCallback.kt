/*
 * Adapts a CallStateListener to EzmLifecycleCallback: call-state queries pass straight to the
 * listener, and the call is ended only when the app moves to the background; resumed activities
 * are ignored.
 */
package com.pellalio.vcs

import com.ys7.ezm.application.EzmLifecycleCallback

class CallLifecycleCallback(private val callback: CallStateListener) : EzmLifecycleCallback {
    interface CallStateListener {
        fun isCalling(): Boolean
        fun isCallCreator(): Boolean
        fun endCallInBackground()
    }

    override fun isCalling(): Boolean {
        return callback.isCalling()
    }

    override fun isCallCreator(): Boolean {
        return callback.isCallCreator()
    }

    override fun onBackground(background: Boolean) {
        if (background) callback.endCallInBackground()
    }

    override fun onActivityResumed(activity: String) {
    }

}
