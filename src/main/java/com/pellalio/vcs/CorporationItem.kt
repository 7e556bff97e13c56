package com.pellalio.vcs

import com.ys7.ezm.http.response.bean.MtCorporation
import com.ys7.ezm.ui.widget.rvbase.BaseDto

/**
 * A list entry wrapping a corporation, with a selection flag that starts checked.
 */
class CorporationItem(t: MtCorporation, val listener: CorporationSelectListener) : BaseDto<MtCorporation>(t) {

    var checked: Boolean = true
}
