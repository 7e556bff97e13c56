/*
 * Placeholder row for the raised-hand lists: setData accepts any BaseDto and does nothing, so no
 * cast happens and the row shows only its layout.
 */
package com.ys7.ezm.ui.adapter.room

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pellalio.vcs.AccountDto
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.BaseHolder

/**
 * MtWebinarHandupEmptyHolder -- 举手列表占位 vd
 */
class MtWebinarHandupEmptyHolder(itemView: View, adapter: RecyclerView.Adapter<*>) :
    BaseHolder<AccountDto>(itemView, adapter) {
    override fun setData(data: BaseDto<*>) {
        //占位vd 不处理
    }

}
