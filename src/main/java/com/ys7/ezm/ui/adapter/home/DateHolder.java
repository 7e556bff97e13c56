/*
 * Fills a date header row of the home list from a conference's start time. It shows the day of
 * month and the month, each padded to two digits, plus either a localized "today" label or the
 * weekday name.
 */
package com.ys7.ezm.ui.adapter.home;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.pellalio.vcs.ConferenceBaseDto;
import com.pellalio.vcs.DateTimeUtils;
import com.ys7.ezm.R;
import com.ys7.ezm.R2;
import com.ys7.ezm.ui.base.YsRvBaseHolder;

import java.util.Calendar;

public class DateHolder extends YsRvBaseHolder<ConferenceBaseDto> {
    @BindView(R2.id.tvWeek)
    TextView tvWeek;
    @BindView(R2.id.tvDay)
    TextView tvDay;
    @BindView(R2.id.tvMonth)
    TextView tvMonth;

    public DateHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    public void setData(ConferenceBaseDto itemData) {
        Calendar calendar = Calendar.getInstance();
        // begin_time is in seconds. The long literal keeps the multiplication in long arithmetic,
        // and the Calendar reads that instant in the device's default time zone.
        calendar.setTimeInMillis(itemData.getData().begin_time * 1000L);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String dayString = day < 10 ? ("0" + day) : String.valueOf(day);
        tvDay.setText(dayString);

        // Calendar months count from zero, so March gives 2 + 1 = 3, which is padded to "03".
        int month = calendar.get(Calendar.MONTH) + 1;
        String monthStr = (month < 10 ? "0" : "") + month;

        tvMonth.setText(String.format(context.getResources().getString(R.string.ys_mt_home_item_month_format), monthStr));

        if (DateTimeUtils.isToday(calendar.getTimeInMillis())) {
            tvWeek.setText(context.getResources().getString(R.string.ys_mt_home_item_today));
        } else {
            tvWeek.setText(DateTimeUtils.weekdayName(calendar.getTimeInMillis()));
        }
    }
}
