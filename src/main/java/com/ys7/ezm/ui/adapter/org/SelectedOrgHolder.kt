/*
 * Shows a selected CorpOrgDto's name next to a delete control. Tapping delete reports the DTO to
 * its listener through onSelected.
 */
package com.ys7.ezm.ui.adapter.org

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pellalio.vcs.CorpOrgDto
import com.pellalio.vcs.OrgItemBinding2
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.BaseHolder

class SelectedOrgHolder(itemView: View, adapter: RecyclerView.Adapter<*>) : BaseHolder<CorpOrgDto?>(itemView, adapter) {
	private val binding = OrgItemBinding2.bind(itemView)

	override fun setData(data: BaseDto<*>) {
		val dto = data as CorpOrgDto

		binding.tvOrgName.text = dto.data.name
		binding.tvDelete.setOnClickListener { v: View? ->
			dto.listener.onSelected(dto)
		}
	}
}
