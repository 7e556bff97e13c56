/*
 * Search entry row with no state of its own. Each bind installs the click listener carried in the
 * item on the card, replacing any listener an earlier item set.
 */
package com.ys7.ezm.ui.adapter.room;

import android.content.Context;
import android.view.View;

import androidx.cardview.widget.CardView;

import butterknife.BindView;

import com.pellalio.vcs.ClickListenerDto;
import com.ys7.ezm.R;
import com.ys7.ezm.ui.base.YsRvBaseHolder;

public class MtMemSearchHolder extends YsRvBaseHolder<ClickListenerDto> {
    @BindView(R.id.cvSearch)
    CardView cvSearch;

    public MtMemSearchHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    public void setData(ClickListenerDto data) {
        cvSearch.setOnClickListener(data.getData());
    }
}
