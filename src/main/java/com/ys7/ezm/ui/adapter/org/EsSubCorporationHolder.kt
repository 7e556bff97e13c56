/*
 * Binds one corporation row: setData casts the generic item to CorporationItem2, shows or hides
 * the checkbox frame and gap from its selected flag, shows the logo or a fallback drawable, fills
 * the name, and routes row taps to the item's listener. Each view it touches is set on both
 * branches, so a reused holder carries nothing over from the previous item.
 */
package com.ys7.ezm.ui.adapter.org

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pellalio.vcs.CorporationItem2
import com.pellalio.vcs.OrgItemBinding
import com.ys7.ezm.R
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.BaseHolder

class EsSubCorporationHolder(itemView: View,adapter: RecyclerView.Adapter<*>):BaseHolder<CorporationItem2>(itemView, adapter) {
    private val binding= OrgItemBinding.bind(itemView)
    override fun setData(data: BaseDto<*>) {
        val dto=(data as CorporationItem2)
        // When the item is selected, the checkbox frame is INVISIBLE, so it keeps its space, while
        // the gap is GONE, so it collapses. Unselected rows show both.
        if(dto.selected)
        {
            binding.flCheckBox.visibility=View.INVISIBLE
            binding.viewGap.visibility=View.GONE
        }
        else
        {
            binding.flCheckBox.visibility=View.VISIBLE
            binding.viewGap.visibility=View.VISIBLE
        }
        // A null or empty logo skips Glide. Otherwise the same drawable is the placeholder and the
        // error image, so a failed load still ends on the default icon.
        if(dto.data.logo.isNullOrEmpty())
            binding.ivLogo.setImageResource(R.drawable.hx_icn__corporation)
        else
            Glide.with(binding.ivLogo.context)
                    .load(dto.data.logo)
                    .placeholder(R.drawable.hx_icn__corporation)
                    .error(R.drawable.hx_icn__corporation)
                    .into(binding.ivLogo)
        binding.tvOrgName.text=dto.data.name
        // A row tap always opens the corporation through onCorporationSelected, whatever its
        // selected state.
        binding.root.setOnClickListener {dto.getListener().onCorporationSelected(dto.data) }
    }
}
