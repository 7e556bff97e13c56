/*
 * Wraps an MtAudience as a list item with a settable name and a click callback that gets the item
 * and its position.
 */
package com.pellalio.vcs

import com.ys7.ezm.http.response.bean.MtAudience
import com.ys7.ezm.ui.base.YsBaseDto

class AudienceDto(audience: MtAudience) : YsBaseDto<MtAudience>(audience) {
    var name: String? = null
    var listener: OnAudienceClickListener? = null

    interface OnAudienceClickListener {
        fun onItemClick(dto: AudienceDto, position: Int)
    }
}
