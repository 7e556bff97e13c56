/*
 * Drives the room's chat input bar, and the presenter must be supplied through setAudioController
 * before anything else, since nearly every path reads it. The constructor wires the edit text, a
 * touch sink and a keyboard height watcher. onDestroy opens the bar after webinar permission
 * checks, isActive closes it, and both report to InputCallback. The send action builds a
 * ChatMessage for everyone or for selectedAccount, which is picked in ChatSearchDialog from the
 * nickname label. resetSendTarget drops that target when role notices make private chat
 * disallowed, and host changes re-check permissions and close the bar if chat is no longer
 * allowed.
 */
package com.ys7.ezm.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pellalio.vcs.ChatMessage;
import com.pellalio.vcs.ConferencePresenter;
import com.pellalio.vcs.KeyboardHeightWatcher;
import com.pellalio.vcs.RoomLiveData;
import com.pellalio.vcs.Models;
import com.pellalio.vcs.RoomEventListener;
import com.ys7.ezm.R;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.entity.AccountBrief;
import com.ys7.ezm.event.MtAccountNotifyEvent;
import com.ys7.ezm.event.MtChangeChatNicknameEvent;
import com.ys7.ezm.event.MtMemberEnterEvent;
import com.ys7.ezm.event.MtMemberExitEvent;
import com.ys7.ezm.http.response.bean.MtConference;
import com.ys7.ezm.ui.presenter.ChatCache;
import com.ys7.ezm.ui.presenter.MeetingRoomPresenter;
import com.ys7.ezm.ui.widget.ChatSearchDialog;
import com.ys7.ezm.util.ToastUtils2;

public class RoomInputViewHolder implements RoomEventListener {
    private ConferencePresenter presenter;
    private Context context;
    @BindView(3964)
    EditText etInputEdit;
    /**
     * Receives onInputShown after the bar opens and onInputHidden after it closes.
     */
    private InputCallback callback;
    /**
     * Null means messages go to everyone; non-null makes the next message private to this account.
     */
    private Models.Account selectedAccount;
    /**
     * Created on the first nickname tap and reused afterwards, so member events are forwarded only
     * once it exists.
     */
    private ChatSearchDialog searchDialog;
    private View rootView;
    @BindView(4881)
    TextView tvInputNickName;
    @BindView(4882)
    TextView tvInputPrivate;

    public RoomInputViewHolder(final View view, InputCallback inputCallback) {
        // Binding must come first because etInputEdit is used right below and would otherwise
        // still be null.
        ButterKnife.bind(this, view);
        this.callback = inputCallback;
        this.rootView = view;
        this.context = view.getContext();
        this.etInputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view2, boolean hasFocus) {
                // Losing focus closes the bar; isActive does nothing when it is already hidden, so
                // this is harmless on repeated focus changes.
                if (!hasFocus) {
                    RoomInputViewHolder.this.isActive();
                }
            }
        });
        this.etInputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                int intValue;
                // When isWebinar is true and the chat countdown is positive, sending is refused
                // with a toast showing the remaining count; a count of 5 gives the disable message
                // formatted with 5. getValue() is unboxed directly, so the countdown must already
                // hold a non-null value.
                if (actionId == EditorInfo.IME_ACTION_SEND && RoomInputViewHolder.this.presenter.isWebinar() && (intValue = RoomLiveData.accessor.getChatCountdown().getValue().intValue()) > 0 && RoomInputViewHolder.this.presenter.isWebinar()) {
                    ToastUtils2.showMessage(RoomInputViewHolder.this.context.getString(R.string.ys_mt_room_chat_input_disable_format, Integer.valueOf(intValue)));
                    return true;
                }
                // Trimmed, so whitespace-only input has length 0 and nothing is sent, yet the
                // handler still returns true and consumes the action.
                String text = RoomInputViewHolder.this.etInputEdit.getText().toString().trim();
                if (actionId == EditorInfo.IME_ACTION_SEND && text.length() > 0) {
                    // Compared ignoring case: typing this word opens DebugSettingActivity and
                    // closes the bar instead of sending a message.
                    if ("ezmdebug".equalsIgnoreCase(text)) {
                        RoomInputViewHolder.this.isActive();
                        RoomInputViewHolder.this.etInputEdit.setText("");
                        DebugSettingActivity.start(view.getContext());
                        return true;
                    }
                    ChatMessage chatBean = new ChatMessage();
                    chatBean.self = true;
                    chatBean.isLocal = true;
                    chatBean.content = text;
                    chatBean.time = System.currentTimeMillis();
                    // Sender id comes from the self account, while the nickname is looked up by
                    // the self account's stream id.
                    chatBean.accountId = RoomInputViewHolder.this.presenter.getSelfAccount().getId();
                    chatBean.portrait = EzmHelper.getInstance().getPortrait();
                    chatBean.relativePortrait = EzmHelper.getInstance().getAccountData().account.relative_portrait;
                    chatBean.nickname = AccountBrief.Companion.getNicknameOrg(RoomInputViewHolder.this.presenter.getSelfAccount().getStreamId());
                    // Without a private target, both target fields are null, which marks the
                    // message as public.
                    if (RoomInputViewHolder.this.selectedAccount == null) {
                        chatBean.targetId = null;
                        chatBean.targetNickname = null;
                    } else {
                        chatBean.targetId = RoomInputViewHolder.this.selectedAccount.getId();
                        chatBean.targetNickname = AccountBrief.Companion.getNickname(RoomInputViewHolder.this.selectedAccount.getStreamId());
                        // When no nickname is cached for the target's stream id, one is built from
                        // the selected account itself through AccountBrief.
                        if (TextUtils.isEmpty(chatBean.targetNickname)) {
                            AccountBrief accountBrief = new AccountBrief();
                            accountBrief.update(RoomInputViewHolder.this.selectedAccount);
                            chatBean.targetNickname = accountBrief.getNicknameSensitive();
                        }
                    }
                    // presenter.sendChatMessage hands the message off. After that the bar is closed
                    // and the text cleared.
                    RoomInputViewHolder.this.presenter.sendChatMessage(chatBean);
                    RoomInputViewHolder.this.isActive();
                    RoomInputViewHolder.this.etInputEdit.setText("");
                    if (RoomInputViewHolder.this.presenter.isWebinar()) {
                        ChatCache.Companion.setCurrentTab(10);
                    }
                }
                // True is returned for every action id, so no editor action ever falls through to
                // the default IME handling.
                return true;
            }
        });
        // Consume touches so they don't reach the views underneath.
        view.setOnTouchListener((v, event) -> true);
        // The view's context must be an Activity or this cast throws ClassCastException;
        // setAudioController further assumes a RoomActivity.
        KeyboardHeightWatcher keyboardHeightWatcher = new KeyboardHeightWatcher((Activity) this.context);
        keyboardHeightWatcher.startListening();
        keyboardHeightWatcher.setListener(new KeyboardHeightWatcher.KeyboardHeightListener() {
            @Override
            public void onKeyboardHidden(int height) {
                // Hiding the keyboard also closes the bar, which resets the offset set when the
                // keyboard was shown.
                RoomInputViewHolder.this.isActive();
            }

            @Override
            public void onKeyboardShown(int height) {
                // The bar is lifted by the keyboard height so it sits above it; an 800 px keyboard
                // gives translationY -800. A height of 0 or less leaves the position untouched.
                if (height > 0) {
                    RoomInputViewHolder.this.rootView.setTranslationY(-height);
                }
            }
        });
    }

    @OnClick({4881})
    public void onClick(View view) {
        // Only the nickname label opens the target picker; clicks from any other view are ignored.
        if (view.getId() != R.id.tvInputNickName) {
            return;
        }
        if (this.searchDialog == null) {
            // The hostOnly flag is true for a webinar or when this user is not host or union host.
            // It is recomputed on each later open because the role can change.
            this.searchDialog = new ChatSearchDialog(this.context, this.presenter.isWebinar() || !this.presenter.isHostOrUnionHost(), new ChatSearchDialog.AccountSelectListener() {
                @Override
                public void onAccountSelected(Models.Account account) {
                    // The input bar is opened again through onDestroy, with its permission checks,
                    // before the dialog is dismissed.
                    RoomInputViewHolder.this.onDestroy();
                    RoomInputViewHolder.this.searchDialog.dismiss();
                    // A selection with stream id 0 resets the bar to sending to everyone rather
                    // than storing it as a target.
                    if (account.getStreamId() == 0) {
                        RoomInputViewHolder.this.resetSendTarget();
                        return;
                    }
                    RoomInputViewHolder.this.selectedAccount = account;
                    RoomInputViewHolder.this.tvInputNickName.setText(AccountBrief.Companion.getNickname(account.getStreamId()));
                    RoomInputViewHolder.this.tvInputPrivate.setVisibility(View.VISIBLE);
                }
            });
        } else {
            this.searchDialog.setHostOnly(this.presenter.isWebinar() || !this.presenter.isHostOrUnionHost());
        }
        this.searchDialog.show();
    }

    @Override
    public void onRoomClosed() {
    }

    /**
     * Opens the input bar. For conference type 5 with isHostOrUnionHost false, opening is refused with
     * a toast in this order: no accounts while muted, then the webinar chat setting, then the
     * user's own chat state.
     */
    @Override
    public void onDestroy() {
        // Hosts, union hosts and conferences other than TYPE_WEBINAR skip every check and open the
        // bar directly.
        if (this.presenter.getEnterRoomData().getConf().type == MtConference.TYPE_WEBINAR && !this.presenter.isHostOrUnionHost()) {
            if (this.presenter.getAccountList().size() == 0 && this.presenter.isAudience()) {
                ToastUtils2.showMessageRes(R.string.ys_mt_room_audience_wait);
                return;
            }
            if (this.presenter.getRoom() != null) {
                // WS_Forbid_Audience blocks when isAudience is true, and WS_Forbid_Guest blocks when
                // it is false. A null room skips this check.
                switch (this.presenter.getRoom().getWebinarChat()) {
                    case WS_Disabled:
                        ToastUtils2.showMessageRes(R.string.ys_mt_room_chat_forbidden_all);
                        return;
                    case WS_Forbid_Audience:
                        if (this.presenter.isAudience()) {
                            ToastUtils2.showMessageRes(R.string.ys_mt_room_chat_forbidden_audience);
                            return;
                        }
                        break;
                    case WS_Forbid_Guest:
                        if (!this.presenter.isAudience()) {
                            ToastUtils2.showMessageRes(R.string.ys_mt_room_chat_forbidden_guest);
                            return;
                        }
                        break;
                    default:
                        break;
                }
            }
            if (this.presenter.getSelfAccount().getChatState() != Models.DeviceState.DS_Active) {
                ToastUtils2.showMessageRes(R.string.ys_mt_room_chat_forbidden_self);
                return;
            }
        }
        // Showing and focusing happen first; the posted keyboard toggle runs later on the UI
        // thread, once the bar is visible and focused, and onInputShown fires from that same step.
        this.rootView.setVisibility(View.VISIBLE);
        this.etInputEdit.requestFocus();
        this.etInputEdit.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) RoomInputViewHolder.this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.toggleSoftInput(0, 2);
                }
                RoomInputViewHolder.this.callback.onInputShown();
            }
        });
    }

    @Override
    public boolean isActive() {
        // Returning false while hidden makes repeated close requests, such as focus loss followed
        // by keyboard hiding, close the bar and call onInputHidden only once.
        if (this.rootView.getVisibility() != View.VISIBLE) {
            return false;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(this.rootView.getWindowToken(), 2);
        }
        // Clears the keyboard offset from onKeyboardShown so the next opening starts from the
        // resting position.
        this.rootView.setTranslationY(0.0f);
        this.rootView.setVisibility(View.GONE);
        this.callback.onInputHidden();
        return true;
    }

    /**
     * Stores the presenter. The countdown-hint observer is registered only if isWebinar is true
     * at this moment, and it is tied to the RoomActivity lifecycle.
     */
    @Override
    public void setAudioController(ConferencePresenter conferencePresenter) {
        this.presenter = conferencePresenter;
        if (conferencePresenter.isWebinar()) {
            RoomLiveData.accessor.getChatCountdown().observe((RoomActivity) this.context, new Observer<Integer>() {
                @Override
                public void onChanged(Integer num) {
                    // The value is unboxed, so a null posted to the countdown would throw. A count
                    // of 30 puts 30 into the hint format, and 0 or below restores the default
                    // hint.
                    if (num.intValue() > 0) {
                        RoomInputViewHolder.this.etInputEdit.setHint(RoomInputViewHolder.this.rootView.getContext().getString(R.string.ys_mt_room_chat_input_format, num));
                    } else {
                        RoomInputViewHolder.this.etInputEdit.setHint(R.string.ys_mt_room_mem_manage_input_hint);
                    }
                }
            });
        }
    }

    @Override
    public void onHostChanged(Models.Room room, Models.Account account) {
        // While the bar is open in a type-5 conference, a host change re-checks the webinar chat
        // rules and closes the bar with a toast if chat is no longer allowed. Unlike onDestroy,
        // this check ignores isHostOrUnionHost and the account-list/audience rule.
        if (room != null && account != null && this.rootView.getVisibility() == View.VISIBLE && this.presenter.getEnterRoomData().getConf().type == MtConference.TYPE_WEBINAR) {
            if (this.presenter.getRoom() != null) {
                switch (this.presenter.getRoom().getWebinarChat()) {
                    case WS_Disabled:
                        ToastUtils2.showMessageRes(R.string.ys_mt_room_chat_forbidden_all);
                        isActive();
                        return;
                    case WS_Forbid_Audience:
                        if (this.presenter.isAudience()) {
                            ToastUtils2.showMessageRes(R.string.ys_mt_room_chat_forbidden_audience);
                            isActive();
                            return;
                        }
                        break;
                    case WS_Forbid_Guest:
                        if (!this.presenter.isAudience()) {
                            ToastUtils2.showMessageRes(R.string.ys_mt_room_chat_forbidden_guest);
                            isActive();
                            return;
                        }
                        break;
                    default:
                        break;
                }
            }
            // Reached also when getRoom() is null; only the user's own chat state is checked then.
            if (this.presenter.getSelfAccount().getChatState() != Models.DeviceState.DS_Active) {
                ToastUtils2.showMessageRes(R.string.ys_mt_room_chat_forbidden_self);
                isActive();
            }
        }
    }

    @Override
    public void onMemberExit(MtMemberExitEvent mtMemberExitEvent) {
        // Member lists in the dialog are updated only after it has been created by a nickname tap.
        if (this.searchDialog != null) {
            this.searchDialog.onMessageEvent(mtMemberExitEvent);
        }
    }

    @Override
    public void onMemberEnter(MtMemberEnterEvent mtMemberEnterEvent) {
        if (this.searchDialog != null) {
            this.searchDialog.onMessageEvent(mtMemberEnterEvent);
        }
    }

    @Override
    public void onNicknameChanged(MtChangeChatNicknameEvent mtChangeChatNicknameEvent) {
        // Only the label text changes; selectedAccount keeps its stored data, and renames of other
        // accounts are ignored.
        if (this.selectedAccount != null && TextUtils.equals(this.selectedAccount.getId(), mtChangeChatNicknameEvent.accountId)) {
            this.tvInputNickName.setText(mtChangeChatNicknameEvent.nickname);
        }
    }

    @Override
    public void onAccountNotify(MtAccountNotifyEvent mtAccountNotifyEvent) {
        // If the notification is about this user and isHostOrUnionHost is false, the private target is
        // dropped when cancelCallingTargets maps it to a non-host account.
        boolean isSelf = mtAccountNotifyEvent.account.getStreamId() == this.presenter.getSelfAccount().getStreamId();
        if (isSelf) {
            if (!this.presenter.isHostOrUnionHost() && this.selectedAccount != null) {
                // The target's current role is read from MeetingRoomPresenter.accountMap by id
                // instead of from the stored selectedAccount; an id missing from the map keeps the
                // target.
                Models.Account targetAccount = MeetingRoomPresenter.accountMap.get(this.selectedAccount.getId());
                if (targetAccount != null && !isHostOrUnionHost(targetAccount)) {
                    // resetSendTarget changes views, so it runs through runOnUiThread.
                    this.presenter.getVideoCallView().getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RoomInputViewHolder.this.resetSendTarget();
                        }
                    });
                    return;
                }
                return;
            }
            return;
        }
        // For another account, the target is dropped only when that account is the current private
        // target, is now neither host nor union host, and this user is not host or union host
        // either.
        if (this.selectedAccount != null && this.selectedAccount.getStreamId() == mtAccountNotifyEvent.account.getStreamId() && !isHostOrUnionHost(mtAccountNotifyEvent.account) && !this.presenter.isHostOrUnionHost()) {
            this.presenter.getVideoCallView().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RoomInputViewHolder.this.resetSendTarget();
                }
            });
        }
    }

    private void resetSendTarget() {
        this.selectedAccount = null;
        this.tvInputNickName.setText(R.string.ys_mt_room_chat_send_all);
        // INVISIBLE rather than GONE keeps the private marker's space, so the layout does not
        // shift.
        this.tvInputPrivate.setVisibility(View.INVISIBLE);
    }

    private boolean isHostOrUnionHost(Models.Account account) {
        // True only for CR_Host and CR_UnionHost; every other role counts as non-host.
        return account.getRole() == Models.ConferenceRole.CR_Host || account.getRole() == Models.ConferenceRole.CR_UnionHost;
    }

    interface InputCallback {
        void onInputHidden();

        void onInputShown();
    }
}
