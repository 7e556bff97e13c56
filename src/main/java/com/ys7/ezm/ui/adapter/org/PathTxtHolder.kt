/*
 * Binds an OrgListItem to one text view showing the org name. A selected item gets the ezm_MainC
 * color and sends taps to its listener's onOrgSelected; any other item gets the ezm_SecondFCW
 * color and its click listener is removed.
 */
package com.ys7.ezm.ui.adapter.org

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pellalio.vcs.OrgListItem
import com.pellalio.vcs.TextViewBinding
import com.ys7.ezm.R
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.BaseHolder

class PathTxtHolder(itemView: View, adapter: RecyclerView.Adapter<*>) : BaseHolder<OrgListItem?>(itemView, adapter) {
	private val binding = TextViewBinding.bind(itemView)

	override fun setData(data: BaseDto<*>) {
		// The cast throws ClassCastException for any other BaseDto, so the adapter must route only
		// OrgListItem to this holder.
		val dto = data as OrgListItem
		binding.textView.text = dto.data.name

		if (dto.isSelected()) {
			binding.textView.setTextColor(holderView.context.resources.getColor(R.color.ezm_MainC))
			binding.textView.setOnClickListener { dto.getListener().onOrgSelected(dto.data) }
		} else {
			binding.textView.setOnClickListener(null)
			binding.textView.setTextColor(holderView.context.resources.getColor(R.color.ezm_SecondFCW))
		}
	}
}
