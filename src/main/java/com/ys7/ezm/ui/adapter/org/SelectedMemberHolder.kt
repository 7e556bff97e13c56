/*
 * Binds a MemberItem2 to an avatar and a name. The delete control is shown and wired to the
 * listener's onEvent only when the item is selected; otherwise it is hidden with GONE and its
 * listener is removed.
 */
package com.ys7.ezm.ui.adapter.org

import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pellalio.vcs.ItemMemberBinding
import com.pellalio.vcs.MemberItem2
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.BaseHolder

class SelectedMemberHolder(itemView: View, adapter: RecyclerView.Adapter<*>) : BaseHolder<MemberItem2?>(itemView, adapter) {
	private val binding = ItemMemberBinding.bind(itemView)

	override fun setData(data: BaseDto<*>) {
		val dto = data as MemberItem2
		// The pending Glide load is cancelled and the drawable reset before binding, so a recycled
		// view cannot show the previous member's portrait or receive it late. When the portrait is
		// empty, the nickname text remains as the avatar.
		Glide.with(holderView.context).clear(binding.ivAvatar)
		binding.ivAvatar.setImageDrawable(null)
		binding.ivAvatar.text = dto.data.account.nickname
		val portrait = dto.data.account.portrait
		if ( ! TextUtils.isEmpty(portrait)) {
			Glide.with(holderView.context).load(portrait).into(binding.ivAvatar)
		}
		binding.tvMemberName.text = dto.data.account.nickname

		if (dto.selected) {
			binding.tvDelete.visibility = View.VISIBLE
			binding.tvDelete.setOnClickListener { v: View? ->
				dto.listener.onEvent(dto)
			}
		} else {
			binding.tvDelete.visibility = View.GONE
			binding.tvDelete.setOnClickListener(null)
		}
	}
}
