/*
 * Registers the two row styles the audience list uses. MemberItem rows are bound by MtGuestHolder
 * on the member layout, and a PlaceholderDto row is bound by MtGuestEmptyHolder on the empty
 * layout, so the adapter given this list can draw both.
 */
package com.ys7.ezm.ui.widget.webinar

import com.pellalio.vcs.MemberItem
import com.pellalio.vcs.PlaceholderDto
import com.ys7.ezm.R
import com.ys7.ezm.ui.adapter.room.MtGuestEmptyHolder
import com.ys7.ezm.ui.adapter.room.MtGuestHolder
import com.ys7.ezm.ui.base.YsDtoStyle

internal class AudienceDtoStyles : ArrayList<YsDtoStyle>() {
    init {
        add(
            YsDtoStyle(
                MemberItem::class.java,
                R.layout.ys_mt_item_room_manage_member,
                MtGuestHolder::class.java
            )
        )

        add(
            YsDtoStyle(
                PlaceholderDto::class.java,
                R.layout.ys_mt_item_room_manage_member_audience_empty,
                MtGuestEmptyHolder::class.java
            )
        )
    }
}
