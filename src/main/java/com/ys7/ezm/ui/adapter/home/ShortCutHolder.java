/*
 * Renders one conference row on the home list and routes a tap by the conference's state. setData
 * stores the item and fills the title, the start-end time range, the room number and a state
 * badge. onClick, fired from the root view, reads the stored item, logs its title, and then opens
 * the room, opens the details page or does nothing. setData must run before any click.
 */
package com.ys7.ezm.ui.adapter.home;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.pellalio.vcs.ConferencePositionDto;
import com.pellalio.vcs.DateTimeUtils;
import com.pellalio.vcs.ToastHelper;
import com.pellalio.vcs.VcsEventLogger;
import com.ys7.ezm.R;
import com.ys7.ezm.R2;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.entity.RoomParam;
import com.ys7.ezm.ui.ConferenceDetailActivity;
import com.ys7.ezm.ui.base.YsRvBaseHolder;

public class ShortCutHolder extends YsRvBaseHolder<ConferencePositionDto> {
    @BindView(R2.id.tvTitle)
    TextView tvTitle;
    @BindView(R2.id.tvTime)
    TextView tvTime;
    @BindView(R2.id.tvState)
    TextView tvState;
    @BindView(R2.id.tvId)
    TextView tvId;

    /**
     * Holds the item from the latest setData call, which onClick reads again.
     */
    private ConferencePositionDto shortCutDTO;

    public ShortCutHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    public void setData(ConferencePositionDto itemData) {
        this.shortCutDTO = itemData;

        // The item's position value serves as the title's maximum width in pixels.
        tvTitle.setMaxWidth(itemData.getPosition());
        tvTitle.setText(itemData.getData().title);

        long beginTime = itemData.getData().begin_time * 1000L;
        tvTime.setText(String.format(context.getResources().getString(R.string.ys_mt_home_item_time_format), DateTimeUtils.formatTime(beginTime, "HH:mm"), DateTimeUtils.formatTime(itemData.getData().end_time * 1000L, "HH:mm")));
        // An empty room number clears tvId's text.
        if (!TextUtils.isEmpty(itemData.getData().room.no)) {
            tvId.setText(itemData.getData().room.no);
        } else {
            tvId.setText("");
        }
        // Only state 1 shows the badge. INVISIBLE keeps the badge's space, so the row layout does
        // not shift.
        if (itemData.getData().state == 1) {
            tvState.setVisibility(View.VISIBLE);
        } else {
            tvState.setVisibility(View.INVISIBLE);
        }
    }

    @OnClick(R2.id.clRoot)
    public void onClick() {
        VcsEventLogger.logSelectMeeting(shortCutDTO.getData().title);
        // 1: in progress, 2 and 3: finished or removed
        switch (shortCutDTO.getData().state) {
            case 1:
                RoomParam roomParam = new RoomParam();
                roomParam.setRoomNo(shortCutDTO.getData().room.no);
                // Joins the room by its number, using the token held by EzmHelper.
                EzmSDK.with(EzmHelper.getInstance().getToken()).openRoomPage(roomParam, null);
                break;
            case 2:
            case 3:
                // When shouldToast(true) returns true, the details page is not opened. States
                // other than 1, 2 and 3 match no case and do nothing.
                if (ToastHelper.Companion.shouldToast(true)) {
                    break;
                }
                // The cast requires the holder to be built with an Activity context.
                ConferenceDetailActivity.start(((Activity) context), shortCutDTO.getData());
                break;
        }
    }
}
