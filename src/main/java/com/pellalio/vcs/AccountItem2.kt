/*
 * Pairs an MtCorporationAccount, handed to BaseDto, with mutable selected and enabled state and an
 * optional click callback.
 */
package com.pellalio.vcs

import com.ys7.ezm.http.response.bean.MtCorporationAccount
import com.ys7.ezm.ui.widget.rvbase.BaseDto

class AccountItem2(account: MtCorporationAccount) : BaseDto<MtCorporationAccount>(account) {

    var selected: Boolean = false

    var enabled: Boolean = true

    /**
     * Stays null until a caller assigns one.
     */
    var listener: OnItemClickListener? = null

    fun interface OnItemClickListener {
        fun onItemClick(pos: Int)
    }

}
