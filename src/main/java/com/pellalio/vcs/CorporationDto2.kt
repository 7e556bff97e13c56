/*
 * Wraps a corporation for a list row, keeping its listener and a mutable selection flag that
 * starts false.
 */
package com.pellalio.vcs

import com.ys7.ezm.http.response.bean.MtCorporation
import com.ys7.ezm.ui.widget.rvbase.BaseDto

class CorporationDto2(t: MtCorporation, listener: CorporationListener3) : BaseDto<MtCorporation>(t) {
    val listener: CorporationListener3 = listener
    var selected: Boolean = false
}
