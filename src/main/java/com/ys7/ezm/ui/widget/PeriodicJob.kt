/*
 * Runs a callback on the main thread once per second, starting one second after start, until stop
 * cancels it. start is ignored while a job exists, so a second callback is dropped. stop clears
 * the job so that start works again.
 */
package com.ys7.ezm.ui.widget

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PeriodicJob {
    private var job: Job? = null

    fun start(f: () -> Unit) {
        if (job == null) {
            // Each start creates a fresh scope; the loop waits on IO and switches to Main only to
            // run f.
            job = CoroutineScope(Dispatchers.IO).launch {
                try {
                    // 每秒在主线程执行一次 f
                    delay(1000L)
                    while (true) {
                        withContext(Dispatchers.Main) {
                            f()
                        }
                        delay(1000L)
                    }
                } catch (e: Exception) {
                    // 取消或出错时结束循环
                }
            }
        }
    }

    fun stop() {
        job?.cancel()
        job = null
    }
}
