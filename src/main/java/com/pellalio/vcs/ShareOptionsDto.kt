/*
 * List item wrapping a mutable ShareOptions record; any listener set as callback exposes onAction,
 * and enabled is the only flag starting true.
 */
package com.pellalio.vcs

import com.ys7.ezm.ui.widget.rvbase.BaseDto

class ShareOptionsDto(d: ShareOptions) : BaseDto<ShareOptionsDto.ShareOptions>(d) {
    class ShareOptions {
        var callback: OnActionListener? = null
        var index = 0
        var title: String? = null
        var selected = false
        var expanded = false
        var enabled = true
        var checked = false
        var locked = false
        var hidden = false
    }

    interface OnActionListener {
        fun onAction()
    }
}
