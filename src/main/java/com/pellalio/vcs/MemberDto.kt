/*
 * Generic list item wrapping a member value. It carries a nullable presenter, StreamControl and
 * action listener, all set after construction.
 */
package com.pellalio.vcs

import com.ys7.ezm.ui.widget.rvbase.BaseDto

open class MemberDto<T>(t: T) : BaseDto<T>(t) {
    var presenter: ConferencePresenter? = null
    var extra: StreamControl? = null
    var listener: OnAccountActionListener? = null

    interface OnAccountActionListener {
        val position: Int
        fun onAccountAction(account: Models.Account, subStream: Boolean, showFlow: Boolean, adapterPosition: Int)
    }
}
