/*
 * Wraps a member for a list row with an edit flag, a member type and a delete callback; the nested
 * interface receives the whole row object when a delete is requested.
 */
package com.pellalio.vcs

import com.ys7.ezm.http.response.bean.MtGetMemberBean
import com.ys7.ezm.ui.widget.rvbase.BaseDto

class MemberDto2(m: MtGetMemberBean, listener: OnDeleteListener, canEdit: Boolean, memberType: Int) : BaseDto<MtGetMemberBean>(m) {
    val editable: Boolean = canEdit
    val memberType: Int = memberType
    val deleteListener: OnDeleteListener = listener
    interface OnDeleteListener {
        fun onDelete(membDto: MemberDto2)
    }
}
