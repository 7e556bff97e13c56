/*
 * Shows a meeting room's chat as time headers and message bubbles, lets the user send to everyone
 * or privately to one account, and keeps the list current from a bound RoomChatService. initData
 * binds the service and rebuilds the rows from MeetingRoomPresenter.chatMessages. Once connected,
 * the service's binder pushes new batches to WeakMessageListener, which appends them through
 * appendMessages. Sending appends the message locally and then hands it to the binder's
 * dispatchItem. onDestroy detaches the listener, unbinds the service and stops the keyboard
 * watcher.
 */
package com.ys7.ezm.ui.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pellalio.vcs.CallbackBinder;
import com.pellalio.vcs.ChatMessage;
import com.pellalio.vcs.ItemPositionDto;
import com.pellalio.vcs.KeyboardHeightWatcher2;
import com.pellalio.vcs.LongIdDto;
import com.pellalio.vcs.MemberPositionDto;
import com.pellalio.vcs.Models;
import com.pellalio.vcs.RoomLiveData;
import com.pellalio.vcs.UiUtils;
import com.ys7.ezm.R;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.entity.AccountBrief;
import com.ys7.ezm.event.MtAccountNotifyEvent;
import com.ys7.ezm.event.MtChangeChatNicknameEvent;
import com.ys7.ezm.event.MtMemberEnterEvent;
import com.ys7.ezm.event.MtMemberExitEvent;
import com.ys7.ezm.event.MtMessageReadEvent;
import com.ys7.ezm.service.RoomChatService;
import com.ys7.ezm.ui.DebugSettingActivity;
import com.ys7.ezm.ui.adapter.manage.ChatOtherHolder;
import com.ys7.ezm.ui.adapter.manage.ChatSelfHolder;
import com.ys7.ezm.ui.adapter.manage.ChatTimeHolder;
import com.ys7.ezm.ui.base.YsBaseAdapter;
import com.ys7.ezm.ui.base.YsBaseDto;
import com.ys7.ezm.ui.base.YsBaseFragment;
import com.ys7.ezm.ui.base.YsDtoStyle;
import com.ys7.ezm.ui.presenter.MeetingRoomPresenter;
import com.ys7.ezm.ui.presenter.RoomPresenterUtil;
import com.ys7.ezm.ui.widget.ChatSearchDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 会议聊天列表
 */
public class ChatListFragment extends YsBaseFragment {
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.etInput)
    EditText etInput;
    @BindView(R.id.tvNickName)
    TextView tvNickName;
    @BindView(R.id.tvPrivate)
    TextView tvPrivate;
    private YsBaseAdapter adapter;
    private List<YsBaseDto> items = new ArrayList<>();
    /**
     * Own display name put on sent messages; replaced when a nickname change event names the
     * current account.
     */
    public String nickname;
    /**
     * Half the screen width, so a 1080 px wide screen gives 540 px bubbles.
     */
    private int bubbleMaxWidth;
    /**
     * Passed to the binder; it reaches this fragment only through a weak reference, so the binder
     * never holds the fragment strongly.
     */
    private WeakMessageListener listener = new WeakMessageListener(this);
    /**
     * Null until onServiceConnected, and again after disconnection or onDestroy; sendMessage does
     * nothing while it is null.
     */
    private CallbackBinder messageService;
    private ChatSearchDialog searchDialog;
    /**
     * Null means messages go to everyone; otherwise this is the private chat recipient.
     */
    private Models.Account targetAccount;
    private KeyboardHeightWatcher2 keyboardHelper;

    @Override
    protected int provideLayoutId() {
        return R.layout.ys_mt_room_tab_chat;
    }

    @Override
    protected boolean registerEventBus() {
        return true;
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this, getView());
        etInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Hides the soft keyboard as soon as the input loses focus.
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getContext().
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        });
        etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The listener returns true for every action, so the editor's default handling of
                // non-send actions is consumed too.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendMessage();
                }
                return true;
            }
        });
        // Three row kinds: LongIdDto is a time header, MemberPositionDto an own message and
        // ItemPositionDto someone else's message.
        adapter = new YsBaseAdapter(getContext(), new ArrayList<YsDtoStyle>() {{
            add(new YsDtoStyle(LongIdDto.class, R.layout.ys_mt_item_chat_time, ChatTimeHolder.class));
            add(new YsDtoStyle(MemberPositionDto.class, R.layout.ys_mt_item_chat_msg_self, ChatSelfHolder.class));
            add(new YsDtoStyle(ItemPositionDto.class, R.layout.ys_mt_item_chat_msg_other, ChatOtherHolder.class));
        }});
        recyclerView.setAdapter(adapter);
        keyboardHelper = new KeyboardHeightWatcher2(getActivity());
        keyboardHelper.attach();
        keyboardHelper.setListener(new KeyboardHeightWatcher2.KeyboardListener() {
            @Override
            public void onKeyboardHeightChanged(int keyboardHeight) {
                // Keeps the newest row in view whenever the keyboard height changes.
                recyclerView.scrollToPosition(items.size() - 1);
            }

            @Override
            public void onKeyboardShown(int keyboardHeight) {
            }
        });
    }

    @Override
    protected void initData() {
        bubbleMaxWidth = UiUtils.getScreenWidth(getActivity()) / 2;
        nickname = RoomLiveData.accessor.getNickname().getValue();
        Intent intent = new Intent(getActivity(), RoomChatService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; messageService is set later,
        // in the connection callback.
        getActivity().bindService(intent, connection, Context.BIND_AUTO_CREATE);
        reloadMessages();
    }

    /**
     * Rebuilds every row from the shared chat history and marks each message read; with an empty
     * history nothing changes and the old rows stay. A header is written for the first message and
     * again whenever a message is more than 180000 ms after the last header, not after the
     * previous message: messages at 0, 100000, 200000 and 250000 ms give headers at 0 and 200000.
     */
    private void reloadMessages() {
        List<ChatMessage> list = MeetingRoomPresenter.chatMessages;
        if (list.size() > 0) {
            items.clear();
            long previousTime = list.get(0).time;
            items.add(new LongIdDto(previousTime));
            // Iteration holds the list's lock, so writers that synchronize on the same list cannot
            // change it mid-loop.
            synchronized (list) {
                for (ChatMessage message : list) {
                    message.read = true;
                    if (message.time - previousTime > 3 * 60 * 1000) {
                        previousTime = message.time;
                        items.add(new LongIdDto(previousTime));
                    }
                    if (message.self) {
                        items.add(new MemberPositionDto(message, bubbleMaxWidth));
                    } else {
                        items.add(new ItemPositionDto(message, bubbleMaxWidth));
                    }
                }
            }
            adapter.update(items);
            recyclerView.scrollToPosition(items.size() - 1);
        }
    }

    /**
     * 有一条新消息
     */
    private void appendMessage(ChatMessage message) {
        // Here the gap is measured from the last message row rather than the last header: messages
        // at 0 and 190000 ms get a header between them. When the last row is itself a header, no
        // header is added.
        long previousTime;
        boolean deviation = false;
        if (items.size() > 0) {
            YsBaseDto dto = items.get(items.size() - 1);
            if (dto instanceof LongIdDto) {
                previousTime = 0;
            } else if (dto instanceof MemberPositionDto) {
                previousTime = ((ChatMessage) ((MemberPositionDto) dto).getData()).time;
            } else if (dto instanceof ItemPositionDto) {
                previousTime = ((ChatMessage) ((ItemPositionDto) dto).getData()).time;
            } else {
                previousTime = 0;
            }
            // previousTime is 0 only when the last row is a header or unknown, which suppresses a
            // second header in a row.
            if (previousTime > 0 && message.time - previousTime > 3 * 60 * 1000) {
                previousTime = message.time;
                items.add(new LongIdDto(previousTime));
                deviation = true;
            }
            if (message.self) {
                items.add(new MemberPositionDto(message, bubbleMaxWidth));
            } else {
                items.add(new ItemPositionDto(message, bubbleMaxWidth));
            }
            if (deviation) {
                // With a header, the last two positions are announced; when items grows to 12,
                // rows 10 and 11 are inserted.
                adapter.notifyItemRangeInserted(items.size() - 2, 2);
            } else {
                adapter.notifyItemInserted(items.size() - 1);
            }
            // Auto-scrolls only when the list is already at the bottom, so someone reading older
            // messages is not pulled away.
            if (!recyclerView.canScrollVertically(1)) { // can not scroll down.
                recyclerView.scrollToPosition(items.size() - 1);
            }
        } else {
            // The first message in an empty list always gets a header, and the whole list is
            // handed to the adapter.
            items.add(new LongIdDto(message.time));
            if (message.self) {
                items.add(new MemberPositionDto(message, bubbleMaxWidth));
            } else {
                items.add(new ItemPositionDto(message, bubbleMaxWidth));
            }
            adapter.update(items);
        }
    }

    /**
     * A single message is handled by appendMessage. For a batch, at most one header is added
     * before it, and only when the batch's last message is more than three minutes after the last
     * message row; messages inside the batch are never separated. Example: last row at 0 ms and a
     * batch at 50000 and 200000 ms gives one header stamped 200000 placed before both.
     */
    private void appendMessages(List<ChatMessage> newList) {
        if (newList.size() == 1) {
            appendMessage(newList.get(0));
            return;
        }
        boolean deviation = false;
        long previousTime;
        ChatMessage last = newList.get(newList.size() - 1);
        if (items.size() > 0) {
            int size = items.size();
            YsBaseDto dto = items.get(items.size() - 1);
            if (dto instanceof LongIdDto) {
                previousTime = 0;
            } else if (dto instanceof MemberPositionDto) {
                previousTime = ((ChatMessage) ((MemberPositionDto) dto).getData()).time;
            } else if (dto instanceof ItemPositionDto) {
                previousTime = ((ChatMessage) ((ItemPositionDto) dto).getData()).time;
            } else {
                previousTime = 0;
            }
            if (previousTime > 0 && last.time - previousTime > 3 * 60 * 1000) {
                deviation = true;
                previousTime = last.time;
                items.add(new LongIdDto(previousTime));
            }
            for (ChatMessage message : newList) {
                if (message.self) {
                    items.add(new MemberPositionDto(message, bubbleMaxWidth));
                } else {
                    items.add(new ItemPositionDto(message, bubbleMaxWidth));
                }
            }
            if (deviation) {
                // The announced range starts at the old size and covers the batch plus the header:
                // 5 existing rows, a header and 3 messages announce 4 rows from index 5.
                adapter.notifyItemRangeInserted(size, newList.size() + 1);
            } else {
                adapter.notifyItemRangeInserted(size, newList.size());
            }
            if (!recyclerView.canScrollVertically(1)) { // can not scroll down.
                recyclerView.scrollToPosition(items.size() - 1);
            }
        } else {
            // An empty list gets a header stamped with the batch's last time, then the whole
            // batch.
            items.add(new LongIdDto(last.time));
            for (ChatMessage message : newList) {
                if (message.self) {
                    items.add(new MemberPositionDto(message, bubbleMaxWidth));
                } else {
                    items.add(new ItemPositionDto(message, bubbleMaxWidth));
                }
            }
            adapter.update(items);
        }
    }

    /**
     * Ignores blank input, and does nothing while the service is unbound, which leaves the text in
     * the box. Input that trims to the debug command opens DebugSettingActivity instead of
     * sending.
     */
    public void sendMessage() {
        if (etInput.getText().toString().trim().length() > 0) {
            if (messageService == null) {
                return;
            }
            String content = etInput.getText().toString().trim();
            if (TextUtils.equals(content, "ezmdebug")) {//debug命令
                etInput.setText("");
                DebugSettingActivity.start(getActivity());
                return;
            }

            etInput.setText("");
            // Carries the own account id, portrait and nickname, and is marked self and read so it
            // draws as an own bubble.
            ChatMessage message = new ChatMessage();
            message.accountId = EzmHelper.getInstance().getAccountData().account.id;
            message.portrait = EzmHelper.getInstance().getPortrait();
            message.relativePortrait = EzmHelper.getInstance().getAccountData().account.relative_portrait;

            message.self = true;
            message.read = true;
            message.content = content;
            message.time = System.currentTimeMillis();
            message.nickname = nickname;
            // Null target fields mean the message goes to everyone; otherwise the recipient's id
            // and nickname are attached.
            if (targetAccount == null) {
                message.targetId = null;
                message.targetNickname = null;
            } else {
                message.targetId = targetAccount.getId();
                message.targetNickname = AccountBrief.Companion.getNickname(targetAccount.getStreamId());
                // 昵称为空时由对方账号信息生成
                if (TextUtils.isEmpty(message.targetNickname)) {
                    AccountBrief brief = new AccountBrief();
                    brief.update(targetAccount);
                    message.targetNickname = brief.getNicknameSensitive();
                }
            }
            // Appended locally first so it shows at once, then handed to the binder for delivery.
            appendMessage(message);
            messageService.dispatchItem(message);
        }
    }

    @OnClick({R.id.tvNickName, R.id.tvPrivate})
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.tvNickName:
            case R.id.tvPrivate:
                // Both labels open one recipient picker, created once and reused. It is host-only
                // when the chat-enabled value is missing or false, and this is recomputed on each
                // later open so the dialog follows the current setting.
                if (searchDialog == null) {
                    Boolean chatEnabledValue = (Boolean) RoomLiveData.accessor.getChatEnabled().getValue();
                    searchDialog = new ChatSearchDialog(getActivity(), chatEnabledValue == null || !chatEnabledValue,
                            new ChatSearchDialog.AccountSelectListener() {
                                @Override
                                public void onAccountSelected(Models.Account account) {
                                    searchDialog.dismiss();
                                    // Picking an account with stream id 0 means everyone, so the
                                    // private target is cleared.
                                    if (account.getStreamId() == 0) {
                                        resetTarget();
                                    } else {
                                        targetAccount = account;
                                        tvNickName.setText(AccountBrief.Companion.getNickname(targetAccount.getStreamId()));
                                        tvPrivate.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                } else {
                    Boolean chatEnabledValue = (Boolean) RoomLiveData.accessor.getChatEnabled().getValue();
                    searchDialog.setHostOnly(chatEnabledValue == null || !chatEnabledValue);
                }
                searchDialog.show();
                break;
            default:
        }
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to CallbackBinder and given the weak listener, so batches start
            // arriving only after connection.
            messageService = (CallbackBinder) service;
            messageService.setListListener(listener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (messageService != null) {
                messageService.setListListener(null);
                messageService = null;
            }
        }
    };

    @Override
    public void onDestroy() {
        // The listener is cleared before unbinding so the binder stops calling in. unbindService
        // is skipped when no activity is attached, and the unread flag is refreshed last.
        if (messageService != null) {
            messageService.setListListener(null);
            messageService = null;
        }
        if (getActivity() != null) {
            getActivity().unbindService(connection);
        }
        keyboardHelper.detach();
        RoomPresenterUtil.refreshUnreadFlag();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtMemberExitEvent event) {
        // forward to the search dialog while it is showing.
        if (searchDialog != null && searchDialog.isShowing()) {
            searchDialog.onMessageEvent(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtMemberEnterEvent event) {
        // forward to the search dialog while it is showing.
        if (searchDialog != null && searchDialog.isShowing()) {
            searchDialog.onMessageEvent(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtChangeChatNicknameEvent event) {
        reloadMessages();
        if (TextUtils.equals(EzmHelper.getInstance().getAccountData().account.id, event.accountId)) {
            this.nickname = event.nickname;
        }
        if (targetAccount != null && TextUtils.equals(event.accountId, targetAccount.getId())) {
            tvNickName.setText(event.nickname);
        }
    }

    /**
     * 私聊双方至少一方需为主持人：
     * 自己或私聊对象的账号变化后，双方都不是主持人时重置为群聊
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtAccountNotifyEvent event) {
        // When the own account changes and it is still a host, nothing happens. Otherwise the
        // target is looked up again in accountMap, and chat falls back to everyone only if the
        // target is found there and is not a host either.
        if (TextUtils.equals(event.account.getId(), EzmHelper.getInstance().getAccountId())) {
            if (isHostAccount(event.account)) {
                return;
            }
            if (targetAccount != null) {
                Models.Account account = MeetingRoomPresenter.accountMap.get(targetAccount.getId());
                if (account != null && !isHostAccount(account)) {
                    resetTarget();
                }
            }
        } else {
            // When the target's account changes, the same check runs with the roles swapped;
            // events for any other account are ignored.
            if (targetAccount == null) {
                return;
            }
            if (TextUtils.equals(event.account.getId(), targetAccount.getId())) {
                if (isHostAccount(event.account)) {
                    return;
                }
                Models.Account account = MeetingRoomPresenter.accountMap.get(EzmHelper.getInstance().getAccountId());
                if (account != null && !isHostAccount(account)) {
                    resetTarget();
                }
            }
        }
    }

    /**
     * Returns to group chat: no target, the send-to-all label, and the private marker hidden while
     * still taking its space.
     */
    private void resetTarget() {
        targetAccount = null;
        tvNickName.setText(R.string.ys_mt_room_chat_send_all);
        tvPrivate.setVisibility(View.INVISIBLE);
    }

    private boolean isHostAccount(Models.Account account) {
        // Both CR_Host and CR_UnionHost count as host for the private chat rule.
        return account.getRole() == Models.ConferenceRole.CR_Host || account.getRole() == Models.ConferenceRole.CR_UnionHost;
    }

    /**
     * Appends received batches only while the fragment is still reachable and visible, then posts
     * MtMessageReadEvent. Batches arriving at any other time are not appended by this listener.
     */
    private static class WeakMessageListener implements CallbackBinder.ListListener {
        private WeakReference<ChatListFragment> fragmentRef;

        public WeakMessageListener(ChatListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onListReceived(List<ChatMessage> data) {
            if (fragmentRef.get() != null && fragmentRef.get().isVisible()) {
                fragmentRef.get().appendMessages(data);
                EventBus.getDefault().post(new MtMessageReadEvent());
            }
        }
    }
}
