/*
 * Lets the host app report whether it is running in the background.
 */
package com.ys7.ezm.application

/**
 * 宿主App是否处于后台运行
 */
interface EzmBackgroundRunningCallback {
    fun isBackgroundRunning(): Boolean
}
