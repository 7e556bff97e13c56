/*
 * Sends a call invitation to an account as one comma-separated key:value text built from room
 * number, caller names, portrait, call id and call type, and exposes a shared calling flag.
 */
package com.pellalio.vcs

import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.application.EzmSDK

class CallNotifier {

    companion object {
        private var calling = false
        fun isCalling(): Boolean {
            return calling
        }

        fun sendCallInfo(accountId: String, roomNo: String, callId: String, callType: Int) {
            // voicecall is derived from callType: callType 1 gives voicecall:0, and any other
            // value gives voicecall:1.
            MessageManager.getInstance().sendMessage(
                accountId,
                String.format(
                    "roomNo:%s,nickname:%s,portrait:%s,callid:%s,en_nickname:%s,callType:%s,voicecall:%s",
                    roomNo, EzmSDK.getEzmListener().requestUsername(),
                    EzmHelper.getInstance().portrait, callId,
                    EzmSDK.getEzmListener().requestUsernameEn(), callType, if (callType != 1) 1 else 0
                )
            )
        }
    }

}
