/*
 * Holds waiting-room state for a screen. enterRoom stores the activity, room parameters and
 * callback, fills in missing nicknames, and registers a WaitingRoomListener with a
 * WaitingRoomManager. That listener turns server notifications into LiveData values, EventBus
 * posts and WaitingRoomCallback calls, and keeps the dtos participant list in step with host add,
 * update and delete notices. Chat messages go through ChatCache, each participant's unread count
 * is kept in dto.index, and names are masked while the room is in sensitive mode. enterRoom must
 * run first, because the chat and leave methods return early while activity is null.
 */
package com.pellalio.vcs

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.application.EzmSDK
import com.ys7.ezm.entity.RoomParam
import com.ys7.ezm.event.MtWaitingRoomAgreeEvent
import com.ys7.ezm.event.MtWaitingRoomHostUpdateEvent
import com.ys7.ezm.event.MtWaitingRoomNetErrEvent
import com.ys7.ezm.event.MtWaitingRoomReceiveChatEvent
import com.ys7.ezm.event.MtWaitingRoomRefuseEvent
import com.ys7.ezm.http.api.MeetingApi
import com.ys7.ezm.http.response.MtWaitingRoomResponse
import com.ys7.ezm.http.response.bean.MtConference
import com.ys7.ezm.ui.SingleChatActivity
import com.ys7.ezm.ui.presenter.ChatCache
import com.ys7.ezm.ui.presenter.RoomPresenterUtil
import com.pellalio.vcs.WaitingRoomManager.WaitingRoomParam
import com.pellalio.vcs.WaitingRoomManager.WaitingRoomListener
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import org.greenrobot.eventbus.EventBus

class WaitingRoomViewModel : ViewModel() {

    /**
     * conferenceLive is set directly in enterRoom. Most of the other flags are posted from
     * listener callbacks: endLive and kickoutLive become true when the room ends or the user is
     * kicked, and networkErrorLive follows the heartbeat.
     */
    val conferenceLive: MutableLiveData<MtConference> = MutableLiveData()
    val endLive: MutableLiveData<Boolean> = MutableLiveData()
    val kickoutLive: MutableLiveData<Boolean> = MutableLiveData()
    val networkErrorLive: MutableLiveData<Boolean> = MutableLiveData()
    val audioOnLive: MutableLiveData<Boolean> = MutableLiveData()
    val videoOnLive: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Starts false and becomes true when the host agrees. leaveRoom reads it to decide whether the
     * chat history survives.
     */
    val agreedLive: MutableLiveData<Boolean> = MutableLiveData(false)

    private val presenter: WaitingRoomManager = WaitingRoomManager()
    private var response: MtWaitingRoomResponse? = null
    private var roomParam: RoomParam? = null
    /**
     * Set by onHostAgree. From then on, heartbeat failures are no longer reported.
     */
    private var agreed: Boolean = false
    /**
     * Non-null only between enterRoom and leaveRoom, and it gates leaveRoom, releaseRoom and
     * openSingleChat.
     */
    private var activity: Activity? = null
    /**
     * The participant list shown to the UI, with a host placed at index 0 when it is added. The
     * copy-on-write list lets forEach work on a snapshot even if an entry is added or removed
     * meanwhile.
     */
    private val dtos: CopyOnWriteArrayList<ParticipantDto> = CopyOnWriteArrayList()
    /**
     * Names are masked whenever this is not exactly false, so a null value would also cause
     * masking.
     */
    private var sensitive: Boolean? = false
    /**
     * Account id of the single chat that was last opened. Messages to or from that account do not
     * raise its unread count.
     */
    private var chatAccountId: String? = null
    private var chatOpen: Boolean = true
    private var callback: WaitingRoomCallback? = null

    /**
     * Handed to every new ParticipantDto, so selecting an entry opens the single chat with that
     * account. It assumes the account is non-null.
     */
    private val listener: ParticipantDto.OnAccountSelectedListener =
        object : ParticipantDto.OnAccountSelectedListener {
            override fun onAccountSelected(account: Models.Account?) {
                openSingleChat(account!!)
            }
        }


    fun enterRoom(response: MtWaitingRoomResponse?, roomParam: RoomParam?, activity: Activity, callback: WaitingRoomCallback) {
        this.activity = activity
        this.roomParam = roomParam
        this.callback = callback
        // Missing nicknames are requested from the SDK listener. Ones that are already set are
        // kept.
        if (roomParam != null) {
            if (roomParam.nickname.isNullOrEmpty()) {
                roomParam.setNickname(EzmSDK.getEzmListener().requestUsername())
            }
            if (roomParam.nicknameEn.isNullOrEmpty()) {
                roomParam.setNicknameEn(EzmSDK.getEzmListener().requestUsernameEn())
            }
        }
        // The check is exact equality with Locale.ENGLISH. A locale such as en_US is not equal to
        // it, so such a locale takes the nickname rather than nicknameEn.
        val currentLocale = LocaleHelper.instance.getLocale()
        val isLocalEnglish = currentLocale == Locale.ENGLISH
        if (isLocalEnglish) {
            RoomLiveData.nickname.value = roomParam?.nicknameEn
        } else {
            RoomLiveData.nickname.value = roomParam?.nickname
        }

        this.response = response
        // Sensitive mode applies only when account_show_type is 2. In that case it takes the
        // room's member_sensitive_state, falling back to false if the room or the state is null;
        // for any other type it is false.
        response?.run {
            sensitive = if (account_show_type == 2) room?.member_sensitive_state ?: false else false
        }

        audioOnLive.value = roomParam?.audioOn
        videoOnLive.value = roomParam?.videoOn

        response?.run {
            conf?.run {
                conferenceLive.value = this
            }
            // Built only when a response exists, so without one no notifications are ever
            // received.
            presenter.setup(WaitingRoomParam().apply {
                roomId = response.room.id
                this.roomParam = roomParam
                inviter = response.inviter_info
                accountRole = response.account_show_type
                enterWaitingRoom = true
                listener = (object : WaitingRoomListener {

                    override fun onHeartbeatFailed() {
                        Logger.i("DHS:=====onNetworkError===========agreed:$agreed")
                        // After the host has agreed, a heartbeat failure changes nothing. A
                        // successful heartbeat below is reported either way.
                        if (agreed) return;
                        networkErrorLive.postValue(true)
                        EventBus.getDefault().post(MtWaitingRoomNetErrEvent(false))
                    }

                    override fun onHeartbeatOk() {
                        Logger.i("DHS:=====onNetworkEnable===========agreed:$agreed")
                        networkErrorLive.postValue(false)
                        EventBus.getDefault().post(MtWaitingRoomNetErrEvent(true))
                    }

                    override fun onMovedToWaitingRoom(moveNotify: EzvizRoomServer.HostMoveMemberToWaitingRoomNotify) {

                    }

                    override fun onKickedOut(moveNotify: EzvizRoomServer.WaitingRoomKickoutNotify) {
                        Logger.i("DHS:=====onNotifyKickout===========")
                        kickoutLive.postValue(true)
                    }

                    // Only messages addressed to the current account are cached and forwarded. All
                    // others are dropped.
                    override fun onNotifyChat(chatNotify: RoomServer.ChatNotify) {
                        // 单聊过滤消息
                        if (chatNotify.targetId != EzmHelper.getInstance().accountData.account.id) {
                            return
                        }
                        val chatBean = ChatBean()
                        chatBean.nickname = chatNotify.accountName
                        chatBean.portrait = chatNotify.accountPortrait
                        chatBean.relativePortrait = chatNotify.accountRelativePortrait
                        chatBean.accountId = chatNotify.accountId
                        chatBean.isRead = false
                        chatBean.message = chatNotify.message
                        chatBean.targetId = chatNotify.targetId
                        chatBean.time = System.currentTimeMillis()
                        chatBean.isSelf = chatNotify.accountId == EzmHelper.getInstance().accountData.account.id
                        ChatCache.addMessage(chatNotify.accountId, chatBean)
                        EventBus.getDefault().post(MtWaitingRoomReceiveChatEvent(chatBean))

                        // Messages are matched to the sender's entry. Its unread count rises by
                        // one unless that sender's chat is the open one: for example, index 2
                        // becomes 3 when chatAccountId is a different account.
                        val dto = dtos.firstOrNull { it.data.id == (chatNotify.accountId) }
                        Logger.i("DHS:onNotifyChat===nickname:${chatBean.nickname}===accountId:${chatBean.accountId}===msg:${chatBean.message}")
                        dto?.run {
                            dto.index += if (chatAccountId == chatNotify.accountId) 0 else 1
                            dto.pickedItem = chatBean
                            callback.onDtoUpdated(dto)
                        }
                    }

                    override fun onSpeechSummary(summary: Models.RoomSpeechSummary) {
                        super.onSpeechSummary(summary)
                    }

                    override fun onSpeechText(text: Models.RoomSpeechText) {
                        super.onSpeechText(text)
                    }

                    override fun onMemberEnter(enterNotify: EzvizRoomServer.WaitingRoomEnterNotify) {

                    }

                    override fun onMemberExit(exitNotify: EzvizRoomServer.WaitingRoomExitNotify) {

                    }

                    override fun onEnterRequest(enterNotify: EzvizRoomServer.WaitingRoomEnterNotify) {

                    }

                    // agreed is set before the events are posted, so any heartbeat failure that
                    // follows is already suppressed.
                    override fun onHostAgree(refuseNotify: EzvizRoomServer.HostWaitingRoomAgreeNotify) {
                        Logger.i("DHS:=====onAgreeNotify===========")
                        agreed = true
                        EventBus.getDefault().post(MtWaitingRoomAgreeEvent())
                        agreedLive.postValue(true)
                        this@WaitingRoomViewModel.callback?.onAgreed()
                    }

                    // A refusal changes no local state. It only informs the callback and EventBus.
                    override fun onHostRefuse(refuseNotify: EzvizRoomServer.HostWaitingRoomRefuseNotify) {
                        Logger.i("DHS:=====onRefuseNotify===========")
                        this@WaitingRoomViewModel.callback?.onRefused()
                        EventBus.getDefault().post(MtWaitingRoomRefuseEvent())
                    }

                    // Looks up the account's entry and its position in one pass. An account not
                    // yet in the list gives null for both.
                    override fun onHostChanged(hostNotify: EzvizRoomServer.WaitingRoomHostNotify) {
                        val indexed = dtos.withIndex().firstOrNull { it.value.data.id == hostNotify.account.id }
                        val dto = indexed?.value
                        val index = indexed?.index
                        Logger.i("DHS:onHostNotify===进入===dto:$dto msgType:${hostNotify.msgType}")
                        when {
                            hostNotify.msgType == EzvizRoomServer.WaitingRoomAccountNotifyType.AddOrUpdate -> {
                                // For a new account, the raw nickname goes into extraInfo so it
                                // can be masked again later. The last message comes from
                                // ChatCache, and the unread count is the number of cached messages
                                // not yet read: 3 cached with 1 read gives index 2.
                                if (dto == null) {
                                    val dto = ParticipantDto(hostNotify.account, this@WaitingRoomViewModel.listener)
                                    val nickname = RoomPresenterUtil.getDisplayNickname(hostNotify.account)
                                    dto.displayName = maskNickname(nickname)
                                    dto.extraInfo = nickname
                                    dto.pickedItem = ChatCache.getLastMessage(hostNotify.account.id)
                                    ChatCache.getMessages(hostNotify.account.id).forEach {
                                        dto.index += if (it.isRead) 0 else 1
                                    }
                                    // A host goes to the front and is reported with onHostAdded.
                                    // Everyone else is appended and reported with onDtoAppended.
                                    if (hostNotify.account.role == Models.ConferenceRole.CR_Host) {
                                        dtos.add(0, dto)
                                        callback.onHostAdded(dto)
                                    } else {
                                        dtos.add(dto)
                                        callback.onDtoAppended(dto)
                                    }
                                    Logger.i("DHS:onHostNotify===dtoAdd:${hostNotify.account.nickname}===${hostNotify.account.id}")
                                } else {
                                    dto.data = hostNotify.account
                                    val nickname = RoomPresenterUtil.getDisplayNickname(hostNotify.account)
                                    dto.displayName = maskNickname(nickname)
                                    dto.extraInfo = nickname
                                    index?.run {
                                        dtos[index] = dto
                                    }
                                    callback.onDtoUpdated(dto)
                                    Logger.i("DHS:onHostNotify===dtoChange:${hostNotify.account.nickname}===${hostNotify.account.id}")
                                }
                                EventBus.getDefault().post(MtWaitingRoomHostUpdateEvent(hostNotify.account.id, true))
                            }
                            // A delete for an account not in the list is ignored, and no event is
                            // posted. Message types other than these two fall through the when and
                            // do nothing.
                            hostNotify.msgType == EzvizRoomServer.WaitingRoomAccountNotifyType.Del -> {
                                if (dto != null) {
                                    dtos.remove(dto)
                                    callback.onDtoRemoved(dto)
                                    EventBus.getDefault().post(MtWaitingRoomHostUpdateEvent(hostNotify.account.id, false))
                                    Logger.i("DHS:onHostNotify===dtoDelete:${hostNotify.account.nickname}===${hostNotify.account.id}")
                                }
                            }
                        }
                    }

                    // Acts only for account_show_type 2 and only when the server's sensitive state
                    // differs from the current one. Every display name is then rebuilt from the
                    // raw nickname in extraInfo, and the whole list is passed to onDtosReset.
                    override fun onRoomNotify(roomNotify: RoomServer.RoomNotify) {
                        if (this@WaitingRoomViewModel.response != null) {
                            if (this@WaitingRoomViewModel.response?.account_show_type == 2
                                && sensitive != roomNotify.room.memberSensitiveState
                            ) {
                                sensitive = roomNotify.room.memberSensitiveState
                                Logger.i("DHS:onNotifyRoom===脱敏变更sensitiveState:$sensitive")
                                dtos.forEach { dto -> dto.displayName = maskNickname(dto.extraInfo) }
                                callback.onDtosReset(dtos)
                            }
                        }
                    }

                    override fun onRoomEnded() {
                        Logger.i("DHS:=====onEndNotify===========")
                        endLive.postValue(true)
                    }
                })
            })
        }
    }

    /**
     * Returns the name unchanged when sensitive is false or the name is null or empty. With the
     * English locale, names over 8 characters are cut to 8 plus "**", so "Alexandria" becomes
     * "Alexandr**", and shorter names stay as they are. Every other locale keeps only the first
     * character plus "**", so a three-character name becomes its first character followed by "**".
     */
    private fun maskNickname(nickname: String?): String? {
        if (sensitive == false) {
            return nickname
        }
        if (nickname.isNullOrEmpty()) {
            return nickname
        }
        var displayName = nickname
        if (LocaleHelper.instance.getLocale() == Locale.ENGLISH) {
            if (nickname.length > 8) {
                displayName = nickname.subSequence(0, 8).toString() + "**"
            }
        } else {
            displayName = nickname[0].toString() + "**"
        }
        return displayName
    }

    /**
     * Writes only into roomParam. audioOnLive is not updated, and the same holds for the video
     * setter below.
     */
    fun setAudioOn(on: Boolean) {
        roomParam?.run {
            setAudioOn(on)
        }
    }

    fun setVideoOn(on: Boolean) {
        roomParam?.run {
            setVideoOn(on)
        }
    }

    /**
     * The message is sent through the manager and cached under the target's id. The target's entry
     * then takes it as its latest item, and its count rises unless that chat is the open one.
     */
    fun sendChat(chatBean: ChatBean?) {
        chatBean ?: return
        presenter.sendChatMessage(chatBean)
        ChatCache.addMessage(chatBean.targetId, chatBean)

        val dto = dtos.firstOrNull { it.data.id == (chatBean.targetId) }
        dto?.run {
            dto.index += if (chatAccountId == chatBean.targetId) 0 else 1
            dto.pickedItem = chatBean
            this@WaitingRoomViewModel.callback?.onDtoUpdated(dto)
        }
    }

    /**
     * Clearing chatAccountId means messages from every participant count as unread again.
     */
    fun resetChat() {
        chatAccountId = null
        chatOpen = true
    }

    fun resumeChat() {
        chatOpen = false
    }

    /**
     * Does nothing before enterRoom or after an earlier leave. The chat history is kept only if
     * the host agreed. With release true, it also tells the server the user left the waiting room,
     * ignoring the reply, and stops the server when auto-release is on.
     */
    fun leaveRoom(release: Boolean) {
        if (activity == null) return
        presenter.release()
        if (agreedLive.value != true) {
            ChatCache.clearMessages()
        }
        if (release) {
            response?.run {
                MeetingApi.exitWaitingRoom(room.no, ReleaseCallback())
            }
        }
        if (release && EzmHelper.getInstance().isAutoRelease()) {
            EzmHelper.getInstance().stopServer()
        }
        activity = null
    }

    fun releaseRoom() {
        if (activity == null) return
        leaveRoom(true)
    }

    /**
     * Records the account as the open chat so its count stops rising, and resets a non-zero unread
     * count to 0. It prefers the entry's display name, which may be masked, over the raw nickname,
     * and passes the cached messages to the chat screen.
     */
    fun openSingleChat(account: Models.Account) {
        activity ?: return
        chatAccountId = account.id
        var nickname = RoomPresenterUtil.getDisplayNickname(account)
        for (dto in this.dtos) {
            if (dto.data.id == account.id) {
                if (dto.index > 0) {
                    dto.index = 0
                    this.callback?.run {
                        this.onDtoUpdated(dto)
                    }
                }
                nickname = dto.displayName
                break
            }
        }
        SingleChatActivity.start(
            activity!!, account.id, nickname,
            ChatCache.getMessages(account.id)
        )
    }

    /**
     * UI hooks for the participant list and the host's decision. onDtosReset carries the full list
     * after masking changes, and onAgreed and onRefused report the host's answer.
     */
    interface WaitingRoomCallback {
        fun onRefused()
        fun onHostAdded(dto: ParticipantDto)
        fun onDtosReset(dtos: MutableList<ParticipantDto>)
        fun onAgreed()
        fun onDtoRemoved(dto: ParticipantDto)
        fun onDtoAppended(dto: ParticipantDto)
        fun onDtoUpdated(dto: ParticipantDto)
    }

}
