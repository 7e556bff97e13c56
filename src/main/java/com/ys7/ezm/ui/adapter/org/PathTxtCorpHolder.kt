/*
 * Binds a CorporationItem to one text view showing the corporation name. A checked item gets the
 * ezm_MainC color and sends taps to its listener's onCorporationSelected; an unchecked item gets
 * the ezm_SecondFCW color and does not respond to taps.
 */
package com.ys7.ezm.ui.adapter.org

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pellalio.vcs.CorporationItem
import com.pellalio.vcs.CorporationTextBinding
import com.ys7.ezm.R
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.BaseHolder

class PathTxtCorpHolder(itemView: View, adapter: RecyclerView.Adapter<*>) : BaseHolder<CorporationItem?>(itemView, adapter) {
	private val binding = CorporationTextBinding.bind(itemView)

	override fun setData(data: BaseDto<*>) {
		val dto = data as CorporationItem
		binding.textView.text = dto.data.name

		if (dto.checked) {
			binding.textView.setTextColor(holderView.context.resources.getColor(R.color.ezm_MainC))
			binding.textView.setOnClickListener { dto.listener.onCorporationSelected(dto.data) }
		} else {
			// The listener must be cleared here because holders are recycled: otherwise an
			// unchecked row could still fire the selection of an item bound to it earlier.
			binding.textView.setOnClickListener(null)
			binding.textView.setTextColor(holderView.context.resources.getColor(R.color.ezm_SecondFCW))
		}
	}
}
