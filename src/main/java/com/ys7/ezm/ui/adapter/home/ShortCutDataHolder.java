/*
 * Shows a date header for a group of conferences. The start date is prefixed with a today or
 * tomorrow label, or otherwise with the weekday name.
 */
package com.ys7.ezm.ui.adapter.home;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.pellalio.vcs.ConferenceDefaultDto;
import com.pellalio.vcs.DateTimeUtils;
import com.ys7.ezm.R;
import com.ys7.ezm.R2;
import com.ys7.ezm.ui.base.YsRvBaseHolder;

public class ShortCutDataHolder extends YsRvBaseHolder<ConferenceDefaultDto> {
    @BindView(R2.id.tvDate)
    TextView tvDate;

    public ShortCutDataHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    public void setData(ConferenceDefaultDto itemData) {
        // begin_time is in seconds and is scaled to milliseconds once, so the formatting and both
        // day checks use the same instant.
        long beginTime = itemData.getData().begin_time * 1000L;
        String date = DateTimeUtils.formatTime(beginTime, "M月dd日");
        String dataStr;
        // Today is tested before tomorrow; only a start on neither day falls back to the weekday
        // name.
        if (DateTimeUtils.isToday(beginTime)) {
            dataStr = context.getString(R.string.ys_mt_date_today) + " " + date;
        } else if (DateTimeUtils.isTomorrow(beginTime)) {
            dataStr = context.getString(R.string.ys_mt_date_tomorrow) + " " + date;
        } else {
            dataStr = DateTimeUtils.weekdayName(beginTime) + " " + date;
        }
        tvDate.setText(dataStr);
    }
}
