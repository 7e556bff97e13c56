/*
 * Holder for an EmptyDto row; setData does nothing, which leaves the inflated layout exactly as it
 * was built.
 */
package com.ys7.ezm.ui.adapter.room

import android.content.Context
import android.view.View
import com.pellalio.vcs.EmptyDto
import com.ys7.ezm.ui.base.YsRvBaseHolder

class MtAudienceErrorHolder (itemView: View, context: Context)
	: YsRvBaseHolder<EmptyDto>(itemView, context) {

	override fun setData(t: EmptyDto) {
	}
}
