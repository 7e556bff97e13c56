/*
 * Binds one conference row of the history list. setData keeps the item, formats the start and end
 * times, sets id, title and host, and shows or hides the record, AI, tag and divider views from
 * the log's flags. A tap on the root opens the detail screen with the stored log. A long press
 * builds a context menu whose item id is the adapter position, so the handler of the menu choice
 * can tell which row to delete.
 */
package com.ys7.ezm.ui.adapter.my;

import android.app.Activity;
import android.content.Context;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.pellalio.vcs.ConferenceLogDto2;
import com.pellalio.vcs.DateTimeUtils;
import com.ys7.ezm.R;
import com.ys7.ezm.http.response.bean.MtAccount;
import com.ys7.ezm.http.response.bean.MtConference;
import com.ys7.ezm.http.response.bean.MtConferenceLog;
import com.ys7.ezm.ui.HistoryConferenceDetailActivity;
import com.ys7.ezm.ui.base.YsRvBaseHolder;

public class HistoryItemHolder extends YsRvBaseHolder<ConferenceLogDto2> {
    @BindView(R.id.clRoot)
    ConstraintLayout clRoot;
    @BindView(R.id.ivTime)
    ImageView ivTime;
    @BindView(R.id.tvId)
    TextView tvId;
    @BindView(R.id.tvTag)
    View tvTag;
    @BindView(R.id.tvTime)
    TextView tvTime;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvCreator)
    TextView tvCreator;
    @BindView(R.id.imgArrow)
    ImageView imgArrow;
    @BindView(R.id.ivIconAi)
    ImageView ivIconAi;
    @BindView(R.id.ivIconRecord)
    ImageView ivIconRecord;
    @BindView(R.id.viewDivider2)
    View viewDivider2;

    /**
     * Set by setData and read by onClick, so it always holds the last item bound to this row.
     */
    private ConferenceLogDto2 historyItemDTO;

    public HistoryItemHolder(View itemView, Context context) {
        super(itemView, context);
        clRoot.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,
                                            ContextMenu.ContextMenuInfo menuInfo) {
                // Read when the menu opens rather than when the row is bound, so the id matches
                // the row's current place in the adapter.
                int position = getAdapterPosition();
                menu.add(0, position, 0, R.string.ys_mt_history_delete);
            }
        });
    }

    @Override
    public void setData(ConferenceLogDto2 historyItemDTO) {
        this.historyItemDTO = historyItemDTO;
        MtConference conference = historyItemDTO.getData().conf;
        // Conference times are seconds scaled to milliseconds and shown in 24-hour form, giving a
        // label such as "09:00 - 10:30".
        String startTimeStr = DateTimeUtils.formatTime(conference.begin_time*1000L,"HH:mm");
        String endTimeStr = DateTimeUtils.formatTime(conference.end_time*1000L,"HH:mm");
        tvTime.setText(startTimeStr+" - "+endTimeStr);
        tvId.setText(conference.room.no);
        if(historyItemDTO.getData().isRecord){
            ivIconRecord.setVisibility(View.VISIBLE);
        }else{
            ivIconRecord.setVisibility(View.GONE);
        }
        // The AI icon shows when either speech or summary is present.
        if(historyItemDTO.getData().is_speech || historyItemDTO.getData().is_summary){
            ivIconAi.setVisibility(View.VISIBLE);
        }else {
            ivIconAi.setVisibility(View.GONE);
        }
        // Only type 5 shows the tag; every other type hides it.
        if(conference.type == 5){
            tvTag.setVisibility(View.VISIBLE);
        }else{
            tvTag.setVisibility(View.GONE);
        }
        tvTitle.setText(conference.title);
        // The cast requires tvTitle's parent to be a LinearLayout; weight 1 with width 0 lets the
        // title take the width left over in that row.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvTitle.getLayoutParams();
        params.weight = 1;
        params.width = 0;
        tvTitle.setLayoutParams(params);
        MtAccount account = conference.account;
        if(account != null){
            String nickName = account.getNickname();
            tvCreator.setText(context.getString(R.string.ys_mt_detail_host)+"："+nickName);
        }else{
            // Cleared when there is no account, so a recycled row does not keep the previous
            // host's name.
            tvCreator.setText("");
        }
        // Arrow and enabled state are reset on every bind, so a recycled row always shows as
        // clickable.
        imgArrow.setVisibility(View.VISIBLE);
        clRoot.setEnabled(true);
        // A selected item hides its lower divider; any other item shows it.
        if (historyItemDTO.selected) {
            viewDivider2.setVisibility(View.GONE);
        } else {
            viewDivider2.setVisibility(View.VISIBLE);
        }

    }

    @OnClick(R.id.clRoot)
    public void onClick() {
        //会议概要
        MtConferenceLog conferenceLog = historyItemDTO.getData();
        // The cast requires the holder's context to be an Activity.
        HistoryConferenceDetailActivity.start((Activity) context, conferenceLog);
    }
}
