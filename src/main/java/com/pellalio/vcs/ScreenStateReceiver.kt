/*
 * Tracks whether the screen is on and whether the user has unlocked, and publishes both on the
 * default EventBus as a ScreenOnOffEvent after every broadcast it receives. Both flags start true
 * and persist between broadcasts in this receiver instance.
 */
package com.pellalio.vcs

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.ys7.ezm.event.ScreenOnOffEvent
import org.greenrobot.eventbus.EventBus

class ScreenStateReceiver : BroadcastReceiver() {
    private var isScreenOn: Boolean = true
    private var userPresent: Boolean = true
    override fun onReceive(context: Context?, intent: Intent?) {
        when {
            // Screen off clears both flags, so a later SCREEN_ON still reports userPresent false
            // until USER_PRESENT arrives.
            Intent.ACTION_SCREEN_OFF == intent?.action -> {
                isScreenOn = false
                userPresent = false
            }

            Intent.ACTION_SCREEN_ON == intent?.action -> {
                isScreenOn = true
            }

            Intent.ACTION_USER_PRESENT == intent?.action ?: null -> {
                userPresent = true
            }
        }
        // Posted for any intent, including unmatched actions, which repeat the current state
        // unchanged.
        EventBus.getDefault().post(ScreenOnOffEvent(isScreenOn, userPresent))
    }

}
