/*
 * Binds the local user's own chat message: the message text, plus an avatar labelled with the
 * nickname whose image Glide loads only when avatarUrl is non-empty.
 */
package com.ys7.ezm.ui.adapter.room

import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pellalio.vcs.ChatItemDto
import com.pellalio.vcs.MsgAvatarBinding
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.BaseHolder

class SingleChatSelfHolder(itemView: View, adapter: RecyclerView.Adapter<*>) :
    BaseHolder<ChatItemDto>(itemView, adapter) {
    private val binding = MsgAvatarBinding.bind(itemView)

    override fun setData(data: BaseDto<*>) {
        data as ChatItemDto
        binding.msg.text = data.data.content
        // Cleared before any load so that a reused row keeps neither an earlier image nor a
        // request that finishes late.
        Glide.with(holderView.context).clear(binding.avatar)
        binding.avatar.setImageDrawable(null)
        binding.avatar.text = data.data.nickname
        if (!TextUtils.isEmpty(data.data.avatarUrl)) {
            Glide.with(holderView.context).load(data.data.avatarUrl).into(binding.avatar)
        }
    }
}
