/*
 * Row DTO for a meeting member with a conference listener; it starts out selected.
 */
package com.pellalio.vcs

import com.ys7.ezm.http.response.bean.MtGetMemberBean
import com.ys7.ezm.ui.widget.rvbase.BaseDto

class MemberItem2(t: MtGetMemberBean, val listener: ConfListener) : BaseDto<MtGetMemberBean>(t) {
    var selected = true
}
