/*
 * Hosts ChatListFragment inside flContainer as a thin container screen. It is opened through the
 * static start helper.
 */
package com.ys7.ezm.ui

import android.content.Context
import android.content.Intent

import com.ys7.ezm.R
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.fragment.ChatListFragment

class GroupChatActivity: YsBaseActivity() {

    companion object {
        /**
         * Exposed as a static method so Java callers can use GroupChatActivity.start(context).
         */
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, GroupChatActivity::class.java))
        }
    }
    override fun provideLayoutId(): Int = R.layout.ezm_activity_group_chat

    override fun initView() {
        // Runs on each initView call and passes a new fragment instance each time.
        showFragment(R.id.flContainer, ChatListFragment())
    }

    override fun initData() {

    }
}
