/*
 * Connects the page on the other side of the bridge to the meeting room through the default
 * EventBus: every outgoing message is a BridgeResponse whose type is a BridgeCMD name, wrapped in
 * an MtBridgeResponseEvent and posted. handleBridgeRequest answers the page's GET queries by
 * reading MeetingRoomPresenter state and posting the matching reply, and it applies the one SET
 * command. The post* methods push the same message types without a request. dispatchRoomChanges
 * calls several of them after comparing a new Models.Room with the presenter's current room, and
 * it also shows toasts. Everything lives in the companion object, so callers need no instance.
 */
package com.ys7.ezm.ui.presenter

import com.pellalio.vcs.LocaleHelper
import com.pellalio.vcs.Logger
import com.pellalio.vcs.Models
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmSDK
import com.ys7.ezm.dsbridge.BridgeCMD
import com.ys7.ezm.dsbridge.BridgeResponse
import com.ys7.ezm.entity.RoomSpeechTextBean
import com.ys7.ezm.entity.RoomSummaryBean
import com.ys7.ezm.event.MtBridgeResponseEvent
import com.ys7.ezm.util.ToastUtils2
import org.greenrobot.eventbus.EventBus
import java.util.Locale

class BridgeEventHandler {
    companion object {

        /**
         * Answers one request from the page. The request's type must be the name of a BridgeCMD
         * constant. A null type or an unknown name throws inside the try, and nothing is posted.
         * Each branch builds a reply whose type is the change name that the matching post* method
         * also uses; for example, CMD_GET_ROLE is answered as CMD_ROLE_CHANGE with the role
         * number. A branch that yields null posts nothing. That happens for SET_DANMU_STATUS, for
         * commands with no branch, and for room-based queries while roomPresenter.room is null.
         */
        fun handleBridgeRequest(resp: BridgeResponse<*>, roomPresenter: MeetingRoomPresenter) {
            try {
                val target = BridgeCMD.valueOf(resp.type!!)

                val mt = MtBridgeResponseEvent()
                val result = when (target) {
                    BridgeCMD.CMD_GET_ROLE -> {
                        val r = BridgeResponse<Any>()
                        r.type = BridgeCMD.CMD_ROLE_CHANGE.name
                        // Sends the role as its number, the same kind of Int that postRoleChange
                        // pushes.
                        r.data = roomPresenter.myAccount.role.number
                        r
                    }

                    BridgeCMD.CMD_GET_SPEECH_STATUS -> {
                        // Yields null when the presenter has no room yet, so no reply is posted.
                        // The warn, summary and summary-auth queries below behave the same way.
                        roomPresenter.room?.let {
                            val r = BridgeResponse<Any>()
                            r.type = BridgeCMD.CMD_SPEECH_STATUS_CHANGE.name
                            r.data = it.speechTranscript
                            r
                        }
                    }

                    BridgeCMD.CMD_GET_DANMU_STATUS ->{
                        val r = BridgeResponse<Any>()
                        r.type = BridgeCMD.CMD_DANMU_STATUS_CHANGE.name
                        val enabled = roomPresenter.downstreamLevelListener.isDanmuEnabled()
                        // The page receives 1 or 0 here, never a Boolean.
                        r.data = if(enabled) 1 else 0
                        r
                    }
                    BridgeCMD.CMD_SET_DANMU_STATUS->{
                        var danmuStatus: Int? = null
                        val raw = resp.data
                        if (raw != null) {
                            // Accepts any value whose text parses as a double. So 1, 1.0 and "1"
                            // all give 1, and 0.9 truncates to 0. Text that is not a number leaves
                            // danmuStatus null, and the command is ignored.
                            raw.toString().toDoubleOrNull()?.let { danmuStatus = it.toInt() }
                        }
                        if (danmuStatus != null) {
                            // Copied to a val because the lambda below cannot smart-cast the
                            // captured var.
                            val status = danmuStatus!!
                            // The change is applied later through the SDK handler rather than
                            // inside this call.
                            EzmSDK.getEzmHandler().post {
                                applyDanmuStatus(roomPresenter, status)
                            }
                        }
                        // Returning null since there's no response data for this command
                        null
                    }
                    BridgeCMD.CMD_GET_WARN_STATUS -> {
                        roomPresenter.room?.let {
                            val r = BridgeResponse<Any>()
                            r.type = BridgeCMD.CMD_WARN_STATUS_CHANGE.name
                            r.data = it.speechWarn
                            r
                        }
                    }
                    BridgeCMD.CMD_GET_LANG -> {
                        val r = BridgeResponse<Any>()
                        r.type = BridgeCMD.CMD_LANG_CHANGE.name
                        // Only a locale equal to Locale.CHINA (zh_CN) gives "zh-cn". Any other,
                        // such as zh_TW or plain zh, is reported as "en".
                        r.data = if (LocaleHelper.getLocale() == Locale.CHINA) "zh-cn" else "en"
                        r
                    }

                    BridgeCMD.CMD_GET_WATERMARK -> {
                        val r = BridgeResponse<Any>()
                        r.type = BridgeCMD.CMD_WATERMARK_CHANGE.name
                        // Sends the first name tag only when name tags are on and the list is
                        // non-empty. For example, enabled with an empty list still sends "", so
                        // the page never gets null here.
                        r.data = if (roomPresenter.nameTagsEnabled && roomPresenter.nameTags.size > 0) roomPresenter.nameTags.get(0) else ""
                        r
                    }

                    BridgeCMD.CMD_GET_SHARING_STATUS -> {
                        val r = BridgeResponse<Any>()
                        r.type = BridgeCMD.CMD_SHARING_STATUS_CHANGE.name
                        // 1 means the stream being shared is this user's own stream; a different
                        // sharing stream id gives 0.
                        r.data = if (roomPresenter.getSharingStreamId() == roomPresenter.selfAccount.streamId) 1 else 0
                        r
                    }

                    BridgeCMD.CMD_GET_SUMMARY_STATUS -> {
                        roomPresenter.room?.let {
                            val r = BridgeResponse<Any>()
                            r.type = BridgeCMD.CMD_SUMMARY_STATUS_CHANGE.name
                            r.data = it.speechSummary
                            r
                        }
                    }

                    BridgeCMD.CMD_GET_SUMMARY_AUTH -> {
                        roomPresenter.room?.let {
                            val r = BridgeResponse<Any>()
                            r.type = BridgeCMD.CMD_SUMMARY_AUTH_CHANGE.name
                            r.data = it.speechSummaryAuth
                            r
                        }
                    }

                    BridgeCMD.CMD_GET_IS_CREATE -> {
                        val r = BridgeResponse<Any>()
                        r.type = BridgeCMD.CMD_IS_CREATE.name
                        // Unlike the other replies, the type is CMD_IS_CREATE, not a *_CHANGE
                        // name. Creator status goes out as 1 or 0.
                        r.data = if (roomPresenter.roomClient.isCreator) 1 else 0
                        r
                    }

                    BridgeCMD.CMD_GET_GRID_MODE -> {
                        val r = BridgeResponse<Any>()
                        r.type = BridgeCMD.CMD_GRID_MODE_CHANGE.name
                        r.data = 0
                        r
                    }

                    else -> null
                }
                // Only a non-null reply is wrapped in the event and posted on the default
                // EventBus, which is the same path every post* method uses.
                result?.let {
                    mt.response = it
                    EventBus.getDefault().post(mt)
                }
            } catch (e: Exception) {
                // Any exception ends here, including a bad type name from BridgeCMD.valueOf. It is
                // logged at debug level, and the page gets no reply.
                Logger.d("handleBridgeRequestEvent===Exception:" + e.message)
            }
        }

        /**
         * Any status other than 1 disables danmu; for example, 0 and 2 both turn it off.
         */
        private fun applyDanmuStatus(presenter: MeetingRoomPresenter, status: Int) {
            presenter.downstreamLevelListener.setEnabled(status == 1)
        }


        /**
         * Copies each field into a RoomSpeechTextBean, whose snake_case names are what the page
         * receives. timestamps is sent as its toString() text rather than as a number.
         */
        fun postSpeechText(roomSpeechText: Models.RoomSpeechText) {
            if (canPost()) {
                val response = BridgeResponse<Any>()
                response.type = BridgeCMD.CMD_Room_Speech_Text.name
                val roomSpeechTextBean = RoomSpeechTextBean()
                roomSpeechTextBean.account_id = roomSpeechText.accountId
                roomSpeechTextBean.account_nickname = roomSpeechText.accountNickname
                roomSpeechTextBean.account_portrait = roomSpeechText.accountPortrait
                roomSpeechTextBean.content = roomSpeechText.content
                roomSpeechTextBean.room_id = roomSpeechText.roomId
                roomSpeechTextBean.speech_id = roomSpeechText.speechId
                roomSpeechTextBean.timestamps = roomSpeechText.timestamps.toString()
                roomSpeechTextBean.ip_area = roomSpeechText.ipArea
                response.data = roomSpeechTextBean
                val eventBus = EventBus.getDefault()
                val responseEvent = MtBridgeResponseEvent()
                responseEvent.response = response
                eventBus.post(responseEvent)
            }
        }

        /**
         * Pushes a role under CMD_ROLE_CHANGE, the same type the CMD_GET_ROLE reply uses.
         */
        fun postRoleChange(role: Int) {
            if (canPost()) {
                val response = BridgeResponse<Any>()
                response.type = BridgeCMD.CMD_ROLE_CHANGE.name
                response.data = role
                val eventBus = EventBus.getDefault()
                val responseEvent = MtBridgeResponseEvent()
                responseEvent.response = response
                eventBus.post(responseEvent)
            }
        }

        /**
         * Called from dispatchRoomChanges with speechTranscript each time that value changes or
         * the first room arrives.
         */
        fun postSpeechStatus(speechStatus: Int) {
            if (canPost()) {
                val response = BridgeResponse<Any>()
                response.type = BridgeCMD.CMD_SPEECH_STATUS_CHANGE.name
                response.data = speechStatus
                val eventBus = EventBus.getDefault()
                val responseEvent = MtBridgeResponseEvent()
                responseEvent.response = response
                eventBus.post(responseEvent)
            }
        }

        /**
         * Posts the value as given, whereas the CMD_GET_DANMU_STATUS reply derives it from
         * isDanmuEnabled.
         */
        fun postDanmuStatus(danmuStatus: Int) {
            if (canPost()) {
                val response = BridgeResponse<Any>()
                response.type = BridgeCMD.CMD_DANMU_STATUS_CHANGE.name
                response.data = danmuStatus
                val eventBus = EventBus.getDefault()
                val responseEvent = MtBridgeResponseEvent()
                responseEvent.response = response
                eventBus.post(responseEvent)
            }
        }

        /**
         * Called from dispatchRoomChanges with the room's speechWarn, before any error toast is
         * scheduled.
         */
        fun postWarnStatus(warnStatus: Int) {
            if (canPost()) {
                val response = BridgeResponse<Any>()
                response.type = BridgeCMD.CMD_WARN_STATUS_CHANGE.name
                response.data = warnStatus
                val eventBus = EventBus.getDefault()
                val responseEvent = MtBridgeResponseEvent()
                responseEvent.response = response
                eventBus.post(responseEvent)
            }
        }

        /**
         * Same type as the CMD_GET_WATERMARK reply; the text is passed through unchanged.
         */
        fun postWatermark(waterMark: String) {
            if (canPost()) {
                val response = BridgeResponse<Any>()
                response.type = BridgeCMD.CMD_WATERMARK_CHANGE.name
                response.data = waterMark
                val eventBus = EventBus.getDefault()
                val responseEvent = MtBridgeResponseEvent()
                responseEvent.response = response
                eventBus.post(responseEvent)
            }
        }

        /**
         * Posts data 1 under CMD_SPEECH_PAGE_SHOW; postSpeechPageHide uses the same type with 0.
         */
        fun postSpeechPageShow() {
            if (canPost()) {
                val response = BridgeResponse<Any>()
                response.type = BridgeCMD.CMD_SPEECH_PAGE_SHOW.name
                response.data = 1
                val eventBus = EventBus.getDefault()
                val responseEvent = MtBridgeResponseEvent()
                responseEvent.response = response
                eventBus.post(responseEvent)
            }
        }

        /**
         * Shares CMD_SPEECH_PAGE_SHOW with postSpeechPageShow; data 0 is what marks the page as
         * hidden.
         */
        fun postSpeechPageHide() {
            if (canPost()) {
                val response = BridgeResponse<Any>()
                response.type = BridgeCMD.CMD_SPEECH_PAGE_SHOW.name
                response.data = 0
                val eventBus = EventBus.getDefault()
                val responseEvent = MtBridgeResponseEvent()
                responseEvent.response = response
                eventBus.post(responseEvent)
            }
        }

        /**
         * Callers choose the value, whereas the CMD_GET_SHARING_STATUS reply computes 1 or 0 from
         * the sharing stream id.
         */
        fun postSharingStatus(sharingStatus: Int) {
            if (canPost()) {
                val response = BridgeResponse<Any>()
                response.type = BridgeCMD.CMD_SHARING_STATUS_CHANGE.name
                response.data = sharingStatus
                val eventBus = EventBus.getDefault()
                val responseEvent = MtBridgeResponseEvent()
                responseEvent.response = response
                eventBus.post(responseEvent)
            }
        }

        /**
         * Builds a RoomSummaryBean the same way postSpeechText builds its bean, with timestamps
         * turned into text.
         */
        fun postRoomSummary(roomSpeechSummary: Models.RoomSpeechSummary) {
            if (canPost()) {
                val response = BridgeResponse<Any>()
                response.type = BridgeCMD.CMD_Room_Summary.name
                val roomSummaryBean = RoomSummaryBean()
                roomSummaryBean.summary_id = roomSpeechSummary.summaryId
                roomSummaryBean.summary = roomSpeechSummary.summary
                roomSummaryBean.room_id = roomSpeechSummary.roomId
                roomSummaryBean.title = roomSpeechSummary.title
                roomSummaryBean.timestamps = roomSpeechSummary.timestamps.toString()
                response.data = roomSummaryBean
                val eventBus = EventBus.getDefault()
                val responseEvent = MtBridgeResponseEvent()
                responseEvent.response = response
                eventBus.post(responseEvent)
            }
        }

        /**
         * Called from dispatchRoomChanges with speechSummary, after any summary toast.
         */
        fun postSummaryStatus(summaryStatus: Int) {
            if (canPost()) {
                val response = BridgeResponse<Any>()
                response.type = BridgeCMD.CMD_SUMMARY_STATUS_CHANGE.name
                response.data = summaryStatus
                val eventBus = EventBus.getDefault()
                val responseEvent = MtBridgeResponseEvent()
                responseEvent.response = response
                eventBus.post(responseEvent)
            }
        }

        /**
         * Called from dispatchRoomChanges with the new speechSummaryAuth. The summary toasts read
         * that value as 1, 2 or 3.
         */
        fun postSummaryAuth(summaryAuth: Int) {
            if (canPost()) {
                val response = BridgeResponse<Any>()
                response.type = BridgeCMD.CMD_SUMMARY_AUTH_CHANGE.name
                response.data = summaryAuth
                val eventBus = EventBus.getDefault()
                val responseEvent = MtBridgeResponseEvent()
                responseEvent.response = response
                eventBus.post(responseEvent)
            }
        }

        /**
         * Called from dispatchRoomChanges whenever summaryWarn changes; no toast goes with it.
         */
        fun postWarnSummaryStatus(warnSummaryStatus: Int) {
            if (canPost()) {
                val response = BridgeResponse<Any>()
                response.type = BridgeCMD.CMD_WARN_SUMMARY_STATUS_CHANGE.name
                response.data = warnSummaryStatus
                val eventBus = EventBus.getDefault()
                val responseEvent = MtBridgeResponseEvent()
                responseEvent.response = response
                eventBus.post(responseEvent)
            }
        }

        fun postSummaryPageShow() {
            if (canPost()) {
                val response = BridgeResponse<Any>()
                response.type = BridgeCMD.CMD_SUMMARY_PAGE_SHOW.name
                response.data = 1
                val eventBus = EventBus.getDefault()
                val responseEvent = MtBridgeResponseEvent()
                responseEvent.response = response
                eventBus.post(responseEvent)
            }
        }

        /**
         * The Boolean is sent as 1 for true and 0 for false.
         */
        fun postNetStatus(isNetOK: Boolean) {
            if (canPost()) {
                val response = BridgeResponse<Any>()
                response.type = BridgeCMD.CMD_NET_STATUS_CHANGE.name
                response.data = if (isNetOK) 1 else 0
                val eventBus = EventBus.getDefault()
                val responseEvent = MtBridgeResponseEvent()
                responseEvent.response = response
                eventBus.post(responseEvent)
            }
        }

        /**
         * HybridActivity calls this when its page has finished loading. Posting needs no page
         * state (canPost is always true), so nothing is kept or replayed here.
         */
        fun onPageLoaded() {
        }

        private fun canPost(): Boolean {
            return true
        }

        /**
         * 处理房间变化并分发事件
         */
        fun dispatchRoomChanges(room: Models.Room, roomPresenter: MeetingRoomPresenter) {
            // Every comparison below is against the presenter's current room, so this must run
            // before the presenter stores room. If the presenter already holds an equal room,
            // nothing is posted. A null old room (the first call) counts as a change in all five
            // fields, so every status is pushed once.
            val old = roomPresenter.room

            // 转播状态变化
            if (old == null || old.speechTranscript != room.speechTranscript) {
                // Toasts appear only while transcriptPending is set; the status itself is posted
                // either way.
                if (roomPresenter.transcriptPending) {
                    // With no previous room the old value counts as 0, so a first room with
                    // speechTranscript 0 shows no stop toast.
                    val prev = old?.speechTranscript ?: 0
                    // Turning on (1) shows a host or member start toast. Any other new value shows
                    // the stop toast only if the old value was exactly 1; for example, 1 to 0
                    // toasts but 2 to 0 does not.
                    if (room.speechTranscript == 1) {
                        if (roomPresenter.isHostOrUnionHost()) {
                            ToastUtils2.showMessageRes(R.string.ys_mt_transmit_start_for_host_toast)
                        } else {
                            ToastUtils2.showMessageRes(R.string.ys_mt_transmit_start_for_member_toast)
                        }
                    } else if (prev == 1) {
                        ToastUtils2.showMessageRes(R.string.ys_mt_transmit_stop_toast)
                    }
                }
                postSpeechStatus(room.speechTranscript)
            }

            // 转播服务错误状态
            if (old == null || old.speechWarn != room.speechWarn) {
                // Posted before the toast is scheduled, and for every change, including a change
                // back to 0.
                postWarnStatus(room.speechWarn)
                // Any non-zero warn value counts as an error; only the toast is moved onto the
                // activity's UI thread.
                if (room.speechWarn != 0) {
                    roomPresenter.view.activity.runOnUiThread {
                        showRoomErrorToast(roomPresenter)
                    }
                }
            }

            // 纪要状态
            if (old == null || old.speechSummary != room.speechSummary) {
                val summary = room.speechSummary
                if (roomPresenter.summaryPending) {
                    // limit is the new room's speechSummaryAuth. For hosts, 1, 2 and 3 each choose
                    // a different start toast, while members are told only for 1 and 2. For
                    // example, a member sees nothing when the summary starts with auth 3.
                    val limit = room.speechSummaryAuth
                    if (summary == 1) {
                        if (roomPresenter.isHostOrUnionHost()) {
                            when (limit) {
                                1 -> {
                                    ToastUtils2.showMessageRes(R.string.ys_mt_summary_start_all_for_host_toast)
                                }

                                2 -> {
                                    ToastUtils2.showMessageRes(R.string.ys_mt_summary_start_during_for_host_toast)
                                }

                                3 -> {
                                    ToastUtils2.showMessageRes(R.string.ys_mt_summary_start_host_only_for_host_toast)
                                }

                                else -> {}
                            }
                        } else {
                            when (limit) {
                                1, 2 -> {
                                    ToastUtils2.showMessageRes(R.string.ys_mt_summary_start_for_member_toast)
                                }

                                else -> {}
                            }
                        }
                    } else {
                        // 从开到关
                        if (old != null && old.speechSummary == 1) {
                            // Only a real change from 1 to another value toasts, so a first room
                            // never does. Hosts always get the stop toast; members get it only
                            // when the old auth was 1 or 2.
                            if (!roomPresenter.isHostOrUnionHost()) {
                                // Read from roomPresenter.room, which still holds the old room
                                // here, so it is non-null after the old != null check.
                                val prevLimit = roomPresenter.room!!.speechSummaryAuth
                                if (prevLimit >= 1 && prevLimit <= 2) {
                                    ToastUtils2.showMessageRes(R.string.ys_mt_summary_stop_toast)
                                }
                            } else {
                                ToastUtils2.showMessageRes(R.string.ys_mt_summary_stop_toast)
                            }
                        }
                    }
                }
                // The status is posted whether or not a toast was shown.
                postSummaryStatus(summary)
            }

            // 纪要请求权限状态
            if (old == null || old.speechSummaryAuth != room.speechSummaryAuth) {
                val limit = room.speechSummaryAuth
                // Auth changes toast only while the summary is running and summaryPending is set,
                // and only for non-hosts.
                if (roomPresenter.summaryPending && room.speechSummary == 1) {
                    // With no previous room prevLimit is 0, which matches neither case below, so a
                    // first room never toasts here.
                    val prevLimit = old?.speechSummaryAuth ?: 0
                    when (limit) {
                        // Moving from 3 to 1 or 2 shows the member start toast; for example, 3 to
                        // 2 toasts but 1 to 2 does not.
                        1, 2 -> {
                            if (!roomPresenter.isHostOrUnionHost() && prevLimit == 3) {
                                ToastUtils2.showMessageRes(R.string.ys_mt_summary_start_for_member_toast)
                            }
                        }

                        // Moving from 1 or 2 to 3 shows the member limit toast instead.
                        3 -> {
                            if (!roomPresenter.isHostOrUnionHost() && (prevLimit == 1 || prevLimit == 2)) {
                                ToastUtils2.showMessageRes(R.string.ys_mt_summary_limit_for_member_toast)
                            }
                        }

                        else -> {}
                    }
                }
                // Posted for every auth change, including while the summary is off.
                postSummaryAuth(limit)
            }

            // 纪要警告变化
            if (old == null || old.summaryWarn != room.summaryWarn) {
                postWarnSummaryStatus(room.summaryWarn)
            }
        }

        /**
         * Hosts always get the error toast. A member gets it only while their own audio state is
         * DS_Active; any other audio state shows nothing.
         */
        private fun showRoomErrorToast(presenter: MeetingRoomPresenter) {
            if (presenter.isHostOrUnionHost()) {
                ToastUtils2.showMessageRes(R.string.ys_mt_transmit_room_error_host_toast)
            } else {
                if (presenter.myAccount.audioState == Models.DeviceState.DS_Active) {
                    ToastUtils2.showMessageRes(R.string.ys_mt_transmit_room_error_member_toast)
                }
            }
        }

        fun postGridMode(isStandardViewMode: Boolean) {
            if (canPost()) {
                val response = BridgeResponse<Any>()
                response.type = BridgeCMD.CMD_GRID_MODE_CHANGE.name
                response.data = 0
                val eventBus = EventBus.getDefault()
                val responseEvent = MtBridgeResponseEvent()
                responseEvent.response = response
                eventBus.post(responseEvent)
            }
        }
    }

}
