package com.pellalio.vcs

import com.ys7.ezm.ui.widget.rvbase.BaseDto

/**
 * Carries one ChatMessage as a BaseDto, together with a maxWidth value.
 */
class ChatItemDto(detail: ChatMessage, private val maxWidth: Int) : BaseDto<ChatMessage>(detail) {

}
