/*
 * Binds a member row in a chooser from a CorporationAccountItem. setData resets and loads the
 * avatar, labels the role, then sets the checkbox by state. Expanded items are forced checked and
 * locked. Other items show selected, and they forward row or box taps to
 * onMemberSelectListener.onSelect only when enabled. The shared SetsController.action decides
 * whether managers get a label, and highlighted items never show one.
 */
package com.ys7.ezm.ui.adapter.org

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pellalio.vcs.CorporationAccountItem
import com.pellalio.vcs.ItemMemberBinding2
import com.ys7.ezm.R
import com.ys7.ezm.strategy.SetsController
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.BaseHolder

class MemberChooseHolder(itemView: View,adapter: RecyclerView.Adapter<*>): BaseHolder<CorporationAccountItem>(itemView,adapter) {
    private val binding=ItemMemberBinding2.bind(itemView)
    override fun setData(data: BaseDto<*>) {
        val dto=(data as CorporationAccountItem)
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
            2-> {
                // When the shared action is set, its isHiXun() result hides the manager label, and
                // otherwise the label is shown. The text is set either way.
                if(SetsController.action!=null) {
                    if (SetsController.action!!.isHiXun()) {
                        binding.tvRole.visibility=View.GONE
                    } else {
                        binding.tvRole.visibility=View.VISIBLE
                    }
                }
                binding.tvRole.setText(R.string.ys_mt_mem_role_manager)
            }
            else->{
                binding.tvRole.visibility=View.GONE
            }
        }
        // The checked-change listener is removed first, so the isChecked assignments below cannot
        // fire a listener left from an earlier bind.
        binding.checkBox.setOnCheckedChangeListener(null)
        // Expanded items ignore selected and enabled: the box is checked and disabled and both
        // click listeners are removed, so the member cannot be deselected from this row.
        if(dto.expanded)
        {
            binding.checkBox.isChecked=true
            binding.checkBox.isEnabled=false
            binding.root.setOnClickListener(null)
            binding.checkBox.setOnClickListener(null)
        }
        else{
            binding.checkBox.isChecked=dto.selected
            // Otherwise the box reflects selected, and only enabled items send row or box taps
            // to onMemberSelectListener.onSelect.
            if(dto.enabled)
            {
                binding.root.setOnClickListener { dto.onMemberSelectListener.onSelect(dto) }
                binding.checkBox.setOnClickListener { dto.onMemberSelectListener.onSelect(dto) }
            }
            else{
                binding.root.setOnClickListener(null)
                binding.checkBox.setOnClickListener(null)
            }
            binding.checkBox.isEnabled=dto.enabled
        }
        // This runs last, so it overrides any role visibility chosen above. For example, a
        // highlighted creator with role 1 ends with the label GONE.
        if(dto.highlighted)
            binding.tvRole.visibility=View.GONE
    }
}
