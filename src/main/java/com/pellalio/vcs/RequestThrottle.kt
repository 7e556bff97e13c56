/*
 * Limits how often a keyed action may run: a key is let through only when more than gap
 * milliseconds have passed since it was last let through. State lives in one in-memory map for the
 * process. Callers use canProceed or isThrottled with one of the named keys and their own gap.
 */
package com.pellalio.vcs

object RequestThrottle {
    private const val defaultGapMillis = 1000L

    val refreshDetailKey = "key_refresh_detail"
    val createMeetingKey = "key_create_meeting"
    val createMeetingBtnKey = "key_create_meeting_btn"
    val updateMcuKey = "key_update_mcu"

    /**
     * 内部用于记录每个key最后一次获取到可执行权限的时间戳
     */
    private val lastTriggerTimes = mutableMapOf<String, Long>()

    /**
     * 核心方法：检查指定的key是否会被限流
     * @param key 用于区分不同请求的标识，如 "key1"
     * @param gap 限流间隔时间（毫秒）
     * @return 如果被限流返回true，否则返回false
     */
    fun isThrottled(key: String, gap: Long): Boolean {
        // Throttled calls do not update the timestamp, so the window always counts from the last
        // allowed call.
        val currentTime = System.currentTimeMillis()
        val lastTime = lastTriggerTimes[key]

        if (lastTime == null) {
            // 第一次调用，记录时间，不限流
            lastTriggerTimes[key] = currentTime
            return false
        }

        // Strictly greater than gap: with gap 1000 and a first call at t=0, a call at t=1000 is
        // throttled and one at t=1001 proceeds and resets the time to 1001.
        if (currentTime - lastTime > gap) {
            // 已过限流期，更新时间戳，不限流
            lastTriggerTimes[key] = currentTime
            return false
        } else {
            // 仍在限流期内
            return true
        }
    }

    /**
     * 便捷方法：判断是否可以执行（即不被限流）
     * @return 如果可以执行返回true，如果被限流返回false
     */
    fun canProceed(key: String, gap: Long): Boolean {
        return !isThrottled(key, gap)
    }
}
