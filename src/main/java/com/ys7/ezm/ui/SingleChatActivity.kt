/*
 * A one-to-one chat screen. The history is passed in through a static slot, and ChatViewModel then
 * delivers single new items through a callback and whole lists through LiveData. Outgoing text
 * becomes a ChatMessage built from the signed-in account and the room nickname. Incoming chat
 * events come in on the main thread through EventBus and are handed to the view model. initData
 * must run after initView, because the callback and the observer both write to the adapter that
 * initView creates.
 */
package com.ys7.ezm.ui

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pellalio.vcs.ChatItemDto
import com.pellalio.vcs.ChatMessage
import com.pellalio.vcs.ChatMessageDto
import com.pellalio.vcs.ChatViewModel
import com.pellalio.vcs.RoomLiveData
import com.pellalio.vcs.TimeDto
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.event.MtWaitingRoomReceiveChatEvent
import com.ys7.ezm.ui.adapter.room.SingleChatOtherHolder
import com.ys7.ezm.ui.adapter.room.SingleChatSelfHolder
import com.ys7.ezm.ui.adapter.room.SingleChatTimeHolder
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.widget.rvbase.BaseAdapter
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.DtoStyle
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * One-to-one chat with a waiting-room member: the history, then messages as they come and go.
 */
class SingleChatActivity : YsBaseActivity() {

    companion object {
        private const val KEY_TARGET_ID = "KEY_TARGET_ID"
        private const val KEY_TARGET_NICKNAME = "KEY_TARGET_NICKNAME"

        /**
         * The history is handed over in memory: the cached messages are not parcelable.
         */
        private var pendingMessages: List<ChatMessage>? = null

        @JvmStatic
        fun start(context: Context, targetId: String?, targetNickname: String?, messages: List<ChatMessage>?) {
            pendingMessages = messages
            context.startActivity(
                Intent(context, SingleChatActivity::class.java)
                    .putExtra(KEY_TARGET_ID, targetId)
                    .putExtra(KEY_TARGET_NICKNAME, targetNickname)
            )
        }
    }

    private lateinit var viewModel: ChatViewModel
    private lateinit var adapter: BaseAdapter
    private var targetId: String? = null
    private var targetNickname: String? = null

    override fun provideLayoutId(): Int = R.layout.ys_mt_activity_single_chat

    override fun initView() {
        viewModel = ViewModelProvider(this).get(ChatViewModel::class.java)
        // Own messages (ChatItemDto), other people's messages (ChatMessageDto) and time separators
        // (TimeDto) each get their own layout and holder.
        adapter = BaseAdapter(
            this,
            listOf(
                DtoStyle(ChatItemDto::class, R.layout.ys_mt_item_single_chat_self, SingleChatSelfHolder::class),
                DtoStyle(ChatMessageDto::class, R.layout.ys_mt_item_single_chat_other, SingleChatOtherHolder::class),
                DtoStyle(TimeDto::class, R.layout.ys_mt_item_chat_time, SingleChatTimeHolder::class)
            )
        )
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        findViewById<Button>(R.id.btnSend).setOnClickListener { send() }
    }

    override fun initData() {
        targetId = intent.getStringExtra(KEY_TARGET_ID)
        targetNickname = intent.getStringExtra(KEY_TARGET_NICKNAME)
        findViewById<TextView>(R.id.tvTitle).text = targetNickname
        // The callback appends one item and scrolls to it. With 10 items the list scrolls to
        // position 9.
        viewModel.setTarget(targetId, targetNickname, object : ChatViewModel.MessageCallback {
            override fun onMessage(item: BaseDto<*>) {
                adapter.onItemAdd(item)
                findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(adapter.itemCount - 1)
            }
        })
        // A LiveData update replaces the whole list and then scrolls to the newest entry.
        viewModel.getMessagesLiveData().observe(this) { items ->
            adapter.update(items)
            findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(adapter.itemCount - 1)
        }
        viewModel.loadHistory(pendingMessages)
        // Cleared once handed over, so the static field no longer holds the list.
        pendingMessages = null
    }

    /**
     * Sends the input text, if any, as a private message to the target.
     */
    private fun send() {
        val input = findViewById<EditText>(R.id.etInput)
        val content = input.text.toString().trim()
        // The text is trimmed first, so whitespace-only input sends nothing and is left in the
        // field.
        if (content.isEmpty()) {
            return
        }
        input.setText("")
        val message = ChatMessage()
        message.accountId = EzmHelper.getInstance().accountData.account.id
        message.portrait = EzmHelper.getInstance().portrait
        message.relativePortrait = EzmHelper.getInstance().accountData.account.relative_portrait
        message.nickname = RoomLiveData.nickname.value
        // Flags the message as the user's own and already read.
        message.self = true
        message.read = true
        message.content = content
        // The send time is taken in epoch milliseconds on this device.
        message.time = System.currentTimeMillis()
        message.targetId = targetId
        message.targetNickname = targetNickname
        viewModel.sendMessage(message)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtWaitingRoomReceiveChatEvent?) {
        viewModel.onReceiveChat(event)
    }

    override fun registerEventBus(): Boolean = true
}
