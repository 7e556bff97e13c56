/*
 * Binds a ChatItem whose data is a chat message. When a message is present, the row shows its
 * HH:mm time, its content and a badge from position; otherwise all three are hidden but keep their
 * space. Tapping the root calls the listener's onClick with the context.
 */
package com.ys7.ezm.ui.adapter.room

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pellalio.vcs.ChatBubbleBinding
import com.pellalio.vcs.ChatItem
import com.pellalio.vcs.DateTimeUtils
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.BaseHolder

class ChatListUnionHolder(itemView: View, adapter: RecyclerView.Adapter<*>) : BaseHolder<ChatItem?>(itemView, adapter) {
	private val binding = ChatBubbleBinding.bind(itemView)

	override fun setData(data: BaseDto<*>) {
		val chatItem = data as ChatItem

		if (null != chatItem.data) {
			// For example, position 100 shows 99+ and 5 shows 5. The card is visible only for
			// positive values.
			binding.tvBubble.text = if (chatItem.position > 99) "99+" else "${chatItem.position}"
			binding.cvBubble.visibility = if (chatItem.position > 0) View.VISIBLE else View.INVISIBLE

			binding.tvTime.text = DateTimeUtils.formatTime(chatItem.data!!.time, "HH:mm")
			binding.tvMessage.text = chatItem.data!!.content
			binding.cvBubble.visibility = if (chatItem.position > 0) View.VISIBLE else View.INVISIBLE
			binding.tvTime.visibility = View.VISIBLE
			binding.tvMessage.visibility = View.VISIBLE

		} else {
			binding.cvBubble.visibility = View.INVISIBLE
			binding.tvTime.visibility = View.INVISIBLE
			binding.tvMessage.visibility = View.INVISIBLE

		}

		// The listener is set on every bind, so it works whether or not a message is present.
		binding.contentRoot.setOnClickListener { v: View? ->
			chatItem.listener.onClick(holderView.context)
		}
	}
}
