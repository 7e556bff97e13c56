/*
 * Binds an external contact row from an ExternalContactItem: the avatar is reset and the portrait
 * is loaded if present, the title shows the corporation nickname, and the contact's own nickname
 * follows a localized prefix. Edit and delete buttons appear only for type 1 or 2, and they report
 * to the item's contact callback.
 */
package com.ys7.ezm.ui.adapter.org

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pellalio.vcs.ExternalContactItem
import com.pellalio.vcs.FriendItemBinding
import com.pellalio.vcs.Logger
import com.ys7.ezm.R
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.BaseHolder

class ExternalContactHolder(itemView: View,adapter: RecyclerView.Adapter<*>): BaseHolder<ExternalContactItem>(itemView,adapter) {
    private val binding=FriendItemBinding.bind(itemView)
    override fun setData(data: BaseDto<*>) {
        val  dto=(data as ExternalContactItem)
        Glide.with(holderView.context).clear(binding.avatarView)
        binding.avatarView.setImageDrawable(null)
        // The !! accesses assume data is non-null. A null data throws NullPointerException here,
        // before anything else is bound.
        binding.avatarView.setText(dto.data!!.nickname)
        if(!dto.data!!.portrait.isNullOrEmpty())
            Glide.with(holderView.context).load(dto.data!!.portrait).into(binding.avatarView)
        binding.nicknameText.setText(dto.data!!.corp_nickname)
        binding.outNameText.text=holderView.context.resources.getString(R.string.ys_external_name)+dto.data!!.nickname
        Logger.log("dto.accountRole =" +dto.type)
        // Any other type, for example 0 or 3, hides both buttons with GONE. The listeners below
        // are still attached, but hidden views receive no taps.
        if(dto.type==1||dto.type==2) {
            binding.editNameView.visibility=View.VISIBLE
            binding.trashView.visibility=View.VISIBLE
        }else{
            binding.editNameView.visibility=View.GONE
            binding.trashView.visibility=View.GONE
        }
        // contact is nullable. When it is null, the safe call makes edit and delete taps do
        // nothing.
        binding.editNameView.setOnClickListener { dto.contact?.onEdit(dto) }
        binding.trashView.setOnClickListener { dto.contact?.onDelete(dto) }
    }
}
