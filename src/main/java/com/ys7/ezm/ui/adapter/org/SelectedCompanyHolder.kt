/*
 * Shows a selected corporation's name next to a delete control. Tapping delete hands the whole
 * CorporationDto to its listener's onEvent, and that listener does the removal.
 */
package com.ys7.ezm.ui.adapter.org

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pellalio.vcs.CorporationDto
import com.pellalio.vcs.OrgItemBinding2
import com.ys7.ezm.http.response.bean.MtCorporation
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.BaseHolder

class SelectedCompanyHolder(itemView: View, adapter: RecyclerView.Adapter<*>) : BaseHolder<CorporationDto?>(itemView, adapter) {
	private val binding = OrgItemBinding2.bind(itemView)

	override fun setData(data: BaseDto<*>) {
		val dto = data as CorporationDto

		// The payload is cast again to MtCorporation, so a CorporationDto carrying anything else
		// fails here with ClassCastException.
		binding.tvOrgName.text = (dto.data as MtCorporation).name
		binding.tvDelete.setOnClickListener { v: View? ->
			dto.getListener().onEvent(dto)
		}
	}
}
