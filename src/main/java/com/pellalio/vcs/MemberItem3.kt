package com.pellalio.vcs

import com.ys7.ezm.http.response.bean.MtGetMemberBean
import com.ys7.ezm.ui.widget.rvbase.BaseDto

/**
 * A list entry wrapping a member, with an editable flag and a listener that receives this item on
 * delete.
 */
class MemberItem3(
    m: MtGetMemberBean,
    val onDeleteListener: OnDeleteListener,
    val editable: Boolean
) : BaseDto<MtGetMemberBean>(m) {

    interface OnDeleteListener {
        fun onDelete(dto: MemberItem3)
    }
}
