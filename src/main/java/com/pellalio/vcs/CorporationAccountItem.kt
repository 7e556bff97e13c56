/*
 * Row DTO for a corporation account, holding a select listener and mutable select, expand, enabled
 * and highlight flags.
 */
package com.pellalio.vcs

import com.ys7.ezm.http.response.bean.MtCorporationAccount
import com.ys7.ezm.ui.widget.rvbase.BaseDto

class CorporationAccountItem(t: MtCorporationAccount, val onMemberSelectListener: DtoListener) : BaseDto<MtCorporationAccount>(t) {
    var selected = false
    var expanded = false
    var enabled = true
    var highlighted = false
}
