/*
 * Shows the item's text as is in a single text view, with no formatting. Each bind overwrites the
 * text the row showed before.
 */
package com.ys7.ezm.ui.adapter.room;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.pellalio.vcs.TalkingDto;
import com.ys7.ezm.R;
import com.ys7.ezm.ui.base.YsRvBaseHolder;

public class MtTalkingHolder extends YsRvBaseHolder<TalkingDto> {
    @BindView(R.id.tvTalkingFormat)
    TextView tvTalkingFormat;
    public MtTalkingHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    public void setData(TalkingDto data) {
        tvTalkingFormat.setText(data.getData());
    }
}
