package com.pellalio.vcs

import com.ys7.ezm.ui.widget.rvbase.BaseDto

/**
 * A list entry with no payload; its data can only be null.
 */
class EmptyItem(v: Void?) : BaseDto<Void?>(v)
