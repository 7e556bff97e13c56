/*
 * Binds one participant row in a chat list: the name, an avatar, a role label, and a preview of
 * the latest message with an unread badge. Tapping the content area passes the participant model
 * to the DTO's listener. Every view whose visibility changes is set on each branch, so recycled
 * rows keep no state from an earlier participant.
 */
package com.ys7.ezm.ui.adapter.room

import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pellalio.vcs.DateTimeUtils
import com.pellalio.vcs.MeetingCopyUtil
import com.pellalio.vcs.Models
import com.pellalio.vcs.ParticipantDto
import com.pellalio.vcs.WaitingChatItemBinding
import com.ys7.ezm.R
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.BaseHolder

class WaitingChatHolder(itemView: View, adapter: RecyclerView.Adapter<*>) :
    BaseHolder<ParticipantDto>(itemView, adapter) {
    private val binding = WaitingChatItemBinding.bind(itemView)

    override fun setData(data: BaseDto<*>) {
        data as ParticipantDto
        binding.nameText.text = data.displayName
        Glide.with(holderView.context).clear(binding.avatarImage)
        binding.avatarImage.setImageDrawable(null)
        binding.avatarImage.text = data.displayName

        // The portrait URL is derived from the participant model; when it is empty, the avatar
        // keeps only the name label set above.
        val pic = MeetingCopyUtil.getAccountPortraitUrl(data.data)
        if (!TextUtils.isEmpty(pic)) {
            Glide.with(holderView.context).load(pic).into(binding.avatarImage)
        }
        // pickedItem is the latest message to preview. When it is null, the badge, time and text
        // are hidden but keep their layout space because they are INVISIBLE rather than GONE.
        val msg = data.pickedItem
        if (msg != null) {
            // index acts as the unread count: 7 shows "7" and 150 shows "99+". With 0 the text
            // becomes "0", but the badge is hidden on the next line.
            binding.unreadCount.text = if (data.index <= 99) "" + data.index else "99+"
            binding.unreadBadge.visibility = if (data.index > 0) View.VISIBLE else View.INVISIBLE
            binding.timeText.text = DateTimeUtils.formatTime(msg.time, "HH:mm")
            binding.messageText.text = msg.content
            binding.unreadBadge.visibility = if (data.index > 0) View.VISIBLE else View.INVISIBLE
            binding.timeText.visibility = View.VISIBLE
            binding.messageText.visibility = View.VISIBLE
        } else {
            binding.unreadBadge.visibility = View.INVISIBLE
            binding.timeText.visibility = View.INVISIBLE
            binding.messageText.visibility = View.INVISIBLE
        }
        binding.contentLayout.setOnClickListener { v: View? ->
            data.listener.onAccountSelected(data.data)
        }
        // Only the host and union-host roles get a label; any other role hides the container.
        when (data.data.role) {
            Models.ConferenceRole.CR_Host -> {
                binding.roleContainer.visibility = View.VISIBLE
                binding.roleText.text = holderView.context.getString(R.string.ys_mt_room_mem_manage_role_host)
            }
            Models.ConferenceRole.CR_UnionHost -> {
                binding.roleContainer.visibility = View.VISIBLE
                binding.roleText.text = holderView.context.getString(R.string.ys_mt_room_mem_manage_role_unionhost)
            }
            else -> binding.roleContainer.visibility = View.GONE
        }
    }
}
