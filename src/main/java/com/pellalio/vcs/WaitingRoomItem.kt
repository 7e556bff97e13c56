/*
 * Wraps a Models.Account for a list row, adding a row position, an optional chat message and an
 * action listener.
 */
package com.pellalio.vcs

import android.content.Context

import com.ys7.ezm.ui.widget.rvbase.BaseDto

class WaitingRoomItem(account:Models.Account,val listener:ItemActionListener):BaseDto<Models.Account>(account){
    var position:Int=0
    var chatMessage:ChatBean?=null
    interface ItemActionListener{
        fun onAccountAction(ctx: Context, account:Models.Account)
    }
}
