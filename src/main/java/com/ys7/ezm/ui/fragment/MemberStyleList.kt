/*
 * Registers the list's single row style: AccountItemDto2 items use the member item layout, drawn
 * by MtMemListHolder.
 */
package com.ys7.ezm.ui.fragment

import com.pellalio.vcs.AccountItemDto2
import com.ys7.ezm.R
import com.ys7.ezm.ui.adapter.room.MtMemListHolder
import com.ys7.ezm.ui.base.YsDtoStyle

class MemberStyleList : ArrayList<YsDtoStyle?>() {
    init {
        add(YsDtoStyle(AccountItemDto2::class.java, R.layout.ys_mt_item_room_manage_member, MtMemListHolder::class.java))
    }
}
