/*
 * Gives LiveData a lifecycle that is driven by hand. It is STARTED as soon as it is built. stop()
 * drops it to CREATED and start() raises it back, so observers bound to it receive values only
 * while it is started.
 */
package com.ys7.ezm.livedata

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

class ManualLifecycleOwner : LifecycleOwner {
    private val registryLazy = lazy { LifecycleRegistry(this) }

    private val registry: LifecycleRegistry by registryLazy

    init {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    fun stop() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }

    fun start() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    override fun getLifecycle(): Lifecycle {
        return registry
    }
}
