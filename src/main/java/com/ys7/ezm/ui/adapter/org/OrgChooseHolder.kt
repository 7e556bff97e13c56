/*
 * Binds an organization row in a chooser where an organization can be checked as a whole or opened
 * to show its sub-entries. setData sets the name, restores the link text captured at construction,
 * then applies state in layers. isEnabled adds the checkbox and the selection handlers, isChecked
 * dims the link and blocks opening, and isExpanded finally overrides the link text, its styling
 * and the row tap. Order matters, because later blocks replace listeners and styling that earlier
 * ones set.
 */
package com.ys7.ezm.ui.adapter.org

import android.view.View
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import com.pellalio.vcs.CorporationOrgDto
import com.pellalio.vcs.ItemOrgBinding
import com.ys7.ezm.R
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.BaseHolder

class OrgChooseHolder(itemView: View, adapter: RecyclerView.Adapter<*>):BaseHolder<CorporationOrgDto>(itemView, adapter){
    private val binding = ItemOrgBinding.bind(itemView)
    /**
     * The layout's original tvDepSub text is captured once per holder, because the expanded branch
     * blanks it and a recycled holder must get it back for the next item.
     */
    private val depSubText = binding.tvDepSub.text
    override fun setData(data: BaseDto<*>) {
        val dto = (data as CorporationOrgDto)

        binding.tvOrgName.text = dto.data.name
        // Restoring the text before the state branches undoes the blank text that a previous
        // expanded item left behind.
        binding.tvDepSub.text = depSubText
        binding.tvDepSub.setOnClickListener {
            if (!dto.isChecked)
                dto.listener.onOrgSelected(dto.data)
        }
        if(dto.isEnabled)
        {
            binding.flCheckBox.visibility=View.VISIBLE
            if(!dto.isChecked)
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
            // On an enabled row, a tap opens the organization when it is expanded and otherwise
            // toggles its selection through onDtoSelected. For expanded items, the block at the
            // end replaces this listener.
            binding.root.setOnClickListener {
                when{
                   dto.isExpanded-> dto.listener.onOrgSelected(dto.data)
                    else -> {
                        dto.listener.onDtoSelected(dto)
                    }
                }
            }
            // The listener is attached before isChecked is set below, and the inequality guard
            // stops that programmatic set from calling onDtoSelected.
            binding.checkBox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    if(isChecked!=dto.isChecked)
                    dto.listener.onDtoSelected(dto)
                }

            })
            binding.checkBox.isChecked=dto.isChecked
        }
        else{
            // Disabled rows hide the checkbox but keep its space. They ignore row taps unless the
            // expanded block below sets a new listener.
            binding.flCheckBox.visibility=View.INVISIBLE
            binding.root.setOnClickListener(null)
        }

        // Applied last, so it wins over isEnabled and isChecked: the link is blanked and dimmed,
        // and a row tap always opens the organization through onOrgSelected. For example, with
        // isEnabled false and isExpanded true, the checkbox stays hidden, but tapping the row
        // still calls onOrgSelected.
        if(dto.isExpanded)
        {
            binding.tvDepSub.text=""
            binding.tvDepSub.setTextColor(holderView.context.resources.getColor(R.color.ezm_c4))
            binding.tvDepSub.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ys_mt_svg_org_dep_arrow_disable,
                    0)
            binding.root.setOnClickListener {
                if (dto.isExpanded)
                    dto.listener.onOrgSelected(dto.data)
            }
        }

    }
}
