/*
 * Shows a bottom sheet describing the current meeting: title, room number, optional password,
 * creator, share link, network level and elapsed time, all read from the presenter when initData
 * runs. initViews wires the click handlers. These copy the room number, password or link to the
 * clipboard with a toast, open the invite dialog, or close the sheet and open the monitor. For
 * webinars the share link arrives through an asynchronous presenter callback; for other meetings
 * it is built locally from the room and account ids. setElapsedTime and setNetLevel are public and
 * each overwrites only its own views.
 */
package com.pellalio.vcs

import android.annotation.SuppressLint
import android.content.Context
import android.util.Base64
import android.view.View
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.http.response.bean.MtConference
import com.ys7.ezm.ui.widget.BaseBottomSheetDialog
import kotlinx.android.synthetic.main.ezm_ezviz_dialog_meeting_info.*

class MeetingInfoDialog(private val ctx: Context, private val presenter: ConferencePresenter) :
    BaseBottomSheetDialog(ctx, R.style.ezmBottomDialogDimFalse) {
    override fun getLayoutId(): Int
        = R.layout.ezm_ezviz_dialog_meeting_info

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        btnClose.setOnClickListener { onCloseClick(it) }
        btnInvite.setOnClickListener { onInviteClick(it) }
        tvNetLevel.setOnClickListener { onNetLevelClick(it) }
        tvRoomNo.setOnClickListener { onRoomNoClick(it) }
        tvRoomPwd.setOnClickListener { onRoomPwdClick(it) }
        tvLink.setOnClickListener { onLinkClick(it) }
        // The room screen clears its info remind dot once the info has been seen.
        presenter.videoCallView.hideInfoPoint()
    }

    private fun onCloseClick(view: View) = dismiss()

    private fun onInviteClick(view: View) = ShareDialog2(ctx, presenter).show()

    // Closes this sheet first, then asks the presenter to show the monitor.
    private fun onNetLevelClick(view: View) {
        dismiss()
        presenter.showMonitor()
    }

    private fun onRoomNoClick(view: View) = MeetingCopyUtil.copyToClipboardWithToast(presenter.roomNo, R.string.ezm_mt_dialog_copy_no)

    private fun onRoomPwdClick(view: View) {
        MeetingCopyUtil.copyToClipboardWithToast(presenter.enterRoomData.conf.room.password, R.string.ezm_mt_dialog_copy_pwd)
    }

    // Copies whatever link is currently shown, so nothing is copied while the text is still empty.
    private fun onLinkClick(view: View) {
        if (tvLink.text.isNotEmpty()) {
            MeetingCopyUtil.copyToClipboardWithToast(tvLink.text.toString(), R.string.ezm_mt_dialog_copy_link)
        }
    }

    // 类型为5时，链接由presenter回调提供
    // 否则链接由room_id和uid拼装并Base64编码生成
    @SuppressLint("DefaultLocale", "SetTextI18n")
    override fun initData() {
        val conf = presenter.enterRoomData.conf
        tvTitle.text = conf.title
        tvRoomNo.text = conf.room.no
        // The password row is shown only when the room requires a password.
        if (!conf.room.access_pwd) {
            llPwd.visibility = View.GONE
        } else {
            llPwd.visibility = View.VISIBLE
            tvRoomPwd.text = conf.room.password
        }
        tvRoomCreator.text = conf.account.nickname
        if (conf.type == MtConference.TYPE_WEBINAR){
            presenter.fetchAudienceLink {
                updateLink(it)
            }
        }else{
            val rmid = conf.room_id
            val uid = EzmHelper.getInstance().accountData.account.id
            // Base64.DEFAULT inserts line breaks, which the regex strips so the encoded query
            // stays a single path segment after "meet/".
            val url =
                Base64.encodeToString(String.format("from=ezmt&rmid=%s&uid=%s", rmid, uid).toByteArray(), Base64.DEFAULT).replace("\r|\n".toRegex(), "")
            tvLink.text = StringBuffer().run {
                append(AppSettings.getShareLinkHost())
                append("meet/")
                append(url)
            }
        }

        setNetLevel(presenter.selfAccount.netLevel)
        val duration = presenter.videoCallView.elapsedTime
        setElapsedTime(duration)
    }

    // The callback value is appended as is, without the Base64 step used for other meeting types.
    private fun updateLink(roomNo: String) {
        tvLink.text = "${AppSettings.getShareLinkHost()}meet/$roomNo"
    }

    override fun isFullHeight(): Boolean
        = false

    override fun onDismissed() {

    }

    fun setElapsedTime(time: String) {
        tvDuration.text = time
    }

    fun setNetLevel(level: Int) {
        // The level is passed to the start drawable, so its image can change with the level.
        val mDrawableLevel = tvNetLevel.compoundDrawablesRelative[0]
        mDrawableLevel.level = level

        // Level 4 maps to signal_1 and level 1 to signal_4; any other value updates only the
        // drawable and keeps the previous text.
        when(level) {
            4 -> tvNetLevel.setText(R.string.ezm_mt_dialog_signal_1)
            3 -> tvNetLevel.setText(R.string.ezm_mt_dialog_signal_2)
            2 -> tvNetLevel.setText(R.string.ezm_mt_dialog_signal_3)
            1 -> tvNetLevel.setText(R.string.ezm_mt_dialog_signal_4)
        }
    }
}
