/*
 * Shows the in-meeting chat list with two row types, waiting-room entries and group chat entries,
 * and filters it by a search keyword. A ChatListViewModel owns the list. It pushes single-item
 * changes through a callback and whole lists through its items LiveData, and both are applied to
 * one BaseAdapter. Chat events, waiting-room exits and changes in RoomLiveData.chatEnabled arrive
 * on the main thread and are forwarded to the view model. The list follows its end when new items
 * arrive while it is at the bottom, and whenever the keyboard height changes.
 */
package com.ys7.ezm.ui

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.pellalio.vcs.ChatItem
import com.pellalio.vcs.ChatListViewModel
import com.pellalio.vcs.KeyboardHeightWatcher2
import com.pellalio.vcs.RoomLiveData
import com.pellalio.vcs.WaitingRoomItem
import com.ys7.ezm.R
import com.ys7.ezm.event.MtNewGroupChatEvent
import com.ys7.ezm.event.MtWaitingRoomExitEvent
import com.ys7.ezm.event.MtWaitingRoomReceiveChatEvent
import com.ys7.ezm.event.MtWaitingRoomSendChatEvent
import com.ys7.ezm.ui.adapter.room.ChatListItemHolder
import com.ys7.ezm.ui.adapter.room.ChatListUnionHolder
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.widget.MtTextView
import com.ys7.ezm.ui.widget.rvbase.BaseAdapter
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.DtoStyle
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChatListActivity : YsBaseActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, ChatListActivity::class.java))
        }

    }

    override fun provideLayoutId(): Int = R.layout.ezm_activity_chat_list

    private lateinit var viewModel: ChatListViewModel
    private lateinit var adapter: BaseAdapter


    override fun initView() {
        viewModel = ViewModelProvider(this).get(ChatListViewModel::class.java)
        findViewById<EditText>(R.id.etSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.apply {
                    // An empty query is sent as null, the same value initData uses for the
                    // unfiltered list, and the clear button is visible only while there is text.
                    findViewById<MtTextView>(R.id.ivClear).visibility = if (s.isNotEmpty()) View.VISIBLE else View.INVISIBLE
                    viewModel.filterByKeyword(if (s.isNotEmpty()) s.toString() else null)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        findViewById<MtTextView>(R.id.ivClear).setOnClickListener {
            // Clearing the text runs afterTextChanged, which hides this button and resets the
            // filter.
            findViewById<EditText>(R.id.etSearch).setText("")
        }


        // Each DtoStyle binds a data class to a row layout and holder: WaitingRoomItem rows use
        // the single-chat layout and ChatItem rows use the group layout.
        adapter = BaseAdapter(
            this,
            listOf(
                DtoStyle(
                    WaitingRoomItem::class,
                    R.layout.ys_mt_item_chat_list_single,
                    ChatListItemHolder::class
                ),
                DtoStyle(
                    ChatItem::class,
                    R.layout.ys_mt_item_chat_list_group,
                    ChatListUnionHolder::class
                )
            )
        )

        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter


        (findViewById<RecyclerView>(R.id.recyclerView).itemAnimator as DefaultItemAnimator)
            .apply {
                //解决刷新列表时item闪烁的问题
                supportsChangeAnimations = false
            }

    }

    override fun initData() {
        viewModel.setCallback(object : ChatListViewModel.ChatListCallback {
            override fun onItemAdded(dto: BaseDto<*>) {
                adapter.onItemAdd(dto)
                // canScrollVertically(1) is false when the list already sits at its bottom, so the
                // view follows a new item only if the user has not scrolled up. For example, with
                // 5 items it jumps to position 4.
                if (!findViewById<RecyclerView>(R.id.recyclerView).canScrollVertically(1)) {
                    findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(adapter.data.size - 1)
                }
            }

            override fun onItemRemoved(dto: BaseDto<*>) {
                adapter.onItemDelete(dto)
            }

            override fun onItemUpdated(dto: BaseDto<*>) {
                adapter.onItemChange(dto)
            }

        })
        viewModel.items.observe(this, {
            adapter.update(it)
        })
        // Requests the unfiltered list once at start.
        viewModel.filterByKeyword(null)
        RoomLiveData.chatEnabled.observe(this, {
            viewModel.onSelfHostChanged(it)
        })

        //检测当前Activity键盘变化，避免被键盘遮挡
        KeyboardHeightWatcher2(this).apply {
            attach()
            setListener(object : KeyboardHeightWatcher2.KeyboardListener {
                override fun onKeyboardHeightChanged(keyboardHeight: Int) {
                    // This guard prevents scrolling to position -1 on an empty list. The target
                    // comes from the view model's dtoList, not from the adapter's data.
                    if (viewModel.dtoList.size > 0) {
                        findViewById<RecyclerView>(R.id.recyclerView).apply {
                            scrollToPosition(viewModel.dtoList.size - 1)
                        }
                    }
                }

                override fun onKeyboardShown(bottom: Int) {}

            })
        }
    }



    override fun onResume() {
        super.onResume()
        viewModel.clearSelectedId()
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * EventBus picks each handler by its parameter type, so all four can share the name
     * onMessageEvent. The three handlers with nullable parameters ignore a null event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtNewGroupChatEvent?) {
        event?.apply {
            viewModel.onChatMessage(chatBean)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtWaitingRoomSendChatEvent?) {
        event?.apply {
            viewModel.updateChatItem(chatBean)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtWaitingRoomReceiveChatEvent?) {
        event?.apply {
            viewModel.onChatMessage(chatBean)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtWaitingRoomExitEvent) {
        viewModel.removeAccount(event.account)
    }

    /**
     * Opts this screen in to the EventBus subscriptions above.
     */
    override fun registerEventBus(): Boolean = true
}
