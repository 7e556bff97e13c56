/*
 * Holds one MtCorporation row for a recycler list, with a selected flag set from outside, an
 * externally read-only enabled flag that starts true, and a CorporationListener2.
 */
package com.pellalio.vcs

import com.ys7.ezm.http.response.bean.MtCorporation
import com.ys7.ezm.ui.widget.rvbase.BaseDto

class CorporationItem3(item: MtCorporation, val listener: CorporationListener2) : BaseDto<MtCorporation>(item) {
    private var selected: Boolean = false

    fun setSelected(check: Boolean) {
        this.selected = check
    }

    fun isSelected(): Boolean = selected

    var isEnabled: Boolean = true
        private set
}
