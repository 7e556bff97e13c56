/*
 * Keeps chat messages per target id in a map, plus the selected tab index, both held in the
 * companion object. Every caller therefore shares one state, which lasts until clearMessages
 * empties the map; clearMessages does not reset the tab index.
 */
package com.ys7.ezm.ui.presenter

import com.pellalio.vcs.ChatMessage

class ChatCache {
    companion object {
        // 存储聊天记录 K：targetId
        private val chatMessages = hashMapOf<String, MutableList<ChatMessage>>()

        // Tab 标志
        private var currentTab = 0
        fun setCurrentTab(index: Int) {
            currentTab = index
        }

        fun getCurrentTab(): Int {
            return currentTab
        }


        /**
         * The list is created on the first message for a target, and messages keep arrival order.
         */
        fun addMessage(targetId: String, chatBean: ChatMessage) {
            if (chatMessages[targetId] == null)
                chatMessages[targetId] = mutableListOf()
            chatMessages[targetId]!!.add(chatBean)
        }

        /**
         * Never returns null. An unknown id gets a new empty list stored in the map, and the
         * stored list itself is returned, so changes to it change the cache.
         */
        fun getMessages(targetId: String): MutableList<ChatMessage> {
            if (chatMessages[targetId] == null)
                chatMessages[targetId] = mutableListOf()
            return chatMessages[targetId]!!
        }

        fun getLastMessage(targetId: String): ChatMessage? {
            if (chatMessages[targetId] != null && chatMessages[targetId]!!.size > 0)
                return chatMessages[targetId]!![chatMessages[targetId]!!.size - 1]
            return null
        }

        /**
         * Only the newest message counts: earlier unread messages followed by a read last message
         * give false.
         */
        fun hasUnread(targetId: String): Boolean {
            if (chatMessages[targetId] != null && chatMessages[targetId]!!.size > 0) {
                val msg = chatMessages[targetId]!![chatMessages[targetId]!!.size - 1]
                if (msg.isRead.not())
                    return true
            }
            return false
        }

        fun hasUnreadInAccounts(): Boolean {
            WaitingRoomPresenter.getWaitingMembers().forEach {
                if (hasUnread(it.account.id)) {
                    return true
                }

            }
            return false
        }
        /**
         * Scans MeetingRoomPresenter.chatMessages, not this map.
         */
        fun hasAnyUnread():Boolean{
            MeetingRoomPresenter.chatMessages.forEach {
                if(it.isRead.not()){
                    return true
                }
            }
            return false
        }

        fun clearMessages() = chatMessages.clear()

    }
}
