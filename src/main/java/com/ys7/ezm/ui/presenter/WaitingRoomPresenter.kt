/*
 * Runs the waiting room of the current meeting: a WaitingRoomManager session whose listener
 * callbacks keep a list of waiting accounts and report changes through EventBus events and
 * RoomLiveData. enterRoom must come first, because it clears the list and installs the listener.
 * leaveRoom releases the session and clears the list again. The list lives in the companion
 * object, so every instance shares it, and other classes read it through getWaitingMembers. Every
 * change to the list is made inside synchronized(waitingMembers), so the check-then-add in
 * onEnterRequest and the find-then-remove in removeMember cannot interleave, while
 * CopyOnWriteArrayList still lets readers iterate without the lock.
 */
package com.ys7.ezm.ui.presenter

import com.pellalio.vcs.AccountSlot
import com.pellalio.vcs.ChatMessage
import com.pellalio.vcs.EzvizRoomServer
import com.pellalio.vcs.Logger
import com.pellalio.vcs.Models
import com.pellalio.vcs.RoomLiveData
import com.pellalio.vcs.RoomServer
import com.pellalio.vcs.WaitingRoomManager
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.application.EzmSDK
import com.ys7.ezm.entity.RoomParam
import com.ys7.ezm.event.MtUpdateHandUpWaitingEvent
import com.ys7.ezm.event.MtWaitingRoomEnterEvent
import com.ys7.ezm.event.MtWaitingRoomEnterStateEvent
import com.ys7.ezm.event.MtWaitingRoomExitEvent
import com.ys7.ezm.event.MtWaitingRoomReceiveChatEvent
import java.util.concurrent.CopyOnWriteArrayList
import org.greenrobot.eventbus.EventBus

class WaitingRoomPresenter {
    /**
     * Set up in enterRoom and released in leaveRoom; chat messages are sent through it in between.
     */
    private val roomSession = WaitingRoomManager()

    companion object {
        // Each entry pairs an account with its waiting-room state, and onEnterRequest keeps
        // account ids unique by skipping any id already present.
        private val waitingMembers = CopyOnWriteArrayList<AccountSlot>()

        fun getWaitingMembers(): CopyOnWriteArrayList<AccountSlot> {
            return waitingMembers
        }

        // Written as a function so removeMember can post it by reference to the EzmSDK handler.
        private fun refreshUnread() {
            RoomPresenterUtil.refreshUnreadFlag()
        }
    }

    fun enterRoom(roomId: String, roomParam: RoomParam, presenter: MeetingRoomPresenter) {

        // Clearing before setup drops any waiting accounts left from an earlier room, so the
        // published count starts again from zero.
        waitingMembers.clear()

        roomSession.setup(WaitingRoomManager.WaitingRoomParam().apply {
            this.roomId = roomId
            this.roomParam = roomParam
            this.inviter = null
            this.accountRole = presenter.roomData.member_type
            this.listener = (object : WaitingRoomManager.WaitingRoomListener {
                override fun onNotifyChat(chatNotify: RoomServer.ChatNotify) {
                    // A chat whose targetId is not the local account is dropped before anything is
                    // cached or posted.
                    if (chatNotify.targetId != EzmHelper.getInstance().accountData.account.id) {
                        return
                    }
                    val chatBean = ChatMessage().apply {
                        this.accountName = chatNotify.accountName
                        this.accountPortrait = chatNotify.accountPortrait
                        this.accountRelativePortrait = chatNotify.accountRelativePortrait
                        this.accountId = chatNotify.accountId
                        this.message = chatNotify.message
                        this.targetId = chatNotify.targetId
                        this.time = System.currentTimeMillis()
                        // Because the target has already been checked to be the local account,
                        // isSelf is true only when the local account messaged itself.
                        this.isSelf = chatNotify.accountId == EzmHelper.getInstance().accountData.account.id
                    }
                    // Incoming chats are cached under the sender's id, so each sender has its own
                    // conversation in ChatCache.
                    ChatCache.addMessage(chatNotify.accountId, chatBean)
                    EventBus.getDefault().post(MtWaitingRoomReceiveChatEvent(chatBean))
                    RoomLiveData.muted.postValue(true)
                }

                // Host agree, host refuse and host change notifications are no-ops here and change
                // neither the list nor any event.
                override fun onHostAgree(agreeNotify: EzvizRoomServer.HostWaitingRoomAgreeNotify) {}
                override fun onHostRefuse(refuseNotify: EzvizRoomServer.HostWaitingRoomRefuseNotify) {}

                override fun onEnterRequest(enterNotify: EzvizRoomServer.WaitingRoomEnterNotify) {
                    // Three guards run before adding: the id is already waiting, the account is
                    // already in MeetingRoomPresenter.accountMap, or it is the local account. For
                    // example, if the same id arrives twice, the second call logs the existing
                    // index and returns with the size unchanged.
                    synchronized(waitingMembers) {
                        for (indexedValue in waitingMembers.withIndex()) {
                            if (indexedValue.value.account.id == enterNotify.account.id) {
                                Logger.info("DHS:等候室进入===${enterNotify.account.nickname} 已经存在 index:${indexedValue.index}")
                                return
                            }
                        }
                        if (MeetingRoomPresenter.accountMap.get(enterNotify.account.id) != null) {
                            Logger.info("DHS:等候室进入===${enterNotify.account.nickname} 已入会 return")
                            return
                        }
                        if (enterNotify.account.id == EzmHelper.getInstance().accountData.account.id) {
                            Logger.info("DHS:等候室进入===${enterNotify.account.nickname} 已入会 return")
                            return
                        }
                        waitingMembers.add(
                            AccountSlot(
                                enterNotify.account,
                                enterNotify.waitingRoomState
                            )
                        )
                        Logger.info("DHS:等候室进入===${enterNotify.account.nickname} add size:${waitingMembers.size}")
                        // The waiting count is published through speakerState, so after a third
                        // distinct account is added, observers receive 3.
                        RoomLiveData.speakerState.postValue(waitingMembers.size)
                        EventBus.getDefault().post(MtWaitingRoomEnterEvent(enterNotify.account))
                        EventBus.getDefault().post(MtUpdateHandUpWaitingEvent())
                    }
                }

                // Only updates the state of an account that is already waiting; an unknown id is
                // ignored, not added. Ids are unique, so at most one state event is posted.
                override fun onMemberEnter(enterNotify: EzvizRoomServer.WaitingRoomEnterNotify) {
                    synchronized(waitingMembers) {
                        for (indexedValue in waitingMembers.withIndex()) {
                            if (indexedValue.value.account.id != enterNotify.account.id) {
                                continue
                            }
                            indexedValue.value.position = enterNotify.waitingRoomState
                            Logger.info("DHS:等候室用户状态改变===${enterNotify.account.nickname} 已经存在 size:${waitingMembers.size} state:${enterNotify.waitingRoomState}")
                            EventBus.getDefault().post(MtWaitingRoomEnterStateEvent(enterNotify.account, enterNotify.waitingRoomState))
                        }
                    }
                }

                override fun onMemberExit(exitNotify: EzvizRoomServer.WaitingRoomExitNotify) {
                    // Server-driven exits pass false, which changes only the log text.
                    removeMember(exitNotify.account, false)
                }

                override fun onHostChanged(hostNotify: EzvizRoomServer.WaitingRoomHostNotify) {}
                override fun onMovedToWaitingRoom(moveNotify: EzvizRoomServer.HostMoveMemberToWaitingRoomNotify) {
                    // Posted to the EzmHandler so toWaitingRoom runs on that handler's thread
                    // rather than on the listener's thread.
                    EzmSDK.getEzmHandler().post { presenter.toWaitingRoom() }
                }

                override fun onSpeechText(roomSpeechText: Models.RoomSpeechText) {
                    presenter.onSpeechText(roomSpeechText)
                }

                override fun onSpeechSummary(roomSpeechSummary: Models.RoomSpeechSummary) {
                    presenter.onSpeechSummary(roomSpeechSummary)
                }
            })
        })
    }

    fun removeMember(account: Models.Account) {
        // Callers of this overload mark the removal as caused by entering the meeting; the flag
        // only changes the log text.
        removeMember(account, true)
    }

    fun removeMember(account: Models.Account, byEnterRoom: Boolean) {
        synchronized(waitingMembers) {
            // Finds the first entry with a matching id; -1 means the account is not waiting, and
            // that case only logs, so removing the same account twice is harmless.
            var index = -1
            for (indexedValue in waitingMembers.withIndex()) {
                if (indexedValue.value.account.id == account.id) {
                    index = indexedValue.index
                    break
                }
            }
            if (index != -1) {
                waitingMembers.removeAt(index)
                Logger.info("DHS:等候室退出[byEnterRoom:${byEnterRoom}]===${account.nickname} remove size:${waitingMembers.size} index:$index")
                RoomLiveData.speakerState.postValue(waitingMembers.size)
                EventBus.getDefault().post(MtWaitingRoomExitEvent(account))
                EventBus.getDefault().post(MtUpdateHandUpWaitingEvent())
                /**
                 * 未读红点
                 */
                if (ChatCache.getLastMessage(account.id)!=null){
                    // The unread flag is refreshed only when ChatCache holds a message for the
                    // departing account, and the refresh runs on the EzmSDK handler.
                    EzmSDK.getEzmHandler().post(::refreshUnread)
                }
            } else {
                Logger.info("DHS:等候室退出[byEnterRoom:${byEnterRoom}]===${account.nickname} 已经退出")
            }
        }
    }

    fun addChatMessage(chatBean: ChatMessage) {
        // A sent message is cached under its targetId, which matches how incoming chats are cached
        // under the other party's id, so both directions land in the same conversation.
        roomSession.sendChatMessage(chatBean)
        ChatCache.addMessage(chatBean.targetId, chatBean)
    }

    fun leaveRoom() {
        // After this the session is released, so enterRoom must run again before the waiting room
        // is used.
        roomSession.release()
        waitingMembers.clear()
    }
}
