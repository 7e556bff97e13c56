/*
 * Shows the raised-hand accounts kept in MeetingRoomPresenter's static handUpAccounts map, with a
 * count in the header and a refuse-all bar. refreshList copies the map into adapter rows, or into
 * a single empty-state row when the map is empty. Refuse-all clears the screen locally and
 * announces it with MtHandupRefuseEvent. Both paths share lastRefreshTime, which lets refuse-all
 * suppress one refresh.
 */
package com.ys7.ezm.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pellalio.vcs.HandupAccountItem;
import com.pellalio.vcs.HandupEmptyItem;
import com.pellalio.vcs.Models;
import com.ys7.ezm.R;
import com.ys7.ezm.R2;
import com.ys7.ezm.event.MtHandupEvent;
import com.ys7.ezm.event.MtHandupRefuseEvent;
import com.ys7.ezm.ui.adapter.room.MtHandupEmptyHolder;
import com.ys7.ezm.ui.adapter.room.MtHandupHolder;
import com.ys7.ezm.ui.base.YsBaseActivity;
import com.ys7.ezm.ui.base.YsBaseAdapter;
import com.ys7.ezm.ui.base.YsBaseDto;
import com.ys7.ezm.ui.base.YsDtoStyle;
import com.ys7.ezm.ui.presenter.MeetingRoomPresenter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists the accounts in MeetingRoomPresenter.handUpAccounts and rebuilds the list on each
 * MtHandupEvent.
 */
public class AudioRequestActivity extends YsBaseActivity {

    @BindView(R2.id.tvNavTittleSub)
    TextView tvNavTittleSub;
    @BindView(R2.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R2.id.flBottom)
    FrameLayout flBottom;

    private YsBaseAdapter adapter;
    /**
     * The same list is reused for every refresh; it is cleared and refilled before each
     * adapter.update.
     */
    private List<YsBaseDto> dtos = new ArrayList<>();
    /**
     * 0 means no refresh is suppressed; refuse-all sets it to the current time.
     */
    private long lastRefreshTime = 0;

    public static void start(Context context) {
        Intent intent = new Intent(context, AudioRequestActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.ezm_activity_handup_list;
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
    }

    @Override
    protected void initData() {
        // Each row class maps to its own layout and holder: HandupAccountItem for an account, and
        // HandupEmptyItem for the placeholder shown when nobody has a hand raised.
        adapter = new YsBaseAdapter(this, new ArrayList<YsDtoStyle>() {
            {
                add(new YsDtoStyle(HandupAccountItem.class, R.layout.ys_mt_item_handup, MtHandupHolder.class));
                add(new YsDtoStyle(HandupEmptyItem.class, R.layout.ys_mt_item_handup_empty, MtHandupEmptyHolder.class));
            }
        });
        recyclerView.setAdapter(adapter);
        refreshList();
    }

    @OnClick({R2.id.flNavBack, R2.id.tvRefuseAll})
    public void onClick(View view) {
        if (view.getId() == R.id.flNavBack) {
            onBackPressed();
        } else if (view.getId() == R.id.tvRefuseAll) {
            dtos.clear();
            // The list shows as empty at once, without waiting for the presenter's map to change.
            dtos.add(new HandupEmptyItem(null));
            flBottom.setVisibility(View.GONE);
            adapter.update(dtos);
            tvNavTittleSub.setText(String.format(getString(R.string.ys_mt_room_handup_number_format), "0"));
            lastRefreshTime = System.currentTimeMillis();
            EventBus.getDefault().post(new MtHandupRefuseEvent());
        }
    }

    private void refreshList() {
        // Skips one refresh within 1.5 s of refuse-all: refuse-all at t=10000 and an event at
        // t=10800 gives 800 < 1500, so the list stays empty. lastRefreshTime then becomes 0, and
        // the next event always refreshes.
        if (System.currentTimeMillis() - lastRefreshTime < 1500) {
            lastRefreshTime = 0;
            return;
        }
        dtos.clear();
        Map<Integer, Models.Account> receiveMap = MeetingRoomPresenter.handUpAccounts;
        int size = receiveMap.size();
        tvNavTittleSub.setText(String.format(getString(R.string.ys_mt_room_handup_number_format), size + ""));
        // Holding the map's monitor while iterating only keeps out other code that also
        // synchronizes on this map.
        synchronized (receiveMap) {
            Iterator<Map.Entry<Integer, Models.Account>> iterator = receiveMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, Models.Account> next = iterator.next();
                dtos.add(new HandupAccountItem(next.getValue()));
            }
        }
        // An empty map still yields one row, the placeholder, and the refuse-all bar is hidden
        // because there is nothing to refuse.
        if (dtos.size() == 0) {
            flBottom.setVisibility(View.GONE);
            dtos.add(new HandupEmptyItem(null));
        } else {
            flBottom.setVisibility(View.VISIBLE);
        }
        adapter.update(dtos);
    }

    /**
     * MAIN delivery keeps the view updates in refreshList on the UI thread, whichever thread
     * posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtHandupEvent event) {
        refreshList();
    }

    @Override
    protected boolean registerEventBus() {
        return true;
    }
}
