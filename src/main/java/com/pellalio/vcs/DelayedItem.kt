/*
 * Wraps data as a Delayed element that expires 20 ms after it is created; ordering compares the
 * remaining delays in milliseconds.
 */
package com.pellalio.vcs

import java.util.concurrent.Delayed
import java.util.concurrent.TimeUnit

/*
* 带到期时间的延迟队列元素
* */

class DelayedItem<T>(
    val data: T
) : Delayed {
    private var delayMillis = 20L
    private var expireTime = System.currentTimeMillis() + delayMillis

    override fun compareTo(other: Delayed): Int {
        return (getDelay(TimeUnit.MILLISECONDS) - other.getDelay(TimeUnit.MILLISECONDS)).toInt()
    }

    override fun getDelay(unit: TimeUnit): Long {
        return unit.convert(expireTime - System.currentTimeMillis(), TimeUnit.MILLISECONDS)
    }
}
