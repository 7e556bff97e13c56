/*
 * A full-height bottom dialog for choosing a chat recipient from the room's members. Rows come
 * from MeetingRoomPresenter.accountList, minus the local account, optionally restricted to host or
 * co-host roles and filtered by a nickname substring as the user types. An empty query adds a
 * "send to all" row on top, and a query with no match shows one placeholder row. EventBus handlers
 * patch the same row list as members enter, leave or change role. A tap on a row reaches the
 * caller through the AccountSelectListener passed to each row.
 */
package com.ys7.ezm.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pellalio.vcs.AccountSearchDto;
import com.pellalio.vcs.Models;
import com.pellalio.vcs.UiUtils;
import com.pellalio.vcs.VoidEventDto;
import com.ys7.ezm.R;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.entity.AccountBrief;
import com.ys7.ezm.event.MtAccountNotifyEvent;
import com.ys7.ezm.event.MtMemberEnterEvent;
import com.ys7.ezm.event.MtMemberExitEvent;
import com.ys7.ezm.ui.adapter.room.MtChatSearchItemHolder;
import com.ys7.ezm.ui.adapter.room.MtChatSearchNomatchItemHolder;
import com.ys7.ezm.ui.base.YsBaseAdapter;
import com.ys7.ezm.ui.base.YsBaseDto;
import com.ys7.ezm.ui.base.YsDtoStyle;
import com.ys7.ezm.ui.presenter.MeetingRoomPresenter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatSearchDialog extends BaseBottomSheetDialog {

    /**
     * Each AccountSearchDto row, including the "send to all" row, is given this callback.
     */
    public interface AccountSelectListener {
        void onAccountSelected(Models.Account account);
    }

    /**
     * Rows shown by the adapter. filterMembers rebuilds it and calls update, while the event
     * handlers edit it in place with item-level notifications.
     */
    private List<YsBaseDto> dtoList = new ArrayList<>();
    private YsBaseAdapter adapter;
    /**
     * When true, only host and co-host accounts are listed; the local user's role resets it in the
     * account-notify handler.
     */
    private boolean hostOnly = false;

    @BindView(R.id.etSearch)
    EditText etSearch;
    @BindView(R.id.ivClear)
    MtTextView ivClear;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Last query passed to filterMembers; null until the first filter, which the member-enter
     * handler treats as "no filter".
     */
    private String keyword;
    private AccountSelectListener listener;
    private AccountSearchDto sendAllItem;

    public ChatSearchDialog(Context context, boolean hostOnly, AccountSelectListener listener) {
        super(context, R.style.ezmBottomDialog);
        this.hostOnly = hostOnly;
        this.listener = listener;
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(attributes);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ys_mt_dialog_chat_search);
        ButterKnife.bind(this);
        // Two row types: member rows and a single placeholder row for "no match".
        adapter = new YsBaseAdapter(getContext(), new ArrayList<YsDtoStyle>() {
            {
                add(new YsDtoStyle(AccountSearchDto.class, R.layout.ys_mt_item_chat_search, MtChatSearchItemHolder.class));
                add(new YsDtoStyle(VoidEventDto.class, R.layout.ys_mt_item_chat_search_nomatch, MtChatSearchNomatchItemHolder.class));
            }
        });
        recyclerView.setAdapter(adapter);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including the empty text set by the clear and cancel buttons, reruns
                // the full filter.
                ChatSearchDialog.this.ivClear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                filterMembers(s.toString());
            }
        });

        // The "send to all" row wraps an account built with only a nickname, so it has no real id
        // or stream id.
        sendAllItem = new AccountSearchDto(Models.Account.newBuilder().setNickname(getContext().getString(R.string.ys_mt_room_chat_send_all)).build(), listener);
    }

    @Override
    public void show() {
        super.show();
        // Posting defers the first filter until after show has run onCreate, so the adapter and
        // the "send to all" row exist when it runs.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                filterMembers(etSearch.getText().toString());
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ys_mt_dialog_chat_search;
    }

    public void setHostOnly(boolean hostOnly) {
        this.hostOnly = hostOnly;
    }

    /**
     * 根据关键词过滤成员列表
     */
    private void filterMembers(String keyword) {
        // Example: with members "Li Lei" and "Wang", the query "Li" lists one row, "zz" lists only
        // the placeholder, and "" lists "send to all" plus both members. Matching is a
        // case-sensitive substring test on the AccountBrief nickname.
        this.keyword = keyword;
        dtoList.clear();
        if (TextUtils.isEmpty(keyword)) {
            dtoList.add(sendAllItem);
        }
        // Locks the presenter's shared list while iterating, so changes made by others must use
        // the same lock.
        synchronized (MeetingRoomPresenter.accountList) {
            for (Models.Account account : MeetingRoomPresenter.accountList) {
                // The local account is compared by id and never listed as a recipient.
                if (TextUtils.equals(EzmHelper.getInstance().getAccountData().account.id, account.getId())) {
                    continue;
                }
                if (hostOnly && !isHostRole(account)) {
                    continue;
                }
                if (!TextUtils.isEmpty(keyword)) {
                    String nickname = AccountBrief.Companion.getNickname(account.getStreamId());
                    if (nickname != null && nickname.contains(keyword)) {
                        dtoList.add(new AccountSearchDto(account, listener));
                    }
                } else {
                    dtoList.add(new AccountSearchDto(account, listener));
                }
            }
        }
        // The placeholder appears only for a non-empty query with nothing found; an empty query
        // always has at least the "send to all" row.
        if (!TextUtils.isEmpty(keyword) && dtoList.size() == 0) {
            dtoList.add(new VoidEventDto(null));
        }
        adapter.update(dtoList);
    }

    @Override
    protected void initViews() {
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(attributes);
    }

    @Override
    protected boolean isFullHeight() {
        return true;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onDismissed() {

    }

    /**
     * Clear only empties the field, cancel also hides the keyboard, and the outside area closes
     * the dialog.
     */
    @OnClick({R.id.tvCancel, R.id.rlOutSide, R.id.ivClear})
    public void onClick(View v) {
        if (v.getId() == R.id.ivClear) {
            etSearch.setText("");
        } else if (v.getId() == R.id.tvCancel) {
            etSearch.setText("");
            UiUtils.hideSoftInput(v);
        } else {
            dismiss();
        }
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtMemberExitEvent event) {
        int index = -1;
        for (int i = 0; i < dtoList.size(); i++) {
            try {
                if (((Models.Account) (dtoList.get(i).getData())).getStreamId() == event.streamId) {
                    index = i;
                    break;
                }
            } catch (Exception e) {
                break;
            }
        }
        if (index > -1) {
            dtoList.remove(index);
            adapter.notifyItemRemoved(index);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtMemberEnterEvent event) {
        if (keyword != null && (event.account.getNickname() == null || !event.account.getNickname().contains(keyword))) {
            return;
        }
        if ((!hostOnly || isHostRole(event.account)) && dtoList.size() == 1 && dtoList.get(0) instanceof VoidEventDto) {
            dtoList.remove(0);
            adapter.notifyItemRemoved(0);
        }
        if (hostOnly && isHostRole(event.account)) {
            dtoList.add(new AccountSearchDto(event.account, listener));
            adapter.notifyItemInserted(dtoList.size() - 1);
        } else if (!hostOnly) {
            dtoList.add(new AccountSearchDto(event.account, listener));
            adapter.notifyItemInserted(dtoList.size() - 1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtAccountNotifyEvent event) {
        if (!TextUtils.equals(EzmHelper.getInstance().getAccountData().account.id, event.account.getId())) {
            int index = -1;
            for (int i = 0; i < dtoList.size(); i++) {
                YsBaseDto dto = dtoList.get(i);
                if (dto instanceof AccountSearchDto && ((AccountSearchDto) dto).getData().getStreamId() == event.account.getStreamId()) {
                    index = i;
                    break;
                }
            }
            if (isHostRole(event.account)) {
                String nickname = AccountBrief.Companion.getNickname(event.account.getStreamId());
                if (index == -1 && (TextUtils.isEmpty(keyword) || (nickname != null && nickname.contains(keyword)))) {
                    if (dtoList.size() == 1 && dtoList.get(0) instanceof VoidEventDto) {
                        dtoList.remove(0);
                        adapter.notifyItemRemoved(0);
                    }
                    dtoList.add(new AccountSearchDto(event.account, listener));
                    adapter.notifyItemInserted(dtoList.size() - 1);
                }
            } else {
                if(index != -1 && hostOnly) {
                    dtoList.remove(index);
                    adapter.notifyItemRemoved(index);
                }
            }
        } else {
            setHostOnly(!isHostRole(event.account));
            filterMembers(keyword);
        }
    }

    /**
     * 是否为主持人或联合主持人
     */
    private boolean isHostRole(Models.Account account) {
        return account.getRole() == Models.ConferenceRole.CR_Host || account.getRole() == Models.ConferenceRole.CR_UnionHost;
    }
}
