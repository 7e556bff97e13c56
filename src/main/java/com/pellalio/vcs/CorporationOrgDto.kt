/*
 * Wraps an MtCorporationOrg as a list item that carries its listener and mutable checked, enabled
 * and expanded flags.
 */
package com.pellalio.vcs

import com.ys7.ezm.http.response.bean.MtCorporationOrg
import com.ys7.ezm.ui.widget.rvbase.BaseDto

class CorporationOrgDto(t: MtCorporationOrg, val listener: CorpOrgListener) : BaseDto<MtCorporationOrg>(t) {
    var isChecked: Boolean = false
    var isEnabled = true
    var isExpanded: Boolean = false
}
