/*
 * Binds a ChatItem2 message with its avatar and content. When targetId is non-empty, the name line
 * shows the target's nickname and the send and private labels appear. Otherwise the name line
 * shows the sender's own nickname and both labels are removed with GONE.
 */
package com.ys7.ezm.ui.adapter.room

import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pellalio.vcs.ChatItem2
import com.pellalio.vcs.MessageItemBinding
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.BaseHolder

class ChatWebinarSelfHolder (itemView: View, adapter: RecyclerView.Adapter<*>) : BaseHolder<ChatItem2?>(itemView, adapter) {
	private val binding = MessageItemBinding.bind(itemView)

	override fun setData(data: BaseDto<*>) {
		val chatItem = data as ChatItem2

		// Cancelling the earlier Glide load stops a recycled row from showing another sender's
		// avatar.
		Glide.with(holderView.context).clear(binding.avatarView)
		binding.avatarView.setImageDrawable(null)
		binding.avatarView.text = chatItem.data.nickname
		binding.messageText.text = chatItem.data.content

		if ( ! TextUtils.isEmpty(chatItem.data.avatarUrl)) {
			Glide.with(holderView.context).load(chatItem.data.avatarUrl).into(binding.avatarView)
		}

		// Both branches set the name and both labels, so a reused view never keeps the state of a
		// previous message.
		if (!TextUtils.isEmpty(chatItem.data.targetId)) {
			binding.nameText.text = chatItem.data.targetNickname
			binding.sendText.visibility = View.VISIBLE
			binding.privateText.visibility = View.VISIBLE
		} else {
			binding.nameText.text = chatItem.data.nickname
			binding.sendText.visibility = View.GONE
			binding.privateText.visibility = View.GONE
		}
	}
}
