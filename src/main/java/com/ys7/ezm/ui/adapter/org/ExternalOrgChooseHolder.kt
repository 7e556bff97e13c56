/*
 * Binds an organization row used only for browsing. The name and the sub-entry link both open the
 * organization through onOrgSelected while the item is unchecked. The link is styled active or
 * dimmed by isChecked, and the checkbox is always hidden, disabled and unclickable.
 */
package com.ys7.ezm.ui.adapter.org

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pellalio.vcs.CorporationOrgDto
import com.pellalio.vcs.ItemOrgBinding
import com.ys7.ezm.R
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.BaseHolder

class ExternalOrgChooseHolder(itemView: View, adapter: RecyclerView.Adapter<*>):BaseHolder<CorporationOrgDto>(itemView, adapter){
    private val binding = ItemOrgBinding.bind(itemView)
    override fun setData(data: BaseDto<*>) {
        val dto = (data as CorporationOrgDto)
        binding.tvOrgName.text = dto.data.name
        // Both the link and the name check isChecked, so a checked organization cannot be opened
        // from this row. For example, with isChecked true, taps do nothing and the link shows
        // ezm_c4 with the disabled arrow.
        binding.tvDepSub.setOnClickListener {
            if (!dto.isChecked)
                dto.listener.onOrgSelected(dto.data)
        }
        binding.tvOrgName.setOnClickListener {
            if (!dto.isChecked)
                dto.listener.onOrgSelected(dto.data)
        }
        if(!dto.isChecked)
        {
            binding.tvDepSub.setTextColor(holderView.context.resources.getColor(R.color.ezm_MainC))
            binding.tvDepSub.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ys_mt_svg_org_dep_arrow_enable,
                    0)
        }
        else{
            binding.tvDepSub.setTextColor(holderView.context.resources.getColor(R.color.ezm_c4))
            binding.tvDepSub.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ys_mt_svg_org_dep_arrow_disable,
                    0)
        }
        // INVISIBLE keeps the checkbox's space in the layout, and turning off enabled and
        // clickable stops it from taking input.
        binding.checkBox.visibility=View.INVISIBLE
        binding.checkBox.isEnabled=false
        binding.checkBox.isClickable=false
    }

}
