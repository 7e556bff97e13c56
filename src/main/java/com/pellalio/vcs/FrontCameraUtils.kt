package com.pellalio.vcs

import android.os.Build

/**
 * Front-camera device checks.
 */
object FrontCameraUtils {

    /**
     * The Nexus 6P mounts its front camera sensor turned, so its preview input needs rotating.
     */
    @JvmStatic
    fun isNexus6P(): Boolean = "Nexus 6P" == Build.MODEL
}
