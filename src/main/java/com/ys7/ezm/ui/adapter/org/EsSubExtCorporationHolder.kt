/*
 * Binds a checkable corporation row from a CorporationDto2: the selected flag hides the checkbox
 * frame, keeping its space, and collapses the gap, otherwise both are shown.
 */
package com.ys7.ezm.ui.adapter.org

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pellalio.vcs.CheckableItemBinding
import com.pellalio.vcs.CorporationDto2
import com.pellalio.vcs.CorporationItem2
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.BaseHolder

class EsSubExtCorporationHolder(itemView: View,adapter: RecyclerView.Adapter<*>):BaseHolder<CorporationDto2>(itemView, adapter) {
    private val binding=CheckableItemBinding.bind(itemView)
    override fun setData(data: BaseDto<*>) {
        val dto=(data as CorporationDto2)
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
        // The tap is wired whatever the selection, so selected rows still pass their data to
        // onCorporationSelected.
        binding.root.setOnClickListener { dto.listener.onCorporationSelected(dto.data) }
    }
}
