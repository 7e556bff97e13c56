/*
 * Wraps a corporation record for the shared list adapter, adding a mutable selection flag and the
 * listener that its row callbacks use.
 */
package com.pellalio.vcs

import com.ys7.ezm.http.response.bean.MtCorporation
import com.ys7.ezm.ui.widget.rvbase.BaseDto

class CorporationItem2(corporation: MtCorporation, private val listener: CorporationListener) :
    BaseDto<MtCorporation>(corporation) {
    var selected: Boolean = false

    fun getListener(): CorporationListener {
        return listener
    }
}
