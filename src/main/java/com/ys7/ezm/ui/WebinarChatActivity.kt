/*
 * Shows a webinar chat panel: it renders the presenter's stored messages, appends batches pushed
 * by a bound RoomChatService, and sends typed text either to everyone or to one chosen account.
 * initView builds the adapter and input listeners. initData binds the service, observes room,
 * account, connection and countdown live data, and renders the existing list. Incoming batches go
 * through appendChatBatch, own messages through appendChatBean and then dispatchItem, and both
 * insert TimeDto separators when messages are more than messageGapMillis apart. EventBus events
 * keep nicknames and the private-chat target current, and onDestroy unregisters, unbinds and
 * detaches in that order.
 */
package com.ys7.ezm.ui

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Rect
import android.os.IBinder
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pellalio.vcs.CallbackBinder
import com.pellalio.vcs.ChatDto
import com.pellalio.vcs.ChatItem2
import com.pellalio.vcs.ChatMessage
import com.pellalio.vcs.KeyboardHeightWatcher2
import com.pellalio.vcs.Models.Account
import com.pellalio.vcs.Models.ConferenceRole
import com.pellalio.vcs.Models.DeviceState
import com.pellalio.vcs.Models.Room
import com.pellalio.vcs.Models.WebinarState
import com.pellalio.vcs.RoomLiveData
import com.pellalio.vcs.SystemUtils2
import com.pellalio.vcs.TimeDto
import com.pellalio.vcs.UiUtils
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.entity.AccountBrief
import com.ys7.ezm.event.MtAccountNotifyEvent
import com.ys7.ezm.event.MtChangeChatNicknameEvent
import com.ys7.ezm.event.MtMemberEnterEvent
import com.ys7.ezm.event.MtMemberExitEvent
import com.ys7.ezm.event.MtMessageReadEvent
import com.ys7.ezm.service.RoomChatService
import com.ys7.ezm.ui.adapter.room.ChatWebinarOtherHolder
import com.ys7.ezm.ui.adapter.room.ChatWebinarSelfHolder
import com.ys7.ezm.ui.adapter.room.SingleChatTimeHolder
import com.ys7.ezm.ui.base.YsBaseActivity
import com.ys7.ezm.ui.presenter.ChatCache
import com.ys7.ezm.ui.presenter.MeetingRoomPresenter
import com.ys7.ezm.ui.presenter.RoomPresenterUtil
import com.ys7.ezm.ui.widget.ChatSearchDialog
import com.ys7.ezm.ui.widget.MtTitleBar
import com.ys7.ezm.ui.widget.WebinarChatStateDialog
import com.ys7.ezm.ui.widget.rvbase.BaseAdapter
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.DtoStyle

import kotlin.jvm.JvmStatic

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 网络研讨会聊天面板 Activity。
 */
class WebinarChatActivity : YsBaseActivity() {

    /**
     * Time gap in milliseconds that triggers a TimeDto separator. A message at 10:03:01 after one
     * at 10:00:00 is 181000 ms later, which exceeds 180000 and gets a separator. A gap of exactly
     * 180000 ms does not.
     */
    private val messageGapMillis: Int = 180_000 // 3 minutes
    /**
     * Null until onServiceConnected runs, and reset to null on disconnect and in onDestroy.
     * sendMessage only sends while it is non-null.
     */
    private var chatService: CallbackBinder? = null

    /**
     * Scratch list that refreshChatList and the empty-adapter branches fill before handing it to
     * adapter.update.
     */
    private val chatItems = ArrayList<BaseDto<*>>()

    /**
     * Assigned in initView, so refreshChatList and the append methods may only run after initView.
     */
    private lateinit var adapter: BaseAdapter

    /**
     * Created on the first tap on the nickname or private label, then reused for later taps.
     */
    private var searchDialog: ChatSearchDialog? = null

    /**
     * Read from the intent in initData. updateInputPermission uses it to decide whether the
     * audience-only or guest-only chat bans apply to this user.
     */
    private var isAudience: Boolean = false
    private var myNickname: String? = null // 自己在会议中的昵称
    /**
     * Null means the next message goes to everyone. It is set from the search dialog and cleared
     * by resetTargetToAll.
     */
    private var currentAccount: Account? = null // 私聊指定的账号


    override fun provideLayoutId(): Int = R.layout.ys_mt_room_webinar_chat


    /**
     * The title bar's right icon opens the chat-state dialog only when connected is true and the
     * room has a non-null webinarChat state. Otherwise the click does nothing.
     */
    override fun initView() {
        findViewById<MtTitleBar>(R.id.titleBar).setIvNavRightSvgListener(View.OnClickListener { v: View? ->
            val accessor = RoomLiveData

            // Written as true != value so that a null connection value counts as not connected.
            if (true != accessor.connected.value) {
                return@OnClickListener
            }

            val room = accessor.room.value ?: return@OnClickListener

            val state = room.webinarChat ?: return@OnClickListener

            // The dialog gets the room's current webinar chat state. The listener object passed to
            // it overrides nothing.
            WebinarChatStateDialog(
                this@WebinarChatActivity,
                object : WebinarChatStateDialog.WebinarChatStateListener {
                },
                state
            ).show()
        })

        // Maps each item class to its layout and holder. ChatDto is a message from someone else,
        // ChatItem2 is the user's own message, and TimeDto is a time separator.
        adapter = BaseAdapter(
            this,
            listOf(
                DtoStyle(
                    ChatDto::class,
                    R.layout.ys_mt_item_chat_msg_other_webinar,
                    ChatWebinarOtherHolder::class
                ),
                DtoStyle(
                    ChatItem2::class,
                    R.layout.ys_mt_item_chat_msg_self_webinar,
                    ChatWebinarSelfHolder::class
                ),
                DtoStyle(
                    TimeDto::class,
                    R.layout.ys_mt_item_chat_time,
                    SingleChatTimeHolder::class
                )
            )
        )

        // Ten dp converted to pixels. Every item, the first one included, gets this as its top
        // offset.
        val spacing = UiUtils.dpToPx(this, 10f)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    // 消息之间留出间距
                    outRect.top = spacing
                }
            }
        )
        // Any touch-down on the list hides the keyboard. The listener returns false, so scrolling
        // and item clicks still happen.
        findViewById<RecyclerView>(R.id.recyclerView)
            .setOnTouchListener(View.OnTouchListener { v: View?, event: MotionEvent? ->
                if (event!!.getAction() == MotionEvent.ACTION_DOWN) {
                    SystemUtils2.hideKeyboard(this@WebinarChatActivity)
                }
                false
            })

        findViewById<RecyclerView>(R.id.recyclerView).setAdapter(adapter)

        // Attached here and detached in onDestroy.
        keyboardHelper = KeyboardHeightWatcher2(this)
        keyboardHelper!!.attach()

        keyboardHelper?.setListener(object : KeyboardHeightWatcher2.KeyboardListener {
            override fun onKeyboardShown(keyboardHeight: Int) {
            }

            // Any change in keyboard height scrolls to the last item, so the newest message stays
            // in view above the keyboard.
            override fun onKeyboardHeightChanged(keyboardHeight: Int) {
                findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(adapter.itemCount - 1)
            }
        })


        // 输入框监听
        findViewById<EditText>(R.id.etInput).setOnFocusChangeListener(object : View.OnFocusChangeListener {
            // Only losing focus matters. The soft keyboard is then hidden using the field's window
            // token.
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    return
                }
                val imm: InputMethodManager? =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                if (imm != null) {
                    imm.hideSoftInputFromWindow(
                        v!!.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS
                    )
                }
            }
        })
        // Only IME_ACTION_SEND sends a message. Returning true marks every editor action as
        // handled, including ones that are not send.
        findViewById<EditText>(R.id.etInput).setOnEditorActionListener(TextView.OnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendMessage()
            }
            true
        })

        // One listener is shared by the nickname label and the private label, so both open the
        // same dialog.
        val listener = View.OnClickListener { v: View? ->
            if (searchDialog == null) {
                searchDialog = ChatSearchDialog(this, true) { data: Account? ->
                    searchDialog!!.dismiss()

                    // An account with streamId 0 returns chat to everyone. Any other account
                    // becomes the private target, and its nickname is looked up by streamId.
                    if (data!!.streamId == 0) {
                        resetTargetToAll()
                    } else {
                        currentAccount = data

                        findViewById<TextView>(R.id.tvNickName).setText(
                            AccountBrief.getNickname(
                                currentAccount!!.streamId
                            )
                        )
                        findViewById<TextView>(R.id.tvPrivate).setVisibility(View.VISIBLE)
                    }
                }
            }

            searchDialog!!.show()
        }
        findViewById<TextView>(R.id.tvNickName).setOnClickListener(listener)
        findViewById<TextView>(R.id.tvPrivate).setOnClickListener(listener)
    }


    override fun initData() {
        val intent = getIntent()
        // Defaults to false when the activity is started without the extra, as start(context)
        // does.
        isAudience = intent.getBooleanExtra("KEY_IS_AUDIENCE", false)


        // BIND_AUTO_CREATE creates the service if it is not already running. unbindService in
        // onDestroy undoes this binding.
        val serviceIntent: Intent = Intent(this, RoomChatService::class.java)
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)

        val accessor = RoomLiveData


        // The room observer and the account observer both call updateInputPermission with the
        // other value's current state, so a change to either one re-evaluates the input.
        accessor.room.observe(
            this,
            { value: Room? ->
                updateInputPermission(value, accessor.account.value)
            }
        )
        accessor.account.observe(this
        ) { value: Account? ->
            updateInputPermission(
                accessor.room.value,
                value
            )
        }
        // The title icon is shown only while connected is exactly true. Both false and null hide
        // it.
        accessor.connected.observe(this
        ) { value: Boolean? ->
            if (true == value) {
                findViewById<MtTitleBar>(R.id.titleBar).getIvNavRightSvg()
                    .setVisibility(View.VISIBLE)
            } else {
                findViewById<MtTitleBar>(R.id.titleBar).getIvNavRightSvg()
                    .setVisibility(View.GONE)
            }
        }

        // A positive countdown puts its seconds into the input hint. Zero or less restores the
        // normal hint. sendMessage checks the same value.
        accessor.chatCountdown.observe(this) { value: Int ->
            if (value > 0) {
                findViewById<EditText>(R.id.etInput).setHint(
                    getString(
                        R.string.ys_mt_room_chat_input_format,
                        value
                    )
                )
            } else {
                findViewById<EditText>(R.id.etInput).setHint(R.string.ys_mt_room_mem_manage_input_hint)
            }
        }
        // Read once here. Later changes arrive through MtChangeChatNicknameEvent.
        myNickname = accessor.nickname.value

        // Renders the messages already held by MeetingRoomPresenter when the screen opens.
        refreshChatList()
    }

    /**
     * Host and union host are exempt from every chat restriction in updateInputPermission.
     */
    private fun isHostRole(myAccount: Account): Boolean {
        // 主持人可在任意状态下发言
        return myAccount.role == ConferenceRole.CR_Host || myAccount.role == ConferenceRole.CR_UnionHost
    }

    /**
     * 重置私聊对象为全部可见
     */
    private fun resetTargetToAll() {
        currentAccount = null
        findViewById<TextView>(R.id.tvNickName).setText(R.string.ys_mt_room_chat_send_all)
        findViewById<TextView>(R.id.tvPrivate).setVisibility(View.INVISIBLE)
    }

    /**
     * Applies the same host or union-host test as isHostRole, here to the account carried by an
     * MtAccountNotifyEvent.
     */
    private fun canManageChat(permitData: Account): Boolean {
        return permitData.role == ConferenceRole.CR_Host || permitData.role == ConferenceRole.CR_UnionHost
    }

    /**
     * Non-hosts are checked against the room state. WS_Active needs chatState exactly DS_Active,
     * and any other value disables input. The forbid states disable the banned group, then disable
     * anyone whose state is DS_Disabled, and enable everyone else. For example, a guest with
     * DS_Disabled under WS_Forbid_Audience gets the self-forbidden text. If the room or the
     * account is null and no host is known, the input is left as it was.
     */
    private fun updateInputPermission(roomState: Room?, myAccount: Account?) {
        if (roomState != null && myAccount != null && !isHostRole(myAccount)) {
            when (roomState.webinarChat) {
                WebinarState.WS_Active -> if (myAccount.chatState == DeviceState.DS_Active) {
                    setInputEnabled(true, 0)
                } else {
                    // 个人被禁言
                    setInputEnabled(false, R.string.ys_mt_room_chat_forbidden_self)
                }

                WebinarState.WS_Disabled -> setInputEnabled(
                    false,
                    R.string.ys_mt_room_chat_forbidden_all
                )

                WebinarState.WS_Forbid_Audience -> // 禁止听众发言
                    if (isAudience) {
                        setInputEnabled(false, R.string.ys_mt_room_chat_forbidden_audience)
                    } else if (myAccount.chatState == DeviceState.DS_Disabled) {
                        setInputEnabled(false, R.string.ys_mt_room_chat_forbidden_self)
                    } else {
                        setInputEnabled(true, 0)
                    }

                WebinarState.WS_Forbid_Guest -> // 禁止来宾发言
                    if (!isAudience) {
                        setInputEnabled(false, R.string.ys_mt_room_chat_forbidden_guest)
                    } else if (myAccount.chatState == DeviceState.DS_Disabled) {
                        setInputEnabled(false, R.string.ys_mt_room_chat_forbidden_self)
                    } else {
                        setInputEnabled(true, 0)
                    }

                else -> setInputEnabled(true, 0)
            }
        } else if (myAccount != null && isHostRole(myAccount)) {
            // 主持人可在任意状态下发言
            setInputEnabled(true, 0)
        }
    }

    /**
     * resId is shown only when disabling, so callers pass 0 when enabling. Disabling also hides
     * the keyboard so that no input stays open on a disabled field.
     */
    private fun setInputEnabled(enable: Boolean, resId: Int) {
        if (enable) {
            findViewById<TextView>(R.id.tvInputDisable).setVisibility(View.GONE)
            findViewById<EditText>(R.id.etInput).setEnabled(true)
        } else {
            findViewById<TextView>(R.id.tvInputDisable).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.tvInputDisable).setText(resId)
            findViewById<EditText>(R.id.etInput).setEnabled(false)
            SystemUtils2.hideKeyboard(this)
        }
    }


    /**
     * Rebuilds every item from MeetingRoomPresenter.chatMessages and marks each message read. An
     * empty list leaves the current items untouched. last moves only when a separator is added, so
     * gaps are measured from the last separator, not from the previous message. Messages at 0, 2
     * and 4 minutes give separators at 0 and 4 minutes, because 4 − 0 exceeds 3 minutes.
     */
    private fun refreshChatList() {
        val list: List<ChatMessage> = MeetingRoomPresenter.chatMessages
        if (list.size > 0) {
            chatItems.clear()

            var last: Long = list.get(0).time
            chatItems.add(TimeDto(last))

            // Iteration holds the list's monitor, so code that locks the same list cannot change
            // it during the loop.
            synchronized(list) {
                for (data: ChatMessage in list) {
                    data.read = true
                    if (data.time - last > messageGapMillis) {
                        chatItems.add(TimeDto(data.time))
                        last = data.time
                    }
                    if (data.isSelf) {
                        chatItems.add(ChatItem2(data))
                    } else {
                        chatItems.add(ChatDto(data, expandedNicknames))
                    }
                }
            }
            // Replaces the adapter's data with the rebuilt items, then scrolls to the newest item.
            adapter!!.update(chatItems)


            findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(adapter!!.itemCount - 1)
        }
    }

    /**
     * Compares against the time of the last shown message. If the last item is already a TimeDto,
     * or is neither message type (last stays 0), no separator is added.
     */
    private fun appendChatBean(chatBean: ChatMessage) {
        chatBean.read = true

        if (adapter!!.data.size > 0) {
            val lastDto: BaseDto<*> = adapter!!.data.get(adapter!!.data.size - 1)
            if (lastDto !is TimeDto) {
                var last: Long = 0
                if (lastDto is ChatItem2) {
                    last = lastDto.data.time
                } else if (lastDto is ChatDto) {
                    last = lastDto.data.time
                }
                if (last > 0 && chatBean.time - last > messageGapMillis) {
                    adapter!!.onItemAdd(TimeDto(chatBean.time))
                }
            }

            if (chatBean.isSelf) {
                adapter!!.onItemAdd(ChatItem2(chatBean))
            } else {
                adapter!!.onItemAdd(ChatDto(chatBean, expandedNicknames))
            }
            // Caps the list. Once it passes 10000 items, the oldest 1000 are removed and the whole
            // list is redrawn, so 10001 items become 9001.
            if (adapter!!.data.size > 10000) {
                adapter!!.data.subList(0, 1000).clear()
                adapter!!.notifyDataSetChanged()
            }

            // canScrollVertically(1) is false only at the bottom. Auto-scrolling only then leaves
            // a user who is reading older messages where they are.
            if (!findViewById<RecyclerView>(R.id.recyclerView).canScrollVertically(1)) {
                // 已在底部时滚动到最新消息
                findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(adapter!!.itemCount - 1)
            }
        } else {
            // With an empty adapter, the message starts a fresh list headed by its own timestamp.
            chatItems.add(TimeDto(chatBean.time))

            if (chatBean.isSelf) {
                chatItems.add(ChatItem2(chatBean))
            } else {
                chatItems.add(ChatDto(chatBean, expandedNicknames))
            }
            adapter!!.update(chatItems)
        }
    }

    /**
     * Expects a non-empty list. At most one separator is added per batch: it is tested against the
     * batch's last message time and placed before all of the batch. Example: last shown message
     * 10:00, batch at 10:01 and 10:05 gives 5 minutes, more than 3, so a 10:05 separator comes
     * before both messages.
     */
    private fun appendChatBatch(list: List<ChatMessage>) {
        if (list.size == 1) {
            appendChatBean(list[0])
            return
        }

        if (adapter!!.data.size > 0) {
            val newItems = ArrayList<BaseDto<*>>()

            val lastNew: ChatMessage = list.get(list.size - 1)

            val lastDto: BaseDto<*> = adapter!!.data.get(adapter!!.data.size - 1)
            if (lastDto !is TimeDto) {
                var last: Long = 0
                if (lastDto is ChatItem2) {
                    last = lastDto.data.time
                } else if (lastDto is ChatDto) {
                    last = lastDto.data.time
                }
                if (last > 0 && lastNew.time - last > messageGapMillis) {
                    newItems.add(TimeDto(lastNew.time))
                }
            }

            for (data: ChatMessage in list) {
                data.read = true
                if (data.isSelf) {
                    newItems.add(ChatItem2(data))
                } else {
                    newItems.add(ChatDto(data, expandedNicknames))
                }
            }

            // The size cap is checked before the batch is added. When it applies, the old items
            // are trimmed, the new ones appended directly, and the whole list redrawn. Otherwise
            // the adapter inserts only the new items.
            if (adapter!!.data.size > 10000) {
                adapter!!.data.subList(0, 1000).clear()
                adapter!!.data.addAll(newItems)
                adapter!!.notifyDataSetChanged()
            } else {
                adapter!!.onItemAdd(newItems)
            }

            if (!findViewById<RecyclerView>(R.id.recyclerView).canScrollVertically(1)) {
                // 已在底部时滚动到最新消息
                findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(adapter!!.itemCount - 1)
            }
        } else {
            // The empty-adapter case heads the list with the batch's last message time, not its
            // first.
            chatItems.add(TimeDto(list.get(list.size - 1).time))

            for (data: ChatMessage in list) {
                data.read = true
                if (data.isSelf) {
                    chatItems.add(ChatItem2(data))
                } else {
                    chatItems.add(ChatDto(data, expandedNicknames))
                }
            }

            adapter!!.update(chatItems)
        }
    }

    private fun sendMessage() {
        val accessor = RoomLiveData

        // A positive chat countdown blocks sending and names its seconds in a toast. The same value
        // drives the input hint set in initData. A null value throws here.
        if (accessor.chatCountdown.value!! > 0) {
            showToast(
                getString(
                    R.string.ys_mt_room_chat_input_disable_format,
                    accessor.chatCountdown.value!!
                )
            )
            return
        }

        // Nothing happens while the text is blank or the service is unbound. In that case the
        // typed text stays in the field.
        if (findViewById<EditText>(R.id.etInput).getText().toString().trim()
                .isNotEmpty() && this.chatService != null
        ) {
            // Strips leading and trailing characters with code at or below a space from both ends.
            // "  hi \n" ends with startIndex 2 and endIndex 3, giving "hi".
            val sequence: CharSequence = findViewById<EditText>(R.id.etInput).getText().toString()
            var startIndex: Int = 0
            var endIndex: Int = sequence.length - 1
            var startFound = false

            while (startIndex <= endIndex) {
                val index = if (startFound) endIndex else startIndex
                val match: Boolean = sequence.get(index).code <= ' '.code
                if (!startFound) {
                    if (!match) {
                        startFound = true
                    } else {
                        startIndex++
                    }
                } else {
                    if (!match) {
                        break
                    }
                    endIndex--
                }
            }

            val trimmedText: String =
                sequence.subSequence(startIndex, endIndex + 1).toString()

            // This exact text opens DebugSettingActivity instead of being sent, and the field is
            // cleared.
            if (TextUtils.equals(trimmedText, "ezmdebug")) {
                findViewById<EditText>(R.id.etInput).setText("")
                DebugSettingActivity.start(this)
                return
            }

            findViewById<EditText>(R.id.etInput).setText("")

            // Sender data comes from EzmHelper's account. The time is the device clock. The
            // message is already marked read and self, so it renders with the self layout.
            val cm: ChatMessage = ChatMessage()
            cm.accountId = EzmHelper.getInstance().accountData.account.id
            cm.portrait = EzmHelper.getInstance().portrait
            cm.relativePortrait = EzmHelper.getInstance().accountData.account.relative_portrait
            cm.isSelf = true
            cm.read = true
            cm.content = (trimmedText)
            cm.time = System.currentTimeMillis()
            cm.nickname = myNickname

            // No target means a message to everyone. Otherwise the target's nickname is looked up
            // by streamId, and if that is empty it falls back to a brief built from the account.
            if (currentAccount == null) {
                cm.targetId = null
                cm.targetNickname = null
            } else {
                cm.targetId = currentAccount!!.id
                cm.targetNickname = AccountBrief.getNickname(currentAccount!!.streamId)
                if (TextUtils.isEmpty(cm.targetNickname)) {
                    val brief: AccountBrief = AccountBrief()
                    brief.update(currentAccount!!)
                    cm.targetNickname = brief.getNicknameSensitive()
                }
            }
            // Shown in the local list first, then handed to the service.
            appendChatBean(cm)
            chatService?.dispatchItem(cm)

            ChatCache.setCurrentTab(10)
        }
    }


    override fun registerEventBus(): Boolean {
        return true
    }

    /**
     * Member enter and exit events are forwarded only while the search dialog is open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtMemberExitEvent?) {
        if (searchDialog != null && searchDialog!!.isShowing) {
            searchDialog!!.onMessageEvent(event)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtMemberEnterEvent?) {
        if (searchDialog != null && searchDialog!!.isShowing) {
            searchDialog!!.onMessageEvent(event)
        }
    }


    /**
     * Rebuilds the whole list, then updates the user's own nickname for later messages and the
     * private-target label if the event names that account.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtChangeChatNicknameEvent) {
        refreshChatList()

        if (TextUtils.equals(EzmHelper.getInstance().accountData.account.id, event.accountId)) {
            myNickname = event.nickname
        }

        // 判断是否影响当前私聊对象
        if (currentAccount != null && TextUtils.equals(event.accountId, currentAccount!!.id)) {
            findViewById<TextView>(R.id.tvNickName).setText(event.nickname)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MtAccountNotifyEvent) {
        // Returns to chat with everyone only when the event's account is the current private
        // target and it no longer holds the host or union-host role.
        if (currentAccount != null && TextUtils.equals(event.account.id, currentAccount!!.id) && !canManageChat(
                event.account
            )
        ) {
            // 不再是主持人
            resetTargetToAll()
        }
    }


    /**
     * The listener is cleared before the reference is dropped and the service unbound, so no batch
     * reaches this activity afterwards. The unread flag is refreshed once the shown messages have
     * been marked read.
     */
    override fun onDestroy() {
        chatService?.setListListener(null)
        chatService = null
        unbindService(serviceConnection)
        if (keyboardHelper != null) {
            keyboardHelper!!.detach()
        }

        RoomPresenterUtil.refreshUnreadFlag()
        super.onDestroy()
    }


    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The binder is cast to CallbackBinder, and this activity's listener is registered to
            // receive message batches.
            chatService = service as CallbackBinder
            if (chatService != null) {
                chatService!!.setListListener(listener)
            }
        }

        // Clears the listener and the reference, so sendMessage stops sending until the service
        // connects again.
        override fun onServiceDisconnected(name: ComponentName) {
            if (chatService != null) {
                chatService!!.setListListener(null)
            }
            chatService = null
        }
    }

    /**
     * One instance is registered on each connection and removed on disconnect and destroy.
     */
    private val listener: MessageReadListener = MessageReadListener()

    inner class MessageReadListener : CallbackBinder.ListListener {
        override fun onListReceived(msg: List<ChatMessage>) {
            // The appended messages were marked read, so an MtMessageReadEvent is posted after
            // them.
            appendChatBatch(msg)
            // 消息已读
            EventBus.getDefault().post(MtMessageReadEvent())
        }
    }

    companion object {

        /**
         * Starts without the extra, so isAudience defaults to false.
         */
        @JvmStatic
        fun start(context: Context) {
            val intent: Intent = Intent(context, WebinarChatActivity::class.java)
            context.startActivity(intent)
        }

        /**
         * Passes isAudience, which initData reads back from the KEY_IS_AUDIENCE extra.
         */
        @JvmStatic
        fun start(context: Context, isAudience: Boolean) {
            val intent: Intent = Intent(context, WebinarChatActivity::class.java)
            intent.putExtra("KEY_IS_AUDIENCE", isAudience)
            context.startActivity(intent)
        }
    }

    /**
     * One map is shared by every ChatDto this activity creates. It is never cleared here, so its
     * entries survive refreshChatList rebuilds.
     */
    private val expandedNicknames: MutableMap<String, Boolean> = LinkedHashMap<String, Boolean>()

    /**
     * Set in initView and detached in onDestroy when non-null.
     */
    private var keyboardHelper: KeyboardHeightWatcher2? = null
}
