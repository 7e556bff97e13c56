/*
 * Binds a waiting-room row: the display nickname, an avatar loaded through Glide on top of a
 * nickname text fallback and, when a chat message is attached, its time, its content and a count
 * badge taken from position. Tapping the row passes the context and the account data to the
 * listener's onAccountAction.
 */
package com.ys7.ezm.ui.adapter.room

import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pellalio.vcs.DateTimeUtils
import com.pellalio.vcs.ItemChatBubbleBinding
import com.pellalio.vcs.MeetingCopyUtil
import com.pellalio.vcs.WaitingRoomItem
import com.ys7.ezm.ui.presenter.RoomPresenterUtil
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.BaseHolder

class ChatListItemHolder (itemView: View, adapter: RecyclerView.Adapter<*>) : BaseHolder<WaitingRoomItem?>(itemView, adapter) {
	private val binding = ItemChatBubbleBinding.bind(itemView)

	override fun setData(data: BaseDto<*>) {
		val dto = data as WaitingRoomItem

		val nickname = RoomPresenterUtil.getDisplayNickname(dto.data)
		binding.memberNameText.text = nickname

		// Clearing the Glide request first stops a recycled row from showing the last account's
		// portrait when this account has none.
		Glide.with(holderView.context).clear(binding.avatarImage)
		binding.avatarImage.setImageDrawable(null)
		binding.avatarImage.text = nickname

		val portrait = MeetingCopyUtil.getAccountPortraitUrl(dto.data)
		if ( ! TextUtils.isEmpty(portrait)) {
			Glide.with(holderView.context).load(portrait).into(binding.avatarImage)
		}

		if (null != dto.chatMessage) {
			// Counts above 99 are capped in the text, so 150 shows 99+. A count of 0 or less hides
			// the card with INVISIBLE, so it still takes up its space.
			binding.bubbleText.text = if (dto.position > 99) "99+" else "${dto.position}"
			binding.bubbleCard.visibility = if (dto.position > 0) View.VISIBLE else View.INVISIBLE

			// Only hours and minutes on a 24-hour clock are shown, with no date.
			binding.timeText.text = DateTimeUtils.formatTime(dto.chatMessage!!.time, "HH:mm")
			binding.messageText.text = dto.chatMessage!!.content
			binding.bubbleCard.visibility = if (dto.position > 0) View.VISIBLE else View.INVISIBLE
			binding.timeText.visibility = View.VISIBLE
			binding.messageText.visibility = View.VISIBLE

		} else {
			// INVISIBLE rather than GONE keeps the row the same size whether or not it has a
			// message.
			binding.bubbleCard.visibility = View.INVISIBLE
			binding.timeText.visibility = View.INVISIBLE
			binding.messageText.visibility = View.INVISIBLE
		}

		binding.contentLayout.setOnClickListener { v: View? ->
			dto.listener.onAccountAction(holderView.context, dto.data)
		}
	}
}
