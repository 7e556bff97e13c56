/*
 * List item for an external contact; it starts with no contact, type fixed at 0 and no listener.
 */
package com.pellalio.vcs

import com.ys7.ezm.entity.ExternalContactBean
import com.ys7.ezm.ui.widget.rvbase.BaseDto

class ExternalContactItem protected constructor() : BaseDto<ExternalContactBean?>(null) {
    val type: Int = 0
    val contact: CallEventListener? = null
}
