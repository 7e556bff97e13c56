/*
 * Wraps a ChatMessage as a list item, keeping a maximum width and optional text.
 */
package com.pellalio.vcs

import com.ys7.ezm.ui.widget.rvbase.BaseDto

class ChatMessageDto(chatBean: ChatMessage, maxWidth: Int) : BaseDto<ChatMessage>(chatBean) {
    private val maxWidth: Int = maxWidth
    var text: String? = null

}
