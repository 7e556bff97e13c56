/*
 * Tracks phone calls so a running conference can react to them. startListening registers one
 * CallStateListener with the TelephonyManager, and its callback keeps the shared inCall flag and
 * reports answered calls. All state sits in the companion object, so there is one copy per
 * process. A listener is registered only when the package check passes, READ_PHONE_STATE is
 * granted and none is registered yet.
 */
package com.pellalio.vcs

import android.Manifest
import android.content.Context
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import com.permissionx.guolindev.PermissionX
import com.ys7.ezm.application.EzmSDK
import com.ys7.ezm.event.MtOnPhoneCallEvent
import com.ys7.ezm.ui.mediacall.MediaCallInvokeHelper
import org.greenrobot.eventbus.EventBus

class PhoneCallMonitor {
    companion object {
        private var phoneStateListener: PhoneStateListener? = null
        /**
         * True from ringing or off-hook until the line goes idle; setInCall also lets other code
         * set it directly.
         */
        private var inCall = false//是否正接听电话

        fun setInCall(inCall: Boolean) {
            this.inCall = inCall
        }

        fun isInCall(): Boolean = inCall

        fun startListening() {
            if (MeetingCopyUtil.isMoaPackage() && PermissionX.isGranted(
                    EzmSDK.getContext(),
                    Manifest.permission.READ_PHONE_STATE
                ) && phoneStateListener == null
            ) {
                val telephonyManager =
                    EzmSDK.getContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                // The listener is stored before listen is called, so the null check above stops
                // later calls from registering a second one; nothing here unregisters it.
                val phoneStateListener = CallStateListener()
                this.phoneStateListener = phoneStateListener
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
            }
        }

        class CallStateListener : PhoneStateListener() {
            override fun onCallStateChanged(
                state: Int,
                phoneNumber: String?
            ) {
                super.onCallStateChanged(state, phoneNumber)
                when (state) {
                    // 铃声响起
                    TelephonyManager.CALL_STATE_RINGING -> {
                        setInCall(true)
                        Logger.d("onCallStateChanged:CALL_STATE_RINGING")
                    }
                    // 接听电话
                    TelephonyManager.CALL_STATE_OFFHOOK -> {
                        setInCall(true)
                        Logger.d("onCallStateChanged:CALL_STATE_OFFHOOK")
                        // Only answering posts MtOnPhoneCallEvent and interrupts the media call;
                        // ringing just raises the flag.
                        EventBus.getDefault().post(MtOnPhoneCallEvent())
                        MediaCallInvokeHelper.onPhoneCallInterrupt()
                    }
                    // 电话挂断
                    TelephonyManager.CALL_STATE_IDLE -> {
                        setInCall(false)
                        Logger.d("onCallStateChanged:CALL_STATE_IDLE")
                    }
                }
            }
        }
    }
}
