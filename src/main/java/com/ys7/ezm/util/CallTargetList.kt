/*
 * A list that starts with one MtCallTarget made from the given names, portrait and callId.
 */
package com.ys7.ezm.util

import com.ys7.ezm.entity.MtCallTarget

class CallTargetList(
    nickname: String?,
    nicknameEn: String?,
    portrait: String?,
    callId: String?
) : ArrayList<MtCallTarget>() {
    init {
        add(MtCallTarget("", nickname, nicknameEn, portrait, callId))
    }
}
