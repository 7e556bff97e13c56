/*
 * Holder for a NoDataDto row; setData binds nothing, so the inflated layout appears unchanged.
 */
package com.ys7.ezm.ui.adapter.room

import android.content.Context
import android.view.View
import com.pellalio.vcs.NoDataDto
import com.ys7.ezm.ui.base.YsRvBaseHolder

class MtAudienceEmptyHolder (itemView: View, context: Context)
	: YsRvBaseHolder<NoDataDto>(itemView, context) {

	override fun setData(t: NoDataDto) {
	}
}
