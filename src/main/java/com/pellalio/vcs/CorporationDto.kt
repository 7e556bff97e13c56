/*
 * Wraps an MtCorporation as a list item and carries a RoomListener alongside it for whatever binds
 * the item.
 */
package com.pellalio.vcs

import com.ys7.ezm.http.response.bean.MtCorporation
import com.ys7.ezm.ui.widget.rvbase.BaseDto

class CorporationDto(t: MtCorporation, private val listener: RoomListener) : BaseDto<MtCorporation?>(t) {
    fun getListener(): RoomListener {
        return listener
    }
}
