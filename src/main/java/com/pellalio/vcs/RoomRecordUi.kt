/*
 * Handles the meeting-room side of manual recording and MCU mixing. It shows dialogs that confirm
 * stopping a recording or report a host change during recording, and it builds JSON arrays of tile
 * rectangles for the mixed picture from an ordered account list. Every entry point lives in the
 * companion object and reads its room, meeting ids and view objects from the ConferencePresenter
 * passed in, so nothing is kept between calls. Stopping runs from showRecordStopConfirm to
 * onRecordStopConfirmed on the positive button, then to MeetingApi.stopManualRecording. The layout
 * builders size tiles with McuParams.McuVideoParam.getByRes for the room's resolution and return
 * null when the presenter has no room.
 */
package com.pellalio.vcs

import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import com.pellalio.vcs.Models.Account
import com.pellalio.vcs.Models.Room
import com.pellalio.vcs.RoomServer.RoomMcuRecordFollowNotify
import com.ys7.ezm.R
import com.ys7.ezm.entity.McuParams
import com.ys7.ezm.entity.McuParams.McuLayout
import com.ys7.ezm.http.YsCallback
import com.ys7.ezm.http.api.MeetingApi
import com.ys7.ezm.http.response.BaseResponse
import com.ys7.ezm.ui.RoomActivity
import com.ys7.ezm.ui.viewmodel.CertStatusViewModel
import com.ys7.ezm.ui.widget.CommonDialog
import com.ys7.ezm.util.ToastUtils2

/**
 * Holds no instance state; all behaviour sits in the companion object, so callers use
 * RoomRecordUi.method(...) without creating an instance.
 */
class RoomRecordUi {

    companion object {
        /**
         * Builds a new RoomDialog bound to the activity and presenter on each call and shows it at
         * once.
         */
        fun showRoomDialog(roomActivity: RoomActivity, presenter: ConferencePresenter) {
            RoomDialog(roomActivity, presenter).show()
        }

        /**
         * Asks for confirmation before stopping manual recording. The dialog is not cancelable, so
         * only its two buttons close it. The negative button has no listener, while the positive
         * one passes the same context and presenter on to onRecordStopConfirmed.
         */
        fun showRecordStopConfirm(cxt: Context, presenter: ConferencePresenter) {
            CommonDialog.CommonDialogBuilder(cxt)
                .setTitle(R.string.ys_mt_room_more_record_stop_title)
                .setMessage(R.string.ys_mt_room_more_record_stop_msg)
                .setCancelable(false)
                .setPositiveButton(R.string.ys_mt_room_more_record_stop_pos) { di: DialogInterface, i: Int ->
                    onRecordStopConfirmed(cxt, presenter, di, i)
                }
                .setNegativeButton(R.string.ys_mt_room_more_record_stop_neg, null)
                .setKeepShowingOnButtonClick(false)
                .create()
                .show()
        }

        /**
         * Runs after the user confirms. The cxt given to showRecordStopConfirm must be a
         * RoomActivity, or the cast throws ClassCastException. A request is sent only when the
         * room view model's state is ShareState.ON and the presenter reports host or union host.
         * Room id, conference id and conference log_id all come from presenter.enterRoomData.
         */
        private fun onRecordStopConfirmed(
            cxt: Context,
            presenter: ConferencePresenter,
            di: DialogInterface,
            i: Int
        ) {
            // Any state other than ON returns silently, with no toast and no request.
            if ((cxt as RoomActivity).roomViewModel.state.value != CertStatusViewModel.ShareState.ON) {
                return
            }
            // When isHostOrUnionHost is false, no request is sent and the unauth toast is shown
            // instead.
            if (!presenter.isHostOrUnionHost) {
                ToastUtils2.showMessageRes(R.string.ys_mt_room_more_record_unauth)
                return
            }
            MeetingApi.stopManualRecording(
                presenter.enterRoomData.room.id,
                presenter.enterRoomData.conf.id,
                presenter.enterRoomData.conf.log_id,
                object : YsCallback<BaseResponse<*>>() {
                    // Only a failed response is shown, by toasting its msg; a successful stop
                    // gives no feedback from this method.
                    override fun onNext(t: BaseResponse<*>) {
                        if (!t.succeed()) {
                            ToastUtils2.showMessage(t.msg)
                        }
                    }
                })
        }

        /**
         * Maps an account to an integer client type through its terminalType; the when has an else
         * branch, so every terminal type, listed or not, gets a value.
         */
        fun getClientType(account: Account): Int {
            // WebRTC 与小程序终端返回 1，其它终端统一返回 2
            return when (account.terminalType) {
                Models.TerminalType.Terminal_WebRTC, Models.TerminalType.Terminal_WX_Xcx -> 1
                else -> 2
            }
        }

        /**
         * Computed on each read but constant: always 1.
         */
        val defaultVersion: Int
            get() = 1

        /**
         * Despite the name, shows a non-cancelable dialog for an MCU record follow notification.
         * The action picks the title resource and builds the message: actions 1, 3 and 4 format
         * oriHostNickname into the message and bold it, and action 2 uses a fixed message. Strings
         * are resolved through presenter.videoCallView.activity, which also hosts the dialog.
         */
        fun showRecordFollowToast(
            roomMcuRecordFollowNotify: RoomMcuRecordFollowNotify,
            roomPresenter: ConferencePresenter
        ) {
            // Zero means no title was chosen. It stays zero for any action other than 1 to 4, and
            // the check after the when then skips the dialog entirely.
            var msg = 0
            var msgContent: CharSequence? = null
            when (roomMcuRecordFollowNotify.action) {
                1 -> {
                    msg = R.string.ys_mt_room_mem_manage_change_host_self_toast
                    val msgText: String = roomPresenter.videoCallView.activity.getString(
                        R.string.ys_mt_room_mem_manage_change_host_in_record_toast,
                        roomMcuRecordFollowNotify.oriHostNickname
                    )
                    val ss: SpannableString = SpannableString(msgText)
                    // The bold span starts at the first occurrence of the nickname in the
                    // formatted text and covers its length; with nickname "Ann" at the start of
                    // the message, the span runs from 0 to 3.
                    val i: Int = msgText.indexOf(roomMcuRecordFollowNotify.oriHostNickname)
                    ss.setSpan(
                        StyleSpan(Typeface.BOLD),
                        i,
                        i + roomMcuRecordFollowNotify.oriHostNickname.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    msgContent = ss
                }
                // Action 2 shares action 1's title but has a fixed message with no nickname, so no
                // span is set and the text stays plain.
                2 -> {
                    msg = R.string.ys_mt_room_mem_manage_change_host_self_toast
                    val msgText: String =
                        roomPresenter.videoCallView.activity.getString(R.string.ys_mt_room_mem_manage_recycle_host_in_record_toast)
                    val ss: SpannableString = SpannableString(msgText)
                    msgContent = ss
                }
                // Actions 3 and 4 share one branch: a different title, with the nickname formatted
                // into another message and bolded the same way as in action 1.
                3, 4 -> {
                    msg = R.string.ys_mt_room_mem_manage_be_host_in_record_toast
                    val msgText: String = roomPresenter.videoCallView.activity.getString(
                        R.string.ys_mt_room_mem_manage_trans_host_in_record_toast,
                        roomMcuRecordFollowNotify.oriHostNickname
                    )
                    val ss: SpannableString = SpannableString(msgText)
                    val i: Int = msgText.indexOf(roomMcuRecordFollowNotify.oriHostNickname)
                    ss.setSpan(
                        StyleSpan(Typeface.BOLD),
                        i,
                        i + roomMcuRecordFollowNotify.oriHostNickname.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    msgContent = ss
                }
            }
            // Every branch that sets msg also sets msgContent, so a shown dialog always carries a
            // message; its only button has no listener.
            if (msg != 0) {
                CommonDialog.CommonDialogBuilder(roomPresenter.videoCallView.activity)
                    .setTitle(msg)
                    .setMessage(msgContent)
                    .setPositiveButton(R.string.ezm_i_known, null)
                    .setCancelable(false).create().show()
            }
        }

        /**
         * Callback for updateRecordingLayout that only logs a failure together with the response
         * msg; a success and its body are ignored.
         */
        internal class McuUpdateCallback : YsCallback<BaseResponse<*>>() {
            override fun onNext(t: BaseResponse<*>) {
                if (!t.succeed()) {
                    Logger.error("mcuUpdateLayout===fail===" + t.msg)
                }
            }
        }

        /**
         * Pushes the current mixing layout for the room to the server. Nothing is sent when the
         * presenter has no room or the room's MCU mode is McuMode_None. The video parameters for
         * the room's resolution are serialized to JSON and sent as the third argument.
         */
        fun updateMcuParams(presenter: ConferencePresenter) {
            val room: Room? = presenter.room
            if (room == null || room.getMcuMode() == Models.McuMode.McuMode_None) {
                return
            }
            // recordId holds the value of meetingView.getMcuLayout() and mcuPwd the value of
            // meetingView.getMcuStreamTracks(); they go out as the second and fourth arguments of
            // updateRecordingLayout.
            val recordId: String = presenter.meetingView.getMcuLayout()
            val mcuVideoParam: McuParams.McuVideoParam = McuParams.McuVideoParam.getByRes(room.getRes())
            val mcuParam: String = JsonUtils.toJson(mcuVideoParam)
            val mcuPwd: String = presenter.meetingView.getMcuStreamTracks()
            MeetingApi.updateRecordingLayout(
                presenter.enterRoomData.room.id,
                recordId,
                mcuParam,
                mcuPwd,
                McuUpdateCallback()
            )
        }

        /**
         * Builds a speaker layout: the first account fills a large left area and up to four more
         * accounts stack in a right column. Each McuLayout gets u from a stream id and a position
         * of left, top, width and height in the pixel size McuParams gives for the room's
         * resolution. Accounts past the fifth are left out.
         */
        fun buildStackedMcuLayout(accountList: List<Account>, presenter: ConferencePresenter): String? {
            val room: Room? = presenter.room
            if (room == null) {
                return null
            }
            val mcuLayoutArray: MutableList<McuLayout> = ArrayList()
            val mcuVideoParam: McuParams.McuVideoParam = McuParams.McuVideoParam.getByRes(room.getRes())
            val width: Int = mcuVideoParam.width.toInt()
            val height: Int = mcuVideoParam.height.toInt()
            val count: Int = accountList.size
            // Checked after the room lookup, so an empty list returns null here, while
            // buildGridMcuLayout serializes an empty list instead.
            if (count <= 0) {
                return null
            }
            // The first account is the main tile; its stream id is compared with each side tile's
            // below.
            val speakingAccountId: Int = accountList.get(0).getStreamId()
            if (count == 1) {
                // 如果只有1路流，则1路占满全屏
                val layout: McuLayout = McuLayout()
                // Example: on a 1280x720 canvas a single account gets position 0, 0, 1280, 720.
                layout.u = speakingAccountId.toString()
                layout.position = intArrayOf(0, 0, width, height)
                mcuLayoutArray.add(layout)
                return JsonUtils.toJson(mcuLayoutArray)
            }
            // Example at 1280x720: w1 = 1024, so the main tile is 0, 0, 1024, 720, w2 = 256 and h
            // = 180; side tiles sit at x 1024 with tops 0, 180, 360 and 540. If height is not a
            // multiple of 4, integer division can leave a few bottom rows unused.
            val w1: Int = (width * 0.8).toInt() // 左边为主发言视频区域
            val layout: McuLayout = McuLayout()
            layout.u = speakingAccountId.toString()
            layout.position = intArrayOf(0, 0, w1, height)
            mcuLayoutArray.add(layout)
            val w2: Int = width - w1 // 右边为小图视频区域
            val h = height / 4 // 右侧小图固定按照4分割
            // 布局第2个人
            val streamId: Int = accountList.get(1).getStreamId()
            // If the second account shares the main stream id, u gets a leading zero, so 57
            // becomes "057" and differs from the main tile's "57"; the third to fifth tiles follow
            // the same rule.
            val userId: String = if (speakingAccountId == streamId) "0$streamId" else streamId.toString()
            val subLayout: McuLayout = McuLayout()
            subLayout.u = userId
            subLayout.position = intArrayOf(w1, h * 0, w2, h)
            mcuLayoutArray.add(subLayout)
            // Each further tile is nested under the previous count check, so side tiles are added
            // only while accounts remain, capped at four.
            if (count > 2) {
                // 布局第3个人
                val streamIdNext: Int = accountList.get(2).getStreamId()
                val id: String = if (speakingAccountId == streamIdNext) "0$streamIdNext" else streamIdNext.toString()
                val subLayout1: McuLayout = McuLayout()
                subLayout1.u = id
                subLayout1.position = intArrayOf(w1, h * 1, w2, h)
                mcuLayoutArray.add(subLayout1)
                if (count > 3) {
                    // 布局第4个人
                    val streamIdNext1: Int = accountList.get(3).getStreamId()
                    val id1: String = if (speakingAccountId == streamIdNext1) "0$streamIdNext1" else streamIdNext1.toString()
                    val subLayout2: McuLayout = McuLayout()
                    subLayout2.u = id1
                    subLayout2.position = intArrayOf(w1, h * 2, w2, h)
                    mcuLayoutArray.add(subLayout2)
                    if (count > 4) {
                        // 布局第5个人
                        val streamIdNext2: Int = accountList.get(4).getStreamId()
                        val id2: String = if (speakingAccountId == streamIdNext2) "0$streamIdNext2" else streamIdNext2.toString()
                        val subLayout3: McuLayout = McuLayout()
                        subLayout3.u = id2
                        subLayout3.position = intArrayOf(w1, h * 3, w2, h)
                        mcuLayoutArray.add(subLayout3)
                    }
                }
            }
            return JsonUtils.toJson(mcuLayoutArray)
        }

        /**
         * Builds a grid layout for one to nine accounts, placed in list order from left to right
         * and top to bottom. Apart from the single-account case, each tile is a half or a third of
         * the canvas width with height w * 9 / 16, and the rows are centred vertically. Returns
         * null with no room; for zero or more than nine accounts no branch matches and the empty
         * list is serialized.
         */
        fun buildGridMcuLayout(accountList: List<Account>, presenter: ConferencePresenter): String? {
            val room: Room? = presenter.room
            if (room == null) {
                return null
            }
            val mcuLayoutArray: MutableList<McuLayout> = ArrayList()
            val mcuVideoParam: McuParams.McuVideoParam = McuParams.McuVideoParam.getByRes(room.getRes())
            val width: Int = mcuVideoParam.width.toInt()
            val height: Int = mcuVideoParam.height.toInt()
            val count: Int = accountList.size
            when (count) {
                // A single account fills the whole canvas, with no 16:9 sizing.
                1 -> {
                    val account: Account = accountList.get(0)
                    val mcuLayout: McuLayout = McuLayout()
                    mcuLayout.u = account.getStreamId().toString()
                    mcuLayout.position = intArrayOf(0, 0, width, height)
                    mcuLayoutArray.add(mcuLayout)
                }

                // Two tiles side by side, centred vertically. At 1280x720: w = 640, h = 360, top =
                // 180, giving tiles at (0, 180) and (640, 180).
                2 -> {
                    val w: Int = width / 2
                    val h = w * 9 / 16
                    val top = (height - h) / 2
                    val mcuLayout1: McuLayout = McuLayout()
                    mcuLayout1.u = accountList.get(0).getStreamId().toString()
                    mcuLayout1.position = intArrayOf(0, top, w, h)
                    mcuLayoutArray.add(mcuLayout1)
                    val mcuLayout2: McuLayout = McuLayout()
                    mcuLayout2.u = accountList.get(1).getStreamId().toString()
                    mcuLayout2.position = intArrayOf(0 + w, top, w, h)
                    mcuLayoutArray.add(mcuLayout2)
                }

                // Two rows of half-width tiles, with the third tile centred alone on the second
                // row. At 1280x720: h = 360, padding = (720 - 720) / 2 = 0, and the third tile
                // sits at x = (1280 - 640) / 2 = 320, y = 360.
                3 -> {
                    val w: Int = width / 2
                    val h = w * 9 / 16
                    val padding = (height - 2 * h) / 2
                    val mcuLayout1: McuLayout = McuLayout()
                    mcuLayout1.u = accountList.get(0).getStreamId().toString()
                    mcuLayout1.position = intArrayOf(0, padding, w, h)
                    mcuLayoutArray.add(mcuLayout1)
                    val mcuLayout2: McuLayout = McuLayout()
                    mcuLayout2.u = accountList.get(1).getStreamId().toString()
                    mcuLayout2.position = intArrayOf(0 + w, padding, w, h)
                    mcuLayoutArray.add(mcuLayout2)
                    val mcuLayout3: McuLayout = McuLayout()
                    mcuLayout3.u = accountList.get(2).getStreamId().toString()
                    mcuLayout3.position = intArrayOf((width - w) / 2, padding + h, w, h)
                    mcuLayoutArray.add(mcuLayout3)
                }

                // A 2x2 grid sized like the three-tile case; at 1280x720 the tiles fill the canvas
                // exactly at (0, 0), (640, 0), (0, 360) and (640, 360).
                4 -> {
                    val w: Int = width / 2
                    val h = w * 9 / 16
                    val padding = (height - 2 * h) / 2
                    val mcuLayout1: McuLayout = McuLayout()
                    mcuLayout1.u = accountList.get(0).getStreamId().toString()
                    mcuLayout1.position = intArrayOf(0, padding, w, h)
                    mcuLayoutArray.add(mcuLayout1)
                    val mcuLayout2: McuLayout = McuLayout()
                    mcuLayout2.u = accountList.get(1).getStreamId().toString()
                    mcuLayout2.position = intArrayOf(0 + w, padding, w, h)
                    mcuLayoutArray.add(mcuLayout2)
                    val mcuLayout3: McuLayout = McuLayout()
                    mcuLayout3.u = accountList.get(2).getStreamId().toString()
                    mcuLayout3.position = intArrayOf(0, padding + h, w, h)
                    mcuLayoutArray.add(mcuLayout3)
                    val mcuLayout4: McuLayout = McuLayout()
                    mcuLayout4.u = accountList.get(3).getStreamId().toString()
                    mcuLayout4.position = intArrayOf(0 + w, padding + h, w, h)
                    mcuLayoutArray.add(mcuLayout4)
                }

                // Three third-width tiles on top and two centred below. At 1280x720: w = 426, h =
                // 239, padding = (720 - 478) / 2 = 121.
                5 -> {
                    val w: Int = width / 3
                    val h = w * 9 / 16
                    val padding = (height - 2 * h) / 2
                    val mcuLayout1: McuLayout = McuLayout()
                    mcuLayout1.u = accountList.get(0).getStreamId().toString()
                    mcuLayout1.position = intArrayOf(0, padding, w, h)
                    mcuLayoutArray.add(mcuLayout1)
                    val mcuLayout2: McuLayout = McuLayout()
                    mcuLayout2.u = accountList.get(1).getStreamId().toString()
                    mcuLayout2.position = intArrayOf(0 + w, padding, w, h)
                    mcuLayoutArray.add(mcuLayout2)
                    val mcuLayout3: McuLayout = McuLayout()
                    mcuLayout3.u = accountList.get(2).getStreamId().toString()
                    mcuLayout3.position = intArrayOf(0 + w + w, padding, w, h)
                    mcuLayoutArray.add(mcuLayout3)
                    // Centres the two bottom tiles as a pair: at 1280x720, padding1 = (1280 - 852)
                    // / 2 = 214, so they start at x 214 and 640.
                    val padding1 = (width - 2 * w) / 2
                    val mcuLayout4: McuLayout = McuLayout()
                    mcuLayout4.u = accountList.get(3).getStreamId().toString()
                    mcuLayout4.position = intArrayOf(padding1, padding + h, w, h)
                    mcuLayoutArray.add(mcuLayout4)
                    val mcuLayout5: McuLayout = McuLayout()
                    mcuLayout5.u = accountList.get(4).getStreamId().toString()
                    mcuLayout5.position = intArrayOf(padding1 + w, padding + h, w, h)
                    mcuLayoutArray.add(mcuLayout5)
                }

                // Two full rows of three, with the same tile size and vertical padding as the
                // five-tile case, 121 at 1280x720.
                6 -> {
                    val w: Int = width / 3
                    val h = w * 9 / 16
                    val padding = (height - 2 * h) / 2
                    val mcuLayout1: McuLayout = McuLayout()
                    mcuLayout1.u = accountList.get(0).getStreamId().toString()
                    mcuLayout1.position = intArrayOf(0, padding, w, h)
                    mcuLayoutArray.add(mcuLayout1)
                    val mcuLayout2: McuLayout = McuLayout()
                    mcuLayout2.u = accountList.get(1).getStreamId().toString()
                    mcuLayout2.position = intArrayOf(0 + w, padding, w, h)
                    mcuLayoutArray.add(mcuLayout2)
                    val mcuLayout3: McuLayout = McuLayout()
                    mcuLayout3.u = accountList.get(2).getStreamId().toString()
                    mcuLayout3.position = intArrayOf(0 + w + w, padding, w, h)
                    mcuLayoutArray.add(mcuLayout3)
                    val mcuLayout4: McuLayout = McuLayout()
                    mcuLayout4.u = accountList.get(3).getStreamId().toString()
                    mcuLayout4.position = intArrayOf(0, padding + h, w, h)
                    mcuLayoutArray.add(mcuLayout4)
                    val mcuLayout5: McuLayout = McuLayout()
                    mcuLayout5.u = accountList.get(4).getStreamId().toString()
                    mcuLayout5.position = intArrayOf(0 + w, padding + h, w, h)
                    mcuLayoutArray.add(mcuLayout5)
                    val mcuLayout6: McuLayout = McuLayout()
                    mcuLayout6.u = accountList.get(5).getStreamId().toString()
                    mcuLayout6.position = intArrayOf(0 + w + w, padding + h, w, h)
                    mcuLayoutArray.add(mcuLayout6)
                }

                // Two rows of three plus one tile centred on a third row. At 1280x720: padding =
                // (720 - 717) / 2 = 1.
                7 -> {
                    val w: Int = width / 3
                    val h = w * 9 / 16
                    val padding = (height - 3 * h) / 2
                    val mcuLayout1: McuLayout = McuLayout()
                    mcuLayout1.u = accountList.get(0).getStreamId().toString()
                    mcuLayout1.position = intArrayOf(0, padding, w, h)
                    mcuLayoutArray.add(mcuLayout1)
                    val mcuLayout2: McuLayout = McuLayout()
                    mcuLayout2.u = accountList.get(1).getStreamId().toString()
                    mcuLayout2.position = intArrayOf(0 + w, padding, w, h)
                    mcuLayoutArray.add(mcuLayout2)
                    val mcuLayout3: McuLayout = McuLayout()
                    mcuLayout3.u = accountList.get(2).getStreamId().toString()
                    mcuLayout3.position = intArrayOf(0 + w + w, padding, w, h)
                    mcuLayoutArray.add(mcuLayout3)
                    val mcuLayout4: McuLayout = McuLayout()
                    mcuLayout4.u = accountList.get(3).getStreamId().toString()
                    mcuLayout4.position = intArrayOf(0, padding + h, w, h)
                    mcuLayoutArray.add(mcuLayout4)
                    val mcuLayout5: McuLayout = McuLayout()
                    mcuLayout5.u = accountList.get(4).getStreamId().toString()
                    mcuLayout5.position = intArrayOf(0 + w, padding + h, w, h)
                    mcuLayoutArray.add(mcuLayout5)
                    val mcuLayout6: McuLayout = McuLayout()
                    mcuLayout6.u = accountList.get(5).getStreamId().toString()
                    mcuLayout6.position = intArrayOf(0 + w + w, padding + h, w, h)
                    mcuLayoutArray.add(mcuLayout6)
                    // Centres the single tile: at 1280x720, x = (1280 - 426) / 2 = 427, with y = 1
                    // + 478 = 479.
                    val padding1 = (width - w) / 2
                    val mcuLayout7: McuLayout = McuLayout()
                    mcuLayout7.u = accountList.get(6).getStreamId().toString()
                    mcuLayout7.position = intArrayOf(padding1, padding + h + h, w, h)
                    mcuLayoutArray.add(mcuLayout7)
                }

                // Like the seven-tile case, but the last row holds two tiles centred as a pair,
                // with padding1 = (width - 2 * w) / 2, which is 214 at 1280x720.
                8 -> {
                    val w: Int = width / 3
                    val h = w * 9 / 16
                    val padding = (height - 3 * h) / 2
                    val mcuLayout1: McuLayout = McuLayout()
                    mcuLayout1.u = accountList.get(0).getStreamId().toString()
                    mcuLayout1.position = intArrayOf(0, padding, w, h)
                    mcuLayoutArray.add(mcuLayout1)
                    val mcuLayout2: McuLayout = McuLayout()
                    mcuLayout2.u = accountList.get(1).getStreamId().toString()
                    mcuLayout2.position = intArrayOf(0 + w, padding, w, h)
                    mcuLayoutArray.add(mcuLayout2)
                    val mcuLayout3: McuLayout = McuLayout()
                    mcuLayout3.u = accountList.get(2).getStreamId().toString()
                    mcuLayout3.position = intArrayOf(0 + w + w, padding, w, h)
                    mcuLayoutArray.add(mcuLayout3)
                    val mcuLayout4: McuLayout = McuLayout()
                    mcuLayout4.u = accountList.get(3).getStreamId().toString()
                    mcuLayout4.position = intArrayOf(0, padding + h, w, h)
                    mcuLayoutArray.add(mcuLayout4)
                    val mcuLayout5: McuLayout = McuLayout()
                    mcuLayout5.u = accountList.get(4).getStreamId().toString()
                    mcuLayout5.position = intArrayOf(0 + w, padding + h, w, h)
                    mcuLayoutArray.add(mcuLayout5)
                    val mcuLayout6: McuLayout = McuLayout()
                    mcuLayout6.u = accountList.get(5).getStreamId().toString()
                    mcuLayout6.position = intArrayOf(0 + w + w, padding + h, w, h)
                    mcuLayoutArray.add(mcuLayout6)
                    val padding1 = (width - 2 * w) / 2
                    val mcuLayout7: McuLayout = McuLayout()
                    mcuLayout7.u = accountList.get(6).getStreamId().toString()
                    mcuLayout7.position = intArrayOf(padding1, padding + h + h, w, h)
                    mcuLayoutArray.add(mcuLayout7)
                    val mcuLayout8: McuLayout = McuLayout()
                    mcuLayout8.u = accountList.get(7).getStreamId().toString()
                    mcuLayout8.position = intArrayOf(padding1 + w, padding + h + h, w, h)
                    mcuLayoutArray.add(mcuLayout8)
                }

                // A full 3x3 grid. At 1280x720 rows start at y 1, 240 and 479 and columns at x 0,
                // 426 and 852, so integer division leaves a couple of pixels uncovered at the
                // right and bottom edges.
                9 -> {
                    val w: Int = width / 3
                    val h = w * 9 / 16
                    val padding = (height - 3 * h) / 2
                    val mcuLayout1: McuLayout = McuLayout()
                    mcuLayout1.u = accountList.get(0).getStreamId().toString()
                    mcuLayout1.position = intArrayOf(0, padding, w, h)
                    mcuLayoutArray.add(mcuLayout1)
                    val mcuLayout2: McuLayout = McuLayout()
                    mcuLayout2.u = accountList.get(1).getStreamId().toString()
                    mcuLayout2.position = intArrayOf(0 + w, padding, w, h)
                    mcuLayoutArray.add(mcuLayout2)
                    val mcuLayout3: McuLayout = McuLayout()
                    mcuLayout3.u = accountList.get(2).getStreamId().toString()
                    mcuLayout3.position = intArrayOf(0 + w + w, padding, w, h)
                    mcuLayoutArray.add(mcuLayout3)
                    val mcuLayout4: McuLayout = McuLayout()
                    mcuLayout4.u = accountList.get(3).getStreamId().toString()
                    mcuLayout4.position = intArrayOf(0, padding + h, w, h)
                    mcuLayoutArray.add(mcuLayout4)
                    val mcuLayout5: McuLayout = McuLayout()
                    mcuLayout5.u = accountList.get(4).getStreamId().toString()
                    mcuLayout5.position = intArrayOf(0 + w, padding + h, w, h)
                    mcuLayoutArray.add(mcuLayout5)
                    val mcuLayout6: McuLayout = McuLayout()
                    mcuLayout6.u = accountList.get(5).getStreamId().toString()
                    mcuLayout6.position = intArrayOf(0 + w + w, padding + h, w, h)
                    mcuLayoutArray.add(mcuLayout6)
                    val mcuLayout7: McuLayout = McuLayout()
                    mcuLayout7.u = accountList.get(6).getStreamId().toString()
                    mcuLayout7.position = intArrayOf(0, padding + h + h, w, h)
                    mcuLayoutArray.add(mcuLayout7)
                    val mcuLayout8: McuLayout = McuLayout()
                    mcuLayout8.u = accountList.get(7).getStreamId().toString()
                    mcuLayout8.position = intArrayOf(0 + w, padding + h + h, w, h)
                    mcuLayoutArray.add(mcuLayout8)
                    val mcuLayout9: McuLayout = McuLayout()
                    mcuLayout9.u = accountList.get(8).getStreamId().toString()
                    mcuLayout9.position = intArrayOf(0 + w + w, padding + h + h, w, h)
                    mcuLayoutArray.add(mcuLayout9)
                }
            }
            // All counts share this serialization, and the array order matches accountList order.
            return JsonUtils.toJson(mcuLayoutArray)
        }
    }
}
