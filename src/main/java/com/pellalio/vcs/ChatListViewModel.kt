/*
 * Keeps the chat list shown during a meeting: one all-members entry plus one entry per waiting
 * member who has cached messages, each carrying its latest message and a count of unread records
 * in its position field. filterByKeyword rebuilds the whole list from WaitingRoomPresenter,
 * ChatCache and MeetingRoomPresenter and publishes it through items. onChatMessage, updateChatItem
 * and removeAccount change single entries in dtoList and report them through the registered
 * ChatListCallback. selectedId records which conversation was last opened, so incoming messages
 * for it do not raise its unread count until clearSelectedId is called.
 */
package com.pellalio.vcs

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ys7.ezm.ui.GroupChatActivity
import com.ys7.ezm.ui.SingleChatActivity
import com.ys7.ezm.ui.presenter.ChatCache
import com.ys7.ezm.ui.presenter.MeetingRoomPresenter
import com.ys7.ezm.ui.presenter.RoomPresenterUtil
import com.ys7.ezm.ui.presenter.WaitingRoomPresenter
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import java.util.Collections

class ChatListViewModel : ViewModel() {
    companion object
    /**
     * Receiver for per-item notifications; while it is null those notifications are skipped.
     */
    private var callback: com.pellalio.vcs.ChatListViewModel.ChatListCallback? = null
    /**
     * Id of the opened conversation: an account id for a single chat, "TARGET_UNION" for the
     * all-members chat, or null.
     */
    private var selectedId: String? = null
    /**
     * 会话列表Items
     */
    val items = MutableLiveData<List<BaseDto<*>>>()
    /**
     * items is set to this same list object, so later in-place edits also change the published
     * value.
     */
    val dtoList: MutableList<BaseDto<*>> = mutableListOf()
    /**
     * 是否为主持人
     */
    private var isSelfHost: Boolean = true

    /**
     * Marks the member selected and zeroes its unread count before opening the single chat with
     * its cached messages.
     */
    private val accountListener = object : WaitingRoomItem.ItemActionListener {
        override fun onAccountAction(ctx: Context, account: Models.Account) {
            selectedId = account.id
            for (dto in dtoList) {
                if (dto is WaitingRoomItem) {
                    if (dto.data.id == account.id && dto.position > 0) {
                        dto.position = 0
                        callback?.onItemUpdated(dto)
                        break
                    }
                }
            }
            SingleChatActivity.start(
                    ctx,
                    account.id,
                    RoomPresenterUtil.getDisplayNickname(account),
                    ChatCache.getMessages(account.id)
            )
        }

    }

    /**
     * Stops at the first ChatItem, which after an unfiltered build sits at index 0.
     */
    private val unionListener = object : ChatItem.ContextListener {
        override fun onClick(ctx: Context) {
            selectedId = "TARGET_UNION"
            for (dto in dtoList) {
                if (dto is ChatItem) {
                    dto.position = 0
                    callback?.onItemUpdated(dto)
                    break
                }
            }
            GroupChatActivity.start(ctx)
        }

    }

    /**
     * Orders member entries by latest message time, oldest first, with no message counting as time
     * 0; both arguments are cast to WaitingRoomItem, so it must run before the ChatItem is added.
     */
    private val itemComparator = Comparator<BaseDto<*>> { o1, o2 ->
        val item01 = o1 as WaitingRoomItem
        val item02 = o2 as WaitingRoomItem
        val time01: Long = item01.chatMessage?.time ?: 0
        val time02: Long = item02.chatMessage?.time ?: 0
        (time01 - time02).toInt()
    }

    @JvmName("setListCallback")
    fun setCallback(callback: ChatListCallback) {
        this.callback = callback
    }

    /**
     * 筛选
     */
    fun filterByKeyword(keywords: String?) {
        dtoList.clear()

        // With a keyword, only members with messages whose nickname contains it are listed, and no
        // all-members entry is added.
        if (keywords?.isNotEmpty() == true) {
            for (item in WaitingRoomPresenter.getWaitingMembers()) {
                val records = ChatCache.getMessages(item.account.id)
                if (records.isNotEmpty() && item.account.nickname.contains(keywords)) {
                    dtoList.add(WaitingRoomItem(item.account, accountListener).also {
                        if (records.isNotEmpty()) {
                            // The last cached record is taken as latest, and one is added per
                            // unread record; e.g. records read, unread, unread add 2.
                            it.chatMessage = records[ChatCache.getMessages(item.account.id).size - 1]
                            for (i in records) {
                                it.position += if (i.isRead) 0 else 1
                            }
                        }
                    })
                }
            }
            Collections.sort(dtoList, itemComparator)
            items.value = dtoList
        } else {
            for (item in WaitingRoomPresenter.getWaitingMembers()) {
                val records = ChatCache.getMessages(item.account.id)
                if (records.isNotEmpty()) {
                    dtoList.add(WaitingRoomItem(item.account, accountListener).also {
                        if (records.isNotEmpty()) {
                            it.chatMessage = records[ChatCache.getMessages(item.account.id).size - 1]
                            for (i in records) {
                                it.position += if (i.isRead) 0 else 1
                            }
                        }
                    })
                }
            }
            // Sorting before prepending keeps the all-members entry at index 0 whatever its time.
            Collections.sort(dtoList, itemComparator)

            // 全员会话
            val unionMessages = MeetingRoomPresenter.chatMessages
            val unionLastMessage = if (unionMessages.isNotEmpty()) {
                unionMessages[unionMessages.size - 1]
            } else {
                null
            }
            dtoList.add(0, ChatItem(unionLastMessage, unionListener).also {
                // With no all-members messages the entry gets a null last message and position 0.
                it.position = unionMessages.fold(0, { i, c -> i + if (c.isRead) 0 else 1 })
            })
            items.value = dtoList
        }
    }

    /**
     * 接收新消息
     */
    fun onChatMessage(chatBean: ChatMessage?) {
        if (chatBean == null) {
            return
        }
        // A null or empty targetId marks an all-members message; other messages are matched to the
        // sender's accountId.
        when (chatBean.targetId) {
            null, "" -> {
                for (model in dtoList) {
                    if (model is ChatItem) {
                        model.position += if (selectedId == "TARGET_UNION") 0 else 1
                        model.data = chatBean
                        callback?.onItemUpdated(model)
                        break
                    }
                }
            }
            else -> {
                var existed = false
                for (model in dtoList) {
                    if (model is WaitingRoomItem && model.data.id == chatBean.accountId) {
                        model.chatMessage = chatBean
                        model.position += (if (selectedId == chatBean.accountId) 0 else 1)
                        existed = true
                        callback?.onItemUpdated(model)
                        break
                    }
                }
                // An unknown sender gets an entry only if still a waiting member; it is appended
                // unsorted with one unread message.
                if (existed) return

                for (slot in WaitingRoomPresenter.getWaitingMembers()) {
                    if (slot.account.id == chatBean.accountId) {
                        val newItem = WaitingRoomItem(slot.account, accountListener).also {
                            it.chatMessage = chatBean
                            it.position = 1
                        }
                        dtoList.add(newItem)
                        callback?.onItemAdded(newItem)
                        break
                    }
                }
            }
        }
    }

    fun updateChatItem(chatBean: ChatMessage?) {
        chatBean ?: return
        for (dto in dtoList) {
            if (dto is WaitingRoomItem) {
                // Matched on targetId, not accountId, and the unread count is left unchanged.
                if (dto.data.id != chatBean.targetId) {
                    continue
                }
                dto.chatMessage = chatBean
                callback?.onItemUpdated(dto)
                break
            }
        }
    }

    fun removeAccount(account: Models.Account?) {
        if (account == null) return
        for (dto in dtoList) {
            if (dto is WaitingRoomItem) {
                if (dto.data.id == account.id) {
                    // The break right after removal ends iteration over the changed list.
                    dtoList.remove(dto)
                    callback?.onItemRemoved(dto)
                    break
                }
            }
        }
    }

    /**
     * Null is ignored; when not host, only the first entry is kept, which after an unfiltered
     * build is the all-members entry, and becoming host again restores nothing.
     */
    fun onSelfHostChanged(isSelfHost: Boolean?) {
        if (isSelfHost == null) return
        this.isSelfHost = isSelfHost
        if (!isSelfHost && dtoList.isNotEmpty()) {
            val member = dtoList[0]
            dtoList.clear()
            dtoList.add(member)
            items.value = dtoList
        }
    }

    fun clearSelectedId() {
        selectedId = null
    }

    interface ChatListCallback {
        fun onItemUpdated(dto: BaseDto<*>)
        fun onItemRemoved(dto: BaseDto<*>)
        fun onItemAdded(dto: BaseDto<*>)
    }
}
