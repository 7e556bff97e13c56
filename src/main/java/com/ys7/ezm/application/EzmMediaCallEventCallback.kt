package com.ys7.ezm.application

/**
 * 呼叫事件回调
 */
interface EzmMediaCallEventCallback {
    /**
     * 呼叫超时
     */
    fun onTimeout(isCaller: Boolean)
}
