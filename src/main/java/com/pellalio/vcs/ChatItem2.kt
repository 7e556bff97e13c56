/*
 * List item that wraps a ChatMessage in the shared BaseDto list type.
 */
package com.pellalio.vcs

import com.ys7.ezm.ui.widget.rvbase.BaseDto

class ChatItem2(chatBean: ChatMessage) : BaseDto<ChatMessage>(chatBean)
