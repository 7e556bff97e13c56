/*
 * Binds a tip-and-login row: the constructor looks up the tip text and the button once, and each
 * setData call casts the item to ActionItem, shows its data as the tip, and attaches its click
 * listener to the button.
 */
package com.ys7.ezm.ui.adapter.home

import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pellalio.vcs.ActionItem
import com.ys7.ezm.R
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.BaseHolder

class EmptyLoginHolderkt constructor(itemView: View, adapter: RecyclerView.Adapter<*>) :
    BaseHolder<ActionItem>(itemView, adapter) {

    private var tvTips: TextView? = null
    private var tvLogin: Button? = null

    init {
        tvTips = itemView.findViewById(R.id.tvTips)
        tvLogin = itemView.findViewById(R.id.tvLogin)
    }

    override fun setData(data: BaseDto<*>) {
        val item = data as ActionItem
        tvTips?.text = item.data
        tvLogin?.setOnClickListener(item.clickListener)
    }

}
