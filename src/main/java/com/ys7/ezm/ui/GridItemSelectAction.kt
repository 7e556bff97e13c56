/*
 * As a no-argument function, it re-applies the holder's current member through updateDto.
 */
package com.ys7.ezm.ui

import com.pellalio.vcs.MemberDto

internal class GridItemSelectAction(
    val holder: RoomGridViewHolder
) : () -> Unit {
    override fun invoke() {
        // Throws if currentDto is null.
        val currentDto = holder.currentDto as MemberDto<*>
        holder.updateDto(currentDto)
    }
}
