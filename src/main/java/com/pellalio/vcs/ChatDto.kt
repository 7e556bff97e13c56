/*
 * Pairs a chat message with a map of permission flags for list binding.
 */
package com.pellalio.vcs

import com.ys7.ezm.ui.widget.rvbase.BaseDto

class ChatDto constructor(chatBean: ChatMessage,val chatPermissions :MutableMap<String,Boolean>):BaseDto<ChatMessage>(chatBean) {

}
