package com.pellalio.vcs

import com.ys7.ezm.ui.widget.rvbase.BaseDto

/**
 * Carries one ChatBean as a BaseDto, together with a maxWidth value.
 */
class ChatItemDto(detail: ChatBean, private val maxWidth: Int) : BaseDto<ChatBean>(detail) {

}
