/*
 * Holder for an empty-state row in the inviter list; setData binds nothing, so the row shows only
 * what its layout provides.
 */
package com.ys7.ezm.ui.adapter.list

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.pellalio.vcs.EmptyItem
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.BaseHolder

class InviterEmptyHolder(itemView: View, adapter: RecyclerView.Adapter<*>) :
    BaseHolder<EmptyItem>(itemView, adapter) {
    override fun setData(data: BaseDto<*>) {}
}
