/*
 * Rebuilds a grid of member pages after the grid is shown. run hides the floating screen-member
 * view, rebinds every page, and picks the starting page: the sharer's page when a stream is being
 * shared, otherwise the second page when there is one. It then refreshes the page indicator and
 * lifts the chat view above the bottom bar.
 */
package com.ys7.ezm.ui

import com.pellalio.vcs.Logger
import com.ys7.ezm.ui.presenter.MeetingRoomPresenter

internal class GridInitCoroutine(
    private val holder: RoomGridViewHolder
){
    fun run() {
        Logger.d("Grid===init==================size:" + holder.adapter.data.size)
        holder.presenter?.videoCallView?.setScreenMemberFloatVisible(false)
        holder.notifyAllChanged()
        // A null presenter also takes this branch, because null != 0 is true in Kotlin; the sharer
        // account and texture listener are then null.
        if (holder.presenter?.sharingStreamId != 0) {
            holder.currentDto = holder.firstDto
            val accountMap = MeetingRoomPresenter.accountMap
            holder.updateFirstAccount(accountMap[holder.presenter?.sharerId])
            holder.setRenderCallback(holder.presenter?.getSharePicController()?.getTextureListener())
        } else if (holder.adapter.data.size > 1) {
            // Page 1 is the first page after the big view at index 0, so shared content is not
            // shown here.
            holder.viewPager.currentItem = 1
            holder.setRenderCallback(null)
        } else {
            holder.currentDto = holder.firstDto
            holder.setRenderCallback(null)
        }
        holder.updateIndicator(holder.viewPager.currentItem)
        holder.chatView?.setBottomMargin(0)
        // Stays 0 when the presenter, its call view or its bottom view is missing, which leaves
        // the chat view untranslated.
        var viewBottomDelegateHeight = 0
        holder.presenter?.let {
            viewBottomDelegateHeight = it.videoCallView?.bottomView?.height ?: 0
        }
        // Shift the chat view up by the height of the bottom container
        holder.chatView?.view?.translationY = -viewBottomDelegateHeight.toFloat()
        Logger.d("Grid===init==================viewBottomDelegate.height2:" + viewBottomDelegateHeight)
    }
}
