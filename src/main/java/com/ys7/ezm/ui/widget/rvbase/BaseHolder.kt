/*
 * Base row holder that keeps its adapter and receives items through setData; subclasses must
 * implement the full bind, and the payload overload does nothing unless overridden.
 */
package com.ys7.ezm.ui.widget.rvbase

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseHolder<T : BaseDto<*>?>(itemView:View,val adapter: RecyclerView.Adapter<*>):RecyclerView.ViewHolder(itemView){

    val holderView = itemView

    open fun getItemView(): View {
        return itemView
    }

    abstract fun setData(data: BaseDto<*>)

    open fun setData(data: BaseDto<*>, payloads: MutableList<Any>){}
}
