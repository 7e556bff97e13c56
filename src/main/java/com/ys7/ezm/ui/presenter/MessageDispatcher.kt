/*
 * Collects items handed to enqueue from any thread and delivers them in groups to a BatchCallback
 * on a private HandlerThread, with at most one flush waiting at a time. The first enqueue after a
 * flush posts a FlushTask to run 300 ms later, and items added in the meantime join that batch.
 * For example, items enqueued at 0 ms and 100 ms arrive together in one onBatch call at about 300
 * ms.
 */
package com.ys7.ezm.ui.presenter

import android.os.Handler
import android.os.HandlerThread
import java.util.ArrayList
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean

class MessageDispatcher<T> (
    private val callback: BatchCallback<T>
) {
    private var handler: Handler
    private val queue = ConcurrentLinkedQueue<T>()
    /**
     * True while a flush is posted but not yet started, so a second one is not posted.
     */
    private val scheduled = AtomicBoolean(false)
    private val delayMillis = 300L
    private val flushTask = FlushTask()

    init {
        val thread = HandlerThread("MessageDispatcher")
        thread.start()
        handler = Handler(thread.looper)
    }

    /**
     * Ends the dispatcher's HandlerThread; a batch still waiting for its delay is dropped.
     */
    fun stop() {
        handler.looper.quitSafely()
    }

    fun getCallback(): BatchCallback<T> {
        return callback
    }

    fun enqueue(msg: T) {
        queue.add(msg)
        scheduleFlush(true)
    }

    /**
     * Acts only when the flag actually changes, so repeated enqueue calls within the window post
     * nothing more.
     */
    @Synchronized
    private fun scheduleFlush(schedule: Boolean) {
        if (scheduled.get() != schedule) {
            scheduled.set(schedule)
            if (schedule) {
                handler.postDelayed( { runTask(flushTask) }, delayMillis)
            }
        }
    }

    private fun runTask(task: () -> Unit) {
        task.invoke()
    }

    interface BatchCallback<T> {
        fun onBatch(batch: List<T>)
    }
    private inner class FlushTask : () -> Unit{
        override fun invoke() {
            // Cleared before draining, so an enqueue during the drain or the callback posts the
            // next flush instead of waiting for this one.
            scheduleFlush(false)
            val batch: MutableList<T> = ArrayList()
            var msg: T? = queue.poll()
            while (msg != null) {
                batch.add(msg)
                msg = queue.poll()
            }
            if (batch.size > 0) {
                getCallback().onBatch(batch)
            }
            // Items that arrived after the drain loop ended get their own delayed flush.
            if (queue.size > 0) {
                scheduleFlush(true)
            }
        }

    }
}
