package com.ys7.ezm.ui

import com.pellalio.vcs.GridDto

internal class GridItemSelectAction(
    val holder: RoomGridViewHolder
) : () -> Unit {
    override fun invoke() {
        // Throws if currentDto is null or is not a GridDto.
        val currentDto = holder.currentDto as GridDto
        holder.updateDto(currentDto)
    }
}
