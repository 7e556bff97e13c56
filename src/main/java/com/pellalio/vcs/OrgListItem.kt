/*
 * Wraps an organization record for a list, carrying its callback and a selection flag that starts
 * as selected.
 */
package com.pellalio.vcs

import com.ys7.ezm.http.response.bean.MtCorporationOrg
import com.ys7.ezm.ui.widget.rvbase.BaseDto

class OrgListItem(t: MtCorporationOrg, private val listener: CorpOrgCallback) : BaseDto<MtCorporationOrg>(t) {

    private var selected = true

    fun getListener(): CorpOrgCallback {
        return listener
    }

    fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    fun isSelected(): Boolean {
        return selected
    }
}
