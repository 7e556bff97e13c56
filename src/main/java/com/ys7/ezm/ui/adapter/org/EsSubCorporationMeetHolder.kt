/*
 * Binds a corporation row that can be picked as a whole or opened. setData casts to
 * CorporationItem3, loads the logo and name, and wires tvDepSub to open the corporation only while
 * the item is unselected. When isEnabled is true, the checkbox frame is shown, tvDepSub is styled
 * active or dimmed by selection, and both row taps and checkbox changes go to onDtoSelected.
 * Disabled rows hide the checkbox and drop the row tap.
 */
package com.ys7.ezm.ui.adapter.org

import android.view.View
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pellalio.vcs.CorporationItem3
import com.pellalio.vcs.DepartmentItemBinding
import com.ys7.ezm.R
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.BaseHolder

class EsSubCorporationMeetHolder(itemView: View,adapter: RecyclerView.Adapter<*>):BaseHolder<CorporationItem3>(itemView, adapter) {
    private val binding= DepartmentItemBinding.bind(itemView)
    override fun setData(data: BaseDto<*>) {
        // The cast assumes the adapter pairs this holder only with CorporationItem3, and any other
        // BaseDto throws ClassCastException.
        val dto=(data as CorporationItem3)

        if(dto.data.logo.isNullOrEmpty())
            binding.ivLogo.setImageResource(R.drawable.hx_icn__corporation)
        else
            Glide.with(binding.ivLogo.context)
                    .load(dto.data.logo)
                    .placeholder(R.drawable.hx_icn__corporation)
                    .error(R.drawable.hx_icn__corporation)
                    .into(binding.ivLogo)
        binding.tvOrgName.text=dto.data.name
        // A selected corporation cannot be opened from the sub-entry link. For enabled rows, the
        // grey text and disabled arrow below show this.
        binding.tvDepSub.setOnClickListener {
            if(!dto.isSelected())
                dto.listener.onCorporationSelected(dto.data)
        }
        if(dto.isEnabled)
        {
            binding.flCheckBox.visibility=View.VISIBLE
            if(!dto.isSelected())
            {
                binding.tvDepSub.setTextColor(holderView.context.resources.getColor(R.color.ezm_MainC))
                binding.tvDepSub.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.ys_mt_svg_org_dep_arrow_enable,
                        0);
            }
            else{
                binding.tvDepSub.setTextColor(holderView.context.resources.getColor(R.color.ezm_c4))
                binding.tvDepSub.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.ys_mt_svg_org_dep_arrow_disable,
                        0);
            }
            // On an enabled row, tapping anywhere toggles selection through onDtoSelected rather
            // than opening the corporation.
            binding.root.setOnClickListener {dto.listener.onDtoSelected(dto) }
            // The listener is attached before isChecked is set below, and the inequality guard
            // stops that programmatic set from calling onDtoSelected.
            binding.checkBox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    if(isChecked!=dto.isSelected())
                    dto.listener.onDtoSelected(dto)
                }
            })
            binding.checkBox.isChecked=dto.isSelected()
        }
        else{
            // Disabled rows keep the checkbox's space with INVISIBLE and ignore row taps, but the
            // tvDepSub click set above still works.
            binding.flCheckBox.visibility=View.INVISIBLE
            binding.root.setOnClickListener(null)
        }
    }
}
