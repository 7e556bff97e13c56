/*
 * Placeholder row for the member list: setData ignores its data, so the row shows only its
 * inflated layout.
 */
package com.ys7.ezm.ui.adapter.room

import android.content.Context
import android.view.View
import com.pellalio.vcs.PlaceholderDto
import com.ys7.ezm.ui.base.YsRvBaseHolder

/**
 * MtGuestEmptyHolder -- 成员列表占位项
 */
class MtGuestEmptyHolder(itemView: View, context: Context) : YsRvBaseHolder<PlaceholderDto>(itemView, context) {

    override fun setData(data: PlaceholderDto) {
        //没有数据就是单纯占位，不需要实现
    }
}
