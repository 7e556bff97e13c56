/*
 * Drives the audience bottom bar of a webinar room. One shared click listener sends each tapped
 * item to either the CallLifecycle or the ConferencePresenter, matched by view id. Four LiveData
 * observers redraw parts of the bar, and two of them feed one count. That count is
 * RoomLiveData.handUpCount plus the size of MeetingRoomPresenter.accountList, never below 1. It is
 * recomputed whenever either the hand-up count or the member count emits.
 */
package com.pellalio.vcs

import android.view.View
import com.ys7.ezm.R
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.presenter.MeetingRoomPresenter

/**
 * Wires the audience bottom menu and keeps the hand button, audience count and chat dot in step
 * with RoomLiveData. The observers use the activity as lifecycle owner, so
 * roomView.activity must be a YsBaseActivity or the cast throws.
 */
class AudienceBottomBar(viewBottomAudience: View, private val roomView: VideoCallView, private val presenter: ConferencePresenter, private val roomDelegate: CallLifecycle) {

    private val bottomView: View = viewBottomAudience
    private val binding = AudienceMenuBinding.bind(viewBottomAudience)

    init {
        // One listener serves all five items, and onButtonClicked tells them apart by view id.
        val listener = View.OnClickListener { v -> onButtonClicked(v) }
        binding.handItem.setOnClickListener(listener)
        binding.chatItem.setOnClickListener(listener)
        binding.guestItem.setOnClickListener(listener)
        binding.inviteItem.setOnClickListener(listener)
        binding.moreItem.setOnClickListener(listener)

        val accessor = RoomLiveData
        accessor.account.observe(roomView.activity as YsBaseActivity) { account: Models.Account? ->
            updateHandStatus(
                account
            )
        }
        // Shows the floor value before any count has been emitted.
        updateTitle(1)

        accessor.handUpCount.observe(roomView.activity as YsBaseActivity) { handUpCount: Int ->
            updateAudienceCount(
                handUpCount
            )
        }
        // The emitted member count is not part of the sum. It only triggers a recompute from the
        // current hand-up count and list size.
        accessor.memberCount.observe(roomView.activity as YsBaseActivity) { memberCount: Int ->
            updateAudienceCountFromLive(
                memberCount
            )
        }
        // A true value shows the chat dot and false hides it; see setTitleVisible.
        accessor.muted.observe(roomView.activity as YsBaseActivity) {
            setTitleVisible(it)
        }
    }

    private fun onButtonClicked(v: View) {
        val id = v.id
        // An id that matches no branch is ignored.
        if (id == R.id.llAudienceHand) {
            roomDelegate.toggleHandUp()
        } else if (id == R.id.llAudienceChat) {
            roomDelegate.openChat(roomView.activity)
        } else if (id == R.id.llAudienceGuest) {
            presenter.showMembers(roomView.getConfigContext())
        } else if (id == R.id.llAudienceInvite) {
            // The invite dialog opens only after the presenter's callback returns.
            presenter.fetchAudienceLink { confId: String? ->
                showInviteDialog(confId)
            }
        } else if (id == R.id.llAudienceMore) {
            // Cancels the presenter's hide timer before anchoring the controller's popup to the
            // tapped view.
            presenter.cancelHideTimer()
            roomDelegate.controller.setAnchor(v)
        }
    }

    private fun showInviteDialog(confId: String?) {
        // The dialog class depends on MeetingCopyUtil.isMoaFamilyApp(), and both dialogs receive
        // the same activity and presenter.
        if (MeetingCopyUtil.isMoaFamilyApp()) {
            HikLinkShareDialog2(
                roomView.activity,
                presenter
            ).show()
        } else {
            ShareDialog2(
                roomView.activity,
                presenter
            ).show()
        }
    }

    /**
     * A null account leaves the button as it is. HUS_LiftTheBan shows the hand-down label in the
     * main color, and any other status shows the raise-hand label in white.
     */
    private fun updateHandStatus(account: Models.Account?) {
        account?.let {
            if (it.hus == Models.HandUpStatus.HUS_LiftTheBan) {
                binding.handIcon.setImageResource(R.drawable.ys_mt_svg_audience_hand_on)
                binding.handText.setTextColor(roomView.activity.resources.getColor(R.color.ezm_MainC))
                binding.handText.setText(R.string.ys_mt_room_mem_manage_hand_down)
            } else {
                binding.handIcon.setImageResource(R.drawable.ys_mt_svg_audience_hand_normal)
                binding.handText.setTextColor(roomView.activity.resources.getColor(R.color.ezm_white))
                binding.handText.setText(R.string.ys_mt_room_audience_hand)
            }
        }
    }


    private fun updateAudienceCount(handUpCount: Int) {
        // The count adds the members in the room to the audience, e.g. 3 audiences plus 2 members shows 5.
        updateTitle(handUpCount + MeetingRoomPresenter.accountList.size)
    }

    /**
     * Does nothing until handUpCount has a value.
     */
    private fun updateAudienceCountFromLive(memberCount: Int) {
        RoomLiveData.handUpCount.value?.let {
            updateTitle(it + MeetingRoomPresenter.accountList.size)
        }
    }

    private fun setTitleVisible(unMute: Boolean){
        binding.chatDot.visibility = if(unMute) View.VISIBLE else View.GONE
    }

    /**
     * coerceAtLeast(1) means zero hand-ups with an empty account list still shows 1.
     */
    private fun updateTitle(num: Int) {
        binding.countText.text = roomView.activity.getString(
            R.string.ys_mt_room_mem_manage_title_webinar_audience,
            num.coerceAtLeast(1)
        )
    }

}
