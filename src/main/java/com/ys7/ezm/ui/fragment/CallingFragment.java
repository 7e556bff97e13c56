/*
 * Shows the accounts still being called into a meeting room and keeps that list in step with
 * invite broadcasts and member arrivals. Rows are ConferenceWaitingDto items kept in items and
 * drawn by a YsBaseAdapter. The static waitingAccounts map, keyed by account id, holds the pending
 * invites: initData reads it on start, and the event handlers delete entries once an account turns
 * out to be in the meeting, announcing each deletion with MtUpdateCallingEvent. Every change ends
 * by recomputing search-bar visibility and publishing the row count to RoomLiveData's calling
 * count. initData must receive EXTRA_ROOM_NO and EXTRA_CONFERENCE first, because the later methods
 * read conference and roomNo.
 */
package com.ys7.ezm.ui.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pellalio.vcs.ConferenceWaitingDto;
import com.pellalio.vcs.MeetingCopyUtil;
import com.pellalio.vcs.Logger;
import com.pellalio.vcs.Models;
import com.pellalio.vcs.Register;
import com.pellalio.vcs.RoomLiveData;
import com.ys7.ezm.R;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.event.MtMemberEnterEvent;
import com.ys7.ezm.event.MtOnWaitingBroadcast;
import com.ys7.ezm.event.MtShowSearchDialogEvent;
import com.ys7.ezm.event.MtShowShareDialogEvent;
import com.ys7.ezm.event.MtUpdateCallingEvent;
import com.ys7.ezm.http.response.bean.MtConference;
import com.ys7.ezm.ui.adapter.room.MtCallingHolder;
import com.ys7.ezm.ui.base.YsBaseAdapter;
import com.ys7.ezm.ui.base.YsBaseDto;
import com.ys7.ezm.ui.base.YsBaseFragment;
import com.ys7.ezm.ui.base.YsDtoStyle;
import com.ys7.ezm.ui.presenter.MeetingRoomPresenter;
import com.ys7.ezm.ui.presenter.RoomPresenterUtil;
import com.ys7.ezm.ui.widget.MemberSearchDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 拨号中页面
 */
public class CallingFragment extends YsBaseFragment {

    @BindView(R.id.llSearch)
    View llSearch;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.tvInvite)
    TextView tvInvite;
    private YsBaseAdapter adapter;
    private List<YsBaseDto> items = new ArrayList<>();
    private MtConference conference;
    /**
     * Static, so it is shared by every instance and outlives this fragment. Keys are the ids
     * returned by getId, and entries are removed here when the account is found in the meeting.
     */
    public static Map<String, Register.WaitingAccount> waitingAccounts = new HashMap<>();
    /**
     * Room number from the arguments; invite broadcasts for any other room are ignored.
     */
    private String roomNo;

    @Override
    protected boolean registerEventBus() {
        return true;
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.ys_mt_room_tab_calling;
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this, getView());
        // ConferenceWaitingDto is the only row type; it is drawn with the calling item layout by
        // MtCallingHolder.
        adapter = new YsBaseAdapter(getActivity(), new ArrayList<YsDtoStyle>() {{
            add(new YsDtoStyle(ConferenceWaitingDto.class, R.layout.ys_mt_item_room_manage_calling, MtCallingHolder.class));
        }});
        recyclerView.setAdapter(adapter);
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    protected void initData() {
        roomNo = getArguments().getString("EXTRA_ROOM_NO");
        conference = getArguments().getParcelable("EXTRA_CONFERENCE");
        // The search entry opens the calling-scope search dialog only for conference type 5; for
        // other types no listener is set here.
        if (conference.type == 5) {
            llSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new MtShowSearchDialogEvent(MemberSearchDialog.SearchScope.CALLING));
                }
            });
        }
        // The map values are copied into a list first, so refreshWaitingList can remove map
        // entries while walking the list without a ConcurrentModificationException. When the map
        // is empty, nothing is shown.
        Set<Map.Entry<String, Register.WaitingAccount>> set = waitingAccounts.entrySet();
        if (set.size() > 0) {
            List<Register.WaitingAccount> list = new ArrayList<>();
            for (Map.Entry<String, Register.WaitingAccount> item : set) {
                list.add(item.getValue());
            }
            refreshWaitingList(list);
        }
    }

    /**
     * Rebuilds items from scratch, skipping invites whose id belongs to a member listed by
     * MemberListFragment and deleting those invites from the static map. The parameter shadows the
     * static field, which is why the field is qualified below. Example: with invites A and B and B
     * already in the meeting, one row for A remains, B leaves the map and the calling count
     * becomes 1.
     */
    private void refreshWaitingList(List<Register.WaitingAccount> waitingAccounts) {
        items.clear();
        if (conference.type == 5) {
            llSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new MtShowSearchDialogEvent(MemberSearchDialog.SearchScope.CALLING));
                }
            });
        }
        // Ids of accounts already in the meeting; each invite is checked against this list with a
        // linear contains.
        List<String> onMeetingId = new ArrayList<>();
        List<Models.Account> accountList = MemberListFragment.Companion.getAccounts();
        for (Models.Account member : accountList) {
            onMeetingId.add(member.getId());
        }
        for (Register.WaitingAccount account : waitingAccounts) {
            if (!onMeetingId.contains(account.getId())) {
                items.add(new ConferenceWaitingDto(account, conference));
            } else {
                CallingFragment.waitingAccounts.remove(account.getId());
            }
        }
        // Posted after every rebuild, even when nothing was removed, so listeners re-read the map.
        EventBus.getDefault().post(new MtUpdateCallingEvent());
        adapter.update(items);
        updateSearchVisibility();
        RoomLiveData.accessor.getCallingCount().setValue(items.size());
    }

    /**
     * The search bar appears only for type-5 conferences with at least one pending row; for other
     * types its visibility is left untouched.
     */
    private void updateSearchVisibility() {
        if (conference.type == 5) {
            if (items.size() > 0) {
                llSearch.setVisibility(View.VISIBLE);
            } else {
                llSearch.setVisibility(View.GONE);
            }
        }
    }

    @OnClick(R.id.tvInvite)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tvInvite:
                // Outside the app's own package the share request goes to the SDK listener with
                // the activity and conference; inside it, a share dialog is requested through
                // EventBus.
                if (!MeetingCopyUtil.isMtAppPackage()) {
                    EzmSDK.getEzmListener().requestShare(getActivity(), conference);
                } else {
                    EventBus.getDefault().post(new MtShowShareDialogEvent());
                }
                break;
            default:
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtOnWaitingBroadcast event) {
        // Broadcasts meant for other rooms are skipped before anything is touched.
        if (!TextUtils.equals(roomNo, event.waitingAccount.getRoomNo())) {
            return;
        }
        String nickname = RoomPresenterUtil.getWaitingDisplayNickname(event.waitingAccount);
        Logger.d("CallingFragment===nickname:" + nickname + " status:" + event.waitingAccount.getStatus() + " callId:" + event.waitingAccount.getCallId());
        boolean updated = false;
        // notify update.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof ConferenceWaitingDto) {
                String id = ((Register.WaitingAccount) items.get(i).getData()).getId();
                if (TextUtils.equals(id, event.waitingAccount.getId())) {
                    // Accepted or Removed ends the call, so the row is removed; any other status
                    // replaces the row's data in place. The loop breaks right after, because a
                    // removal shifts later indices.
                    if (event.waitingAccount.getStatus() == Register.InviteStatus.Accepted ||
                            event.waitingAccount.getStatus() == Register.InviteStatus.Removed) {
                        Logger.d("CallingFragment==remove1:" + i);
                        items.remove(i);
                        adapter.notifyItemRemoved(i);
                    } else {
                        Logger.d("CallingFragment==notifyItemChanged:" + i);
                        items.get(i).setData(event.waitingAccount);
                        adapter.notifyItemChanged(i);
                    }
                    updated = true;
                    break;
                }
            }
        }
        if (!updated) {
            // With no matching row, an id already present in accountMap marks the invite as stale,
            // so it is removed from the map instead of being shown.
            Models.Account account = MeetingRoomPresenter.accountMap.get(event.waitingAccount.getId());
            if (account != null) {
                Logger.d("call account exist,remove===" + nickname);
                CallingFragment.waitingAccounts.remove(event.waitingAccount.getId());
                EventBus.getDefault().post(new MtUpdateCallingEvent());
                updated = true;
            }
            if (!updated) {
                // An Accepted or Removed status for an account with no row adds nothing and is
                // only logged.
                if (event.waitingAccount.getStatus() == Register.InviteStatus.Accepted ||
                        event.waitingAccount.getStatus() == Register.InviteStatus.Removed) {
                    Logger.d("CallingFragment==exist:" + nickname);
                } else {
                    // An empty list is handed to the adapter whole through update. Otherwise only
                    // the new last position is announced; for example, a third row is inserted at
                    // index 2.
                    if (items.size() == 0) {
                        items.add(new ConferenceWaitingDto(event.waitingAccount, conference));
                        adapter.update(items);
                    } else {
                        items.add(new ConferenceWaitingDto(event.waitingAccount, conference));
                        adapter.notifyItemInserted(items.size() - 1);
                    }
                    Logger.d("CallingFragment==add===" + nickname + " size:" + items.size());
                }
            } else {
                Logger.d("CallingFragment==exist:" + nickname);
            }
        }
        // Runs for every broadcast for this room, whichever branch was taken, so the search bar
        // and the count follow the final row count.
        updateSearchVisibility();
        RoomLiveData.accessor.getCallingCount().setValue(items.size());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtMemberEnterEvent event) {
        Logger.d("CallingFragment==MtMemberEnterEvent:" + event.account.getId());
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof ConferenceWaitingDto) {
                String id = ((Register.WaitingAccount) items.get(i).getData()).getId();
                if (TextUtils.equals(id, event.account.getId())) {
                    Logger.d("CallingFragment==remove2:" + event.account.getId());
                    items.remove(i);
                    adapter.notifyItemRemoved(i);
                    CallingFragment.waitingAccounts.remove(id);
                    EventBus.getDefault().post(new MtUpdateCallingEvent());
                    RoomLiveData.accessor.getCallingCount().setValue(items.size());
                    break;
                }
            }
        }
        updateSearchVisibility();
    }
}
