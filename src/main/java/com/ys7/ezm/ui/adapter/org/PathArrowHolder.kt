/*
 * Holder for a row whose view needs no data: setData ignores the DTO, so the layout is shown
 * exactly as inflated.
 */
package com.ys7.ezm.ui.adapter.org

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pellalio.vcs.EmptyDto2
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.BaseHolder

class PathArrowHolder(itemView: View, adapter: RecyclerView.Adapter<*>) : BaseHolder<EmptyDto2?>(itemView, adapter) {

	override fun setData(data: BaseDto<*>) {

	}
}
