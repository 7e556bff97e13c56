/*
 * Runs only the latest search task on the main looper after its delay. Each post removes the
 * pending wrapper and schedules a new one that logs and runs the task.
 */
package com.pellalio.vcs

import android.os.Handler
import android.os.Looper

object SearchDebouncer {
    private val handler = Handler(Looper.getMainLooper())
    private var pendingSearch: Runnable? = null

    fun postSearch(action: SearchTask, delayMillis: Long) {
        pendingSearch?.let { handler.removeCallbacks(it) }
        pendingSearch = Runnable {
            executeSearch(action)
        }
        handler.postDelayed(pendingSearch!!, delayMillis)
    }

    private fun executeSearch(search: SearchTask) {
        Logger.log("SearchUtils", "executeSearch")

        search.run()
    }

    interface SearchTask {
        fun run()
    }

    fun cancelSearch() {
        // Clears everything queued on this handler, not just searches.
        handler.removeCallbacksAndMessages(null)
    }
}
