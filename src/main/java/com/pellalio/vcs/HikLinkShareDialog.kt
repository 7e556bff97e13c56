/*
 * A bottom-sheet dialog that shows a meeting's title, room number, start time and external member
 * limits, with copy and share actions. roomObserver is registered on RoomLiveData.room in
 * initViews and removed in onDismissed. While the dialog is open, both limit labels and the
 * external copy row follow room updates. Hosts can open ExternalMemberLimitDialog from either
 * limit row. The copy, share and external copy actions each dismiss this dialog after acting.
 */
package com.pellalio.vcs

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmSDK
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.widget.BaseBottomSheetDialog
import com.ys7.ezm.ui.widget.MtTextView

/**
 * ctx must be a YsBaseActivity, because initViews casts it both for observing and for sharing.
 */
class HikLinkShareDialog(ctx: Context, private val presenter: ConferencePresenter) :
    BaseBottomSheetDialog(ctx, R.style.ezmBottomDialogDimTrue) {
    private val context: Context
    private var shareUrl: String? = null
    /**
     * Null rooms are ignored, and limit values not listed leave the label text unchanged.
     */
    private val roomObserver: Observer<Models.Room?> = Observer { room ->
        if (room != null) {
            when (room.corpExternalMemberLimit) {
                Models.ExternalMemberLimit.NotAllow -> findViewById<TextView>(
                    R.id.tvCorpExternal).setText(R.string.ys_mt_room_security_external_per_disallow_all)
                Models.ExternalMemberLimit.Allow -> findViewById<TextView>(
                    R.id.tvCorpExternal).setText(R.string.ys_mt_room_security_external_per_all)
                Models.ExternalMemberLimit.OnlyInviteAllow -> findViewById<TextView>(
                    R.id.tvCorpExternal).setText(R.string.ys_mt_room_security_external_per_invited)
                else -> {}
            }
            when (room.externalMemberLimit) {
                Models.ExternalMemberLimit.NotAllow -> findViewById<TextView>(R.id.tvExternal).setText(R.string.ys_mt_room_security_external_per_disallow_all)
                Models.ExternalMemberLimit.Allow -> findViewById<TextView>(R.id.tvExternal).setText(R.string.ys_mt_room_security_external_per_all)
                Models.ExternalMemberLimit.OnlyInviteAllow -> findViewById<TextView>(R.id.tvExternal).setText(R.string.ys_mt_room_security_external_per_invited)
                else -> {}
            }
            // External copy is hidden when the room disallows external members. Otherwise it is
            // shown only in the Moa package.
            if (room.externalMemberLimit == Models.ExternalMemberLimit.NotAllow) {
                hideExternalCopy()
            } else {
                showExternalCopy()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ezm_ezviz_dialog_share_hiklink
    }

    override fun initData() {
        findViewById<MtTextView>(R.id.btnClose).setOnClickListener { dismiss() }
    }

    override fun initViews() {
        // Observing against the activity's lifecycle stops updates once the activity is destroyed;
        // onDismissed removes the observer earlier.
        RoomLiveData.room
            .observe(context as YsBaseActivity, roomObserver)
        findViewById<TextView>(R.id.tvTitle).text = presenter.enterRoomData.title
        findViewById<TextView>(R.id.tvRoomNo).text = context.getResources().getString(R.string.ys_mt_room_share_title_format, presenter.roomNo)
        // begin_time is multiplied by 1000, treating it as seconds and passing milliseconds to the
        // formatter.
        findViewById<TextView>(R.id.tvBeginTime).text = DateTimeUtils.formatTime(presenter.enterRoomData.conf.begin_time * 1000, "yyyy-MM-dd HH:mm")
        // The limit rows show their markers and respond to taps only when isHostOrUnionHost is set.
        // Otherwise they are display only.
        if (presenter.isHostOrUnionHost) {
            findViewById<MtTextView>(R.id.ivCorpExternal).visibility = View.VISIBLE
            findViewById<MtTextView>(R.id.ivExternal).visibility = View.VISIBLE
            // setCorpFlag(true) edits the corporate limit. The llExternal row below passes false
            // for the room limit.
            findViewById<LinearLayout>(R.id.llCorpExternal).setOnClickListener { v: View? ->
                ExternalMemberLimitDialog(
                    context, presenter, null)
                    .also { it.setCorpFlag(true) }.show()
            }
            findViewById<LinearLayout>(R.id.llExternal).setOnClickListener { v: View? ->
                ExternalMemberLimitDialog(
                    context, presenter, null)
                    .also { it.setCorpFlag(false) }.show()
            }
        } else {
            findViewById<MtTextView>(R.id.ivCorpExternal).visibility = View.GONE
            findViewById<MtTextView>(R.id.ivExternal).visibility = View.GONE
        }
        // Copies the share text that the SDK listener builds for this conference, then closes the
        // dialog.
        findViewById<Button>(R.id.btnHikLinkCopy).setOnClickListener { v: View? ->
            MeetingCopyUtil.copyToClipboard(
                EzmSDK.getEzmListener().requestShareTxt(presenter.enterRoomData.conf, null)
            )
            dismiss()
        }
        // The cast to Activity requires the dialog to be shown from an activity context.
        findViewById<TextView>(R.id.tvHikLinkShare).setOnClickListener { v: View? ->
            EzmSDK.getEzmListener().shareToHikLink(
                context as Activity,
                presenter.enterRoomData.conf,
                EzmSDK.getEzmListener().requestShareTxt(presenter.enterRoomData.conf, null)
            )
            dismiss()
        }
        // Opens ShareTypeDialog with shareUrl as its text, then closes this dialog.
        findViewById<LinearLayout>(R.id.llHikLinkExternalCopy).setOnClickListener { v: View? ->
            ShareTypeDialog(
                context,
                presenter
            ).run {
                shareText = shareUrl
                show()
            }
            dismiss()
        }
        // The room-level external row is hidden in the international package, regardless of
        // isHostOrUnionHost.
        if (MeetingCopyUtil.isMoaIntlPackage()) {
            findViewById<LinearLayout>(R.id.llExternal).visibility = View.GONE
        }
    }

    override fun isFullHeight(): Boolean {
        return false
    }

    /**
     * Pairs with the observe call in initViews so roomObserver stops updating views of a dismissed
     * dialog.
     */
    override fun onDismissed() {
        RoomLiveData.room
            .removeObserver(roomObserver)
    }

    private fun showExternalCopy() {
        // The row appears only in the Moa package; any other build keeps it gone.
        if (MeetingCopyUtil.isMoaPackage()) {
            findViewById<LinearLayout>(R.id.llHikLinkExternalCopy).visibility =
                View.VISIBLE;
        } else {
            findViewById<LinearLayout>(R.id.llHikLinkExternalCopy).visibility =
                View.GONE;
        }
    }

    private fun hideExternalCopy() {
        findViewById<LinearLayout>(R.id.llHikLinkExternalCopy).visibility =
            View.GONE;
    }

    init {
        context = ctx
    }
}
