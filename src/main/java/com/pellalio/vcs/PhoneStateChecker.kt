package com.pellalio.vcs

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.ys7.ezm.application.EzmSDK

/**
 * Whether the phone-state permission still has to be asked for. PhoneCallMonitor needs it to
 * learn of an incoming phone call, which interrupts the media call.
 */
object PhoneStateChecker {
    fun shouldRequest(): Boolean {
        return ContextCompat.checkSelfPermission(EzmSDK.getContext(), Manifest.permission.READ_PHONE_STATE) !=
            PackageManager.PERMISSION_GRANTED
    }
}
