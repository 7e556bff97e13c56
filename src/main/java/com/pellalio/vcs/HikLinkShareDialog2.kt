/*
 * Shows a webinar's title, room number and start time, and lets the user copy an audience or guest
 * invite, share it to HikLink, or pass it to ShareTypeDialog. The radio group sets isGuestInvite
 * and relabels all three actions. Copy and share fetch the chosen link again from the presenter,
 * build the text through EzmSDK's listener, and close the sheet. When connected is true, the
 * invite-type choice and two permission rows appear, each opening WebinarSharePermissionDialog in
 * corporate or general mode. The room's limits set the permission labels and decide whether the
 * external-copy row is shown.
 */
package com.pellalio.vcs

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmSDK
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.widget.BaseBottomSheetDialog
import com.ys7.ezm.ui.widget.MtTextView

/**
 * Bottom sheet for sharing a webinar invite as an audience or guest link. Link text comes from
 * presenter callbacks, and room and connection state come from RoomLiveData observers added in
 * initViews and removed in onDismissed.
 */
class HikLinkShareDialog2(private val ctx: Context, private val presenter: ConferencePresenter) :
    BaseBottomSheetDialog(ctx, R.style.ezmBottomDialogDimTrue) {

    //听众分享链接
    private var audienceShareLink: String? = null
    //来宾分享链接
    private var guestShareLink: String? = null
    //是否邀请来宾，默认邀请听众
    private var isGuestInvite: Boolean = false


    /**
     * Fed by RoomLiveData's connected LiveData; a null or false value takes the hidden branch.
     */
    private val externalVisibleObserver = Observer<Boolean?> {
        updateExternalVisibility(it)
    }

    private fun updateExternalVisibility(isExternalVisible: Boolean?) {
        // The `== true` comparison sends both null and false to the hidden branch.
        if (isExternalVisible == true) {
            findViewById<RadioGroup>(R.id.radioGroup).visibility = View.VISIBLE
            findViewById<MtTextView>(R.id.ivCorpExternal).visibility = View.VISIBLE
            findViewById<MtTextView>(R.id.ivExternal).visibility = View.VISIBLE
            // A new listener is attached each time the value becomes true. Because
            // setOnClickListener replaces the previous listener, a click never runs twice.
            findViewById<LinearLayout>(R.id.llCorpExternal).setOnClickListener {
                showCorpExternalDialog(it)
            }
            findViewById<LinearLayout>(R.id.llExternal).setOnClickListener {
                showExternalDialog(it)
            }
        } else {
            // Audience is checked before the group is hidden, so guest mode cannot stay selected
            // with no visible control. The check change runs onInviteTypeChanged, which resets
            // isGuestInvite and the button labels.
            findViewById<RadioButton>(R.id.rbAudienceInvite).isChecked = true
            findViewById<RadioGroup>(R.id.radioGroup).visibility = View.GONE
            findViewById<MtTextView>(R.id.ivCorpExternal).visibility = View.GONE
            findViewById<MtTextView>(R.id.ivExternal).visibility = View.GONE
        }
    }

    private fun showCorpExternalDialog(view: View) {
        // The dialog is built with the sheet's own context, with null as the third argument.
        // isCorpMode is set to true here, and to false in showExternalDialog.
        WebinarSharePermissionDialog(context, presenter, null).apply {
            isCorpMode = true
        }.show()
    }

    private fun showExternalDialog(view: View) {
        WebinarSharePermissionDialog(context, presenter, null).apply {
            isCorpMode = false
        }.show()
    }

    private val roomObserver = Observer<Models.Room?> {
        it?.let { updateExternalLimits(it) }
    }

    /**
     * Each limit value maps to one permission label. Any other value leaves that label as it was.
     */
    private fun updateExternalLimits(room: Models.Room) {
        when (room.corpExternalMemberLimit) {
            Models.ExternalMemberLimit.NotAllow -> {
                findViewById<TextView>(R.id.tvCorpExternal).setText(R.string.ys_mt_room_security_external_per_disallow_all)
            }
            Models.ExternalMemberLimit.Allow -> {
                findViewById<TextView>(R.id.tvCorpExternal).setText(R.string.ys_mt_room_security_external_per_all)
            }
            Models.ExternalMemberLimit.OnlyInviteAllow -> {
                findViewById<TextView>(R.id.tvCorpExternal).setText(R.string.ys_mt_room_security_external_per_invited)
            }
            else -> {
            }
        }
        when (room.externalMemberLimit) {
            Models.ExternalMemberLimit.NotAllow -> {
                findViewById<TextView>(R.id.tvExternal).setText(R.string.ys_mt_room_security_external_per_disallow_all)
            }
            Models.ExternalMemberLimit.Allow -> {
                findViewById<TextView>(R.id.tvExternal).setText(R.string.ys_mt_room_security_external_per_all)
            }
            Models.ExternalMemberLimit.OnlyInviteAllow -> {
                findViewById<TextView>(R.id.tvExternal).setText(R.string.ys_mt_room_security_external_per_invited)
            }
            else -> {
            }
        }
        // Only the general external limit controls the external-copy row. For example, NotAllow
        // hides the row, while Allow or OnlyInviteAllow show it only when isMoaPackage is true,
        // even if the corporate limit is NotAllow.
        if (room.externalMemberLimit == Models.ExternalMemberLimit.NotAllow) {
            hideHikLinkExternalCopy()
        } else {
            showHikLinkExternalCopy()
        }
    }

    override fun getLayoutId(): Int = R.layout.ezm_ezviz_dialog_share_hiklink_webinar

    override fun isFullHeight(): Boolean = false

    /**
     * Both links are fetched up front because onHikLinkClick reads the stored fields without
     * fetching. If a callback has not arrived yet, that field is still null.
     */
    override fun initData() {
        findViewById<MtTextView>(R.id.btnClose).setOnClickListener { this.onCloseClick(it) }
        findViewById<RadioGroup>(R.id.radioGroup).setOnCheckedChangeListener { group, checkedId ->
            onInviteTypeChanged(group, checkedId)
        }
        // A link delivered through fetchAudienceLink is stored as the audience link, and one through
        // fetchGuestLink as the guest link. onCopyClick and onShareClick use the same pairing.
        presenter.fetchAudienceLink {
            setAudienceShareLink(it)
        }
        presenter.fetchGuestLink {
            setGuestShareLink(it)
        }
    }

    override fun initViews() {
        val meetViewModel = RoomLiveData
        // ctx is cast to YsBaseActivity and then to LifecycleOwner, so both observers follow the
        // activity's lifecycle until onDismissed removes them.
        meetViewModel.room.observe(ctx as YsBaseActivity, roomObserver)
        meetViewModel.connected.observe(ctx as LifecycleOwner, externalVisibleObserver)
        findViewById<TextView>(R.id.tvTitle).text = presenter.enterRoomData.title
        findViewById<TextView>(R.id.tvRoomNo).text =
            ctx.resources.getString(R.string.ys_mt_room_share_title_format, presenter.roomNo)
        // begin_time is multiplied by 1000 before formatting, so a value of 1600 reaches
        // formatTime as 1600000.
        findViewById<TextView>(R.id.tvBeginTime).text =
            DateTimeUtils.formatTime(presenter.enterRoomData.conf.begin_time * 1000, "yyyy-MM-dd HH:mm")
        findViewById<Button>(R.id.btnHikLinkCopy).setOnClickListener {
            onCopyClick(it)
        }
        findViewById<TextView>(R.id.tvHikLinkShare).setOnClickListener {
            onShareClick(it)
        }
        findViewById<LinearLayout>(R.id.llHikLinkExternalCopy).setOnClickListener {
            onHikLinkClick(it)
        }

        // In the international Moa package the general external row stays hidden, whatever the
        // connected state sets.
        if (MeetingCopyUtil.isMoaIntlPackage()) findViewById<LinearLayout>(R.id.llExternal).visibility =
            View.GONE
    }

    private fun setGuestShareLink(guestShareLink: String) {
        this.guestShareLink = guestShareLink
    }

    private fun setAudienceShareLink(audienceShareLink: String) {
        this.audienceShareLink = audienceShareLink
    }

    private fun onCloseClick(view: View) {
        this.dismiss()
    }

    /**
     * Every checked id other than rbGuestInvite, including the reset to audience in
     * updateExternalVisibility, selects the audience texts.
     */
    private fun onInviteTypeChanged(group: RadioGroup, checkedId: Int) {
        if (checkedId == R.id.rbGuestInvite) {
            isGuestInvite = true
            findViewById<Button>(R.id.btnHikLinkCopy).setText(R.string.ys_mt_room_share_hiklink_copy_guest)
            findViewById<TextView>(R.id.tvHikLinkShare).setText(R.string.ys_mt_room_share_hiklink_share_guest)
            findViewById<TextView>(R.id.tvHikLinkExternalCopy).setText(R.string.ys_mt_room_share_hiklink_external_guest)
        } else {
            isGuestInvite = false
            findViewById<Button>(R.id.btnHikLinkCopy).setText(R.string.ys_mt_room_share_hiklink_copy_audience)
            findViewById<TextView>(R.id.tvHikLinkShare).setText(R.string.ys_mt_room_share_hiklink_share_audience)
            findViewById<TextView>(R.id.tvHikLinkExternalCopy).setText(R.string.ys_mt_room_share_hiklink_external_audience)
        }
    }

    /**
     * The sheet closes right after the fetch is requested, so the copy runs in the callback,
     * possibly after dismissal. The copy helpers touch no views of the sheet.
     */
    private fun onCopyClick(view: View) {
        if (isGuestInvite) {
            presenter.fetchGuestLink {
                copyGuestLink(it)
            }
        } else {
            presenter.fetchAudienceLink {
                copyAudienceLink(it)
            }
        }
        this.dismiss()
    }

    /**
     * This also refreshes the stored guest link with the newly fetched value, so a later
     * onHikLinkClick uses it.
     */
    private fun copyGuestLink(guestShareLink: String) {
        this.guestShareLink = guestShareLink
        val guestInviteContent: String =
            EzmSDK.getEzmListener().requestShareTxt(presenter.enterRoomData.conf, this.guestShareLink)
        MeetingCopyUtil.copyToClipboardWithToast(guestInviteContent, R.string.ys_mt_room_share_copy_guest)
    }

    private fun copyAudienceLink(audienceShareLink: String) {
        this.audienceShareLink = audienceShareLink
        val audienceInviteContent: String =
            EzmSDK.getEzmListener().requestShareTxt(presenter.enterRoomData.conf, this.audienceShareLink)
        MeetingCopyUtil.copyToClipboardWithToast(audienceInviteContent, R.string.ys_mt_room_share_copy_audience)
    }


    private fun onShareClick(view: View) {
        if (isGuestInvite) {
            presenter.fetchGuestLink {
                shareGuestToHikLink(it)
            }
        } else {
            presenter.fetchAudienceLink {
                shareAudienceToHikLink(it)
            }
        }
        this.dismiss()
    }

    private fun shareGuestToHikLink(guestShareLink: String) {
        this.guestShareLink = guestShareLink
        val guestInviteContent: String =
            EzmSDK.getEzmListener().requestShareTxt(presenter.enterRoomData.conf, this.guestShareLink)
        // ctx must be an Activity, or the cast throws when this callback runs.
        EzmSDK.getEzmListener().shareToHikLink(ctx as Activity, presenter.enterRoomData.conf, guestInviteContent)
    }

    private fun shareAudienceToHikLink(audienceShareLink: String) {
        this.audienceShareLink = audienceShareLink
        val audienceInviteContent: String =
            EzmSDK.getEzmListener().requestShareTxt(presenter.enterRoomData.conf, this.audienceShareLink)
        EzmSDK.getEzmListener().shareToHikLink(ctx as Activity, presenter.enterRoomData.conf, audienceInviteContent)
    }


    /**
     * No fetch is made here. The stored link comes from initData or an earlier copy or share, and
     * it may still be null.
     */
    private fun onHikLinkClick(view: View) {
        if (isGuestInvite) {
            val guestDialog = ShareTypeDialog(ctx, presenter)
            guestDialog.shareText = guestShareLink
            guestDialog.show()
        } else {
            val guestDialog = ShareTypeDialog(ctx, presenter)
            guestDialog.shareText = audienceShareLink
            guestDialog.show()
        }
        this.dismiss()
    }

    /**
     * Both observers added in initViews are removed here. Without this, the LiveData would keep
     * calling findViewById on a closed sheet for the rest of the activity's life.
     */
    override fun onDismissed() {
        val vm = RoomLiveData
        vm.room.removeObserver(roomObserver)
        vm.connected.removeObserver(externalVisibleObserver)
    }

    //不同moa包的入口展示
    private fun showHikLinkExternalCopy() {
        // Only builds for which isMoaPackage is true show the external-copy row, and only when the
        // external limit allows external members.
        if (MeetingCopyUtil.isMoaPackage()) {
            findViewById<LinearLayout>(R.id.llHikLinkExternalCopy).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.llHikLinkExternalCopy).visibility = View.GONE
        }
    }

    private fun hideHikLinkExternalCopy() {
        findViewById<LinearLayout>(R.id.llHikLinkExternalCopy).visibility = View.GONE
    }
}
