/*
 * Binds a member row in a chooser from an ItemDto. It resets the avatar, sets the nickname on it
 * and loads the portrait when one exists, labels creators and managers by role, and sets the
 * checkbox from isPrimary. isVisible decides whether the row and the checkbox forward taps to the
 * owner's onItemChecked, and whether the checkbox is enabled.
 */
package com.ys7.ezm.ui.adapter.org

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pellalio.vcs.ItemDto
import com.pellalio.vcs.ItemMemberBinding2
import com.ys7.ezm.R
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.BaseHolder

class ExtMemberChooseHolder(itemView: View,adapter: RecyclerView.Adapter<*>): BaseHolder<ItemDto>(itemView,adapter) {
    private val binding=ItemMemberBinding2.bind(itemView)
    override fun setData(data: BaseDto<*>) {
        val dto=(data as ItemDto)
        // Clearing any pending Glide request and the old drawable first stops a recycled holder
        // from showing, or later receiving, the previous member's portrait.
        Glide.with(holderView.context).clear(binding.ivAvatar)
        binding.ivAvatar.setImageDrawable(null)
        binding.ivAvatar.setText(dto.data.nickname)
        if(!dto.data.account.portrait.isNullOrEmpty())
        Glide.with(holderView.context).load(dto.data.account.portrait).into(binding.ivAvatar)
        binding.tvNickname.setText(dto.data.nickname)
        // role 1: creator, role 2: manager
        when (dto.data.role) {
            1->{
                binding.tvRole.visibility=View.VISIBLE
                binding.tvRole.setText(R.string.ys_mt_mem_role_creator)
            }
            2->{
                binding.tvRole.visibility=View.VISIBLE
                binding.tvRole.setText(R.string.ys_mt_mem_role_manager)
            }
            else->{
                binding.tvRole.visibility=View.GONE
            }
        }
        // The checked-change listener is removed before isChecked is set, so the programmatic
        // update cannot fire one left from an earlier bind. Taps are handled by click listeners
        // instead, and they hand onItemChecked both the item and the checkbox.
        binding.checkBox.setOnCheckedChangeListener(null)
        binding.checkBox.isChecked=dto.isPrimary
        if(dto.isVisible)
        {
            binding.root.setOnClickListener { view-> dto.owner.onItemChecked(dto,binding.checkBox) }
            binding.checkBox.setOnClickListener { view-> dto.owner.onItemChecked(dto,binding.checkBox) }
        }
        else{
            binding.root.setOnClickListener(null)
            binding.checkBox.setOnClickListener(null)
        }
        binding.checkBox.isEnabled=dto.isVisible
    }
}
