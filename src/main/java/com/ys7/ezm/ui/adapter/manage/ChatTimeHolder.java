/*
 * Shows a time separator in the chat list as hours and minutes.
 */
package com.ys7.ezm.ui.adapter.manage;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.pellalio.vcs.DateTimeUtils;
import com.pellalio.vcs.LongIdDto;
import com.ys7.ezm.R2;
import com.ys7.ezm.ui.base.YsRvBaseHolder;

public class ChatTimeHolder extends YsRvBaseHolder<LongIdDto> {
    @BindView(R2.id.tvTime)
    TextView tvTime;

    public ChatTimeHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    public void setData(LongIdDto itemData) {
        // The value is passed to formatTime unscaled, so it is read as milliseconds, unlike the
        // second-based times in the home holders.
        tvTime.setText(DateTimeUtils.formatTime(itemData.getData().longValue(), "HH:mm"));
    }
}
