/*
 * A list entry wrapping a chat message, with a mutable list position and a listener that is handed
 * a Context on click.
 */
package com.pellalio.vcs

import android.content.Context
import com.ys7.ezm.ui.widget.rvbase.BaseDto

class ChatItem(chatBean: ChatMessage?, val listener: ContextListener) : BaseDto<ChatMessage>(chatBean) {

    var position = 0

    interface ContextListener {
        fun onClick(ctx: Context)
    }
}
