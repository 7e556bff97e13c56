/*
 * A list row model that wraps a single Long time value.
 */
package com.pellalio.vcs

import com.ys7.ezm.ui.widget.rvbase.BaseDto

class TimeDto(time: Long) : BaseDto<Long>(time)
