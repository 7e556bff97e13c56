package com.pellalio.vcs

import android.util.Log

/**
 * The SDK's logcat logger. Every level writes one line under the tag "EzmSDK"; a null message is
 * written as "null". format, trace and record hand the text back so a call can log and pass the
 * same text on, e.g. leaveRoom(Logger.record(msg)).
 */
object Logger {

    private const val TAG = "EzmSDK"

    private fun text(msg: String?): String = msg ?: "null"

    @JvmStatic
    fun d(msg: String?) {
        Log.d(TAG, text(msg))
    }

    @JvmStatic
    fun debug(msg: String?) {
        Log.d(TAG, text(msg))
    }

    @JvmStatic
    fun log(msg: String?) {
        Log.d(TAG, text(msg))
    }

    /**
     * Logs under the given tag instead of the SDK tag.
     */
    @JvmStatic
    fun log(tag: String?, msg: String?) {
        Log.d(tag ?: TAG, text(msg))
    }

    @JvmStatic
    fun i(msg: String?) {
        Log.i(TAG, text(msg))
    }

    @JvmStatic
    fun info(msg: String?) {
        Log.i(TAG, text(msg))
    }

    @JvmStatic
    fun v(msg: String?) {
        Log.v(TAG, text(msg))
    }

    @JvmStatic
    fun verbose(msg: String?) {
        Log.v(TAG, text(msg))
    }

    @JvmStatic
    fun warn(msg: String?) {
        Log.w(TAG, text(msg))
    }

    @JvmStatic
    fun error(msg: String?) {
        Log.e(TAG, text(msg))
    }

    /**
     * Does not log: returns the text prefixed with the calling thread, for a click or step that is
     * logged by the caller, e.g. Logger.debug(Logger.format("tvLeave===onLeave")).
     */
    @JvmStatic
    fun format(msg: String?): String {
        return "[" + Thread.currentThread().name + "]" + text(msg)
    }

    /**
     * Logs the text at debug level and returns it unchanged.
     */
    @JvmStatic
    fun trace(msg: String?): String {
        Log.d(TAG, text(msg))
        return text(msg)
    }

    /**
     * Logs the text at info level and returns it unchanged.
     */
    @JvmStatic
    fun record(msg: String?): String {
        Log.i(TAG, text(msg))
        return text(msg)
    }
}
