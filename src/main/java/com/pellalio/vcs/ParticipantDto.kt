/*
 * List item that wraps an account and a selection listener, with a mutable index, display name,
 * extra info and picked ChatBean.
 */
package com.pellalio.vcs

import com.ys7.ezm.ui.widget.rvbase.BaseDto

class ParticipantDto(account: Models.Account, listener: OnAccountSelectedListener) :
    BaseDto<Models.Account>(account) {
    var pickedItem: ChatBean? = null
    val listener: OnAccountSelectedListener = listener

    var index: Int = 0

    var displayName: String? = null
    var extraInfo: String? = null

    interface OnAccountSelectedListener {
        fun onAccountSelected(account: Models.Account?)
    }
}
