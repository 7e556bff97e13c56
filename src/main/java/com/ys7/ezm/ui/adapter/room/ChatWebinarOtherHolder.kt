/*
 * Binds another participant's chat message: an avatar through Glide on top of a nickname fallback,
 * the name, the content and a private tag. A tap on the avatar counts only while
 * RoomLiveData.chatEnabled is true. It then hides the keyboard and opens ChatSetsAudienceDialog
 * with the message and the DTO's chat permissions, unless isTargetHost reports the sender as a
 * host.
 */
package com.ys7.ezm.ui.adapter.room

import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pellalio.vcs.ChatDto
import com.pellalio.vcs.ChatSetsAudienceDialog
import com.pellalio.vcs.ConferenceMemberItemBinding
import com.pellalio.vcs.RoomLiveData
import com.pellalio.vcs.Models
import com.pellalio.vcs.SystemUtils2
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.presenter.MeetingRoomPresenter
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.BaseHolder

class ChatWebinarOtherHolder (itemView: View, adapter: RecyclerView.Adapter<*>) : BaseHolder<ChatDto?>(itemView, adapter) {
	private val binding = ConferenceMemberItemBinding.bind(itemView)

	override fun setData(data: BaseDto<*>) {
		val chatDto = data as ChatDto

		// The view is recycled, so the old Glide request and image are cleared before the new
		// avatar is set.
		Glide.with(holderView.context).clear(binding.avatar)
		binding.avatar.setImageDrawable(null)
		binding.avatar.text = chatDto.data.nickname
		binding.message.text = chatDto.data.content
		binding.name.text = chatDto.data.nickname

		if ( ! TextUtils.isEmpty(chatDto.data.avatarUrl)) {
			Glide.with(holderView.context).load(chatDto.data.avatarUrl).into(binding.avatar)
		}

		// Any non-empty targetId marks the message as private.
		if (!TextUtils.isEmpty(chatDto.data.targetId)) {
			binding.privateTag.visibility = View.VISIBLE
		} else {
			binding.privateTag.visibility = View.GONE
		}

		binding.avatar.setOnClickListener { v: View? ->
			if (RoomLiveData.chatEnabled.value == true) {
				val accountId = chatDto.data.accountId
				// 会议管理者为应答目标时，不能指定聊天对象
				if ( ! isTargetHost(accountId)) {
					// The context is cast to YsBaseActivity, so the holder must be inflated with
					// that activity's context, or the tap throws ClassCastException.
					SystemUtils2.hideKeyboard(holderView.context as YsBaseActivity)
					ChatSetsAudienceDialog(holderView.context, chatDto.data, chatDto.chatPermissions).show()
				}
			}
		}
	}

	/**
	 * True only when the account is in MeetingRoomPresenter.accountMap with role CR_Host or CR_UnionHost; an
	 * unknown account returns false, so the dialog may open.
	 */
	private fun isTargetHost(accountId: String): Boolean {
		val conferenceMember = MeetingRoomPresenter.accountMap[accountId]
		return conferenceMember != null && (conferenceMember.role == Models.ConferenceRole.CR_UnionHost || conferenceMember.role == Models.ConferenceRole.CR_Host)
	}
}
