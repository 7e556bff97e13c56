/*
 * Binds a chat message from another participant: the message text, and an avatar that shows a name
 * label (the DTO's text, else the nickname) plus an image loaded by Glide when a URL is present.
 */
package com.ys7.ezm.ui.adapter.room

import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pellalio.vcs.ChatMessageDto
import com.pellalio.vcs.ItemMessageBinding
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.BaseHolder

class SingleChatOtherHolder(itemView: View, adapter: RecyclerView.Adapter<*>) :
    BaseHolder<ChatMessageDto>(itemView, adapter) {
    private val binding = ItemMessageBinding.bind(itemView)

    override fun setData(data: BaseDto<*>) {
        data as ChatMessageDto
        binding.messageText.text = data.data.content
        // Clearing the pending request and the old image first keeps a recycled row from showing
        // an earlier sender's picture when this message has no URL.
        Glide.with(holderView.context).clear(binding.avatarImage)
        binding.avatarImage.setImageDrawable(null)
        binding.avatarImage.text = data.text ?: data.data.nickname
        if (!TextUtils.isEmpty(data.data.avatarUrl)) {
            Glide.with(holderView.context).load(data.data.avatarUrl).into(binding.avatarImage)
        }
    }
}
