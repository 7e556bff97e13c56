/*
 * Binds a date header row in the conference history list: it turns the log's begin_at seconds into
 * milliseconds, shows a month and day label, and fills the weekday slot with "today", "yesterday"
 * or the weekday name.
 */
package com.ys7.ezm.ui.adapter.my;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pellalio.vcs.ConferenceLogDto;
import com.pellalio.vcs.DateTimeUtils;
import com.ys7.ezm.R;
import com.ys7.ezm.http.response.bean.MtConferenceLog;
import com.ys7.ezm.ui.base.YsRvBaseHolder;

public class HistoryDateHolder extends YsRvBaseHolder<ConferenceLogDto> {
    private TextView tvDate;
    private TextView tvWeek;

    public HistoryDateHolder(View itemView, Context context) {
        super(itemView, context);
        tvWeek = itemView.findViewById(R.id.tvWeek);
        tvDate = itemView.findViewById(R.id.tvDate);
    }

    @Override
    public void setData(ConferenceLogDto historyDateTitleDTO) {
        // begin_at is in seconds, so it is scaled by 1000 before formatting. The pattern pads
        // neither month nor day, so the fifth of March shows as "3月5日".
        String dateStr = DateTimeUtils.formatTime(historyDateTitleDTO.getData().begin_at * 1000L,"M月d日");
        tvDate.setText(dateStr);
        long beginAtMills = historyDateTitleDTO.getData().begin_at * 1000L;
        // Today is tested before yesterday, and the weekday name is used only when neither
        // matches, so a date in the last two days shows a relative word instead of its weekday.
        if(DateTimeUtils.isToday(beginAtMills)){
            tvWeek.setText(tvWeek.getContext().getString(R.string.ys_mt_home_item_today));
        }else if(DateTimeUtils.isYesterday(beginAtMills)){
            tvWeek.setText(tvWeek.getContext().getString(R.string.ys_mt_home_item_yesterday));
        }else{
            String weekStr = DateTimeUtils.weekdayName(beginAtMills);
            tvWeek.setText(weekStr);
        }
    }

}
