/*
 * Binds the empty-state row of the home list and shows or hides a recommendation link depending on
 * the action from SetsController. A click on the link opens a web page.
 */
package com.ys7.ezm.ui.adapter.home;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pellalio.vcs.AppSettings;
import com.pellalio.vcs.MmkvStore;
import com.pellalio.vcs.VoidDataDto;
import com.ys7.ezm.R;
import com.ys7.ezm.strategy.SetsController;
import com.ys7.ezm.ui.HybridActivity;
import com.ys7.ezm.ui.base.YsRvBaseHolder;

public class EmptyHolder extends YsRvBaseHolder<VoidDataDto> {
    public EmptyHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    public void setData(VoidDataDto itemData) {
        TextView tvRecommend = itemView.findViewById(R.id.tv_recommend);
        if (SetsController.INSTANCE.getAction().isHiXun()) {
            tvRecommend.setVisibility(View.GONE);
        } else {
            tvRecommend.setVisibility(View.VISIBLE);
        }
        // The listener is set even when the link is hidden. A click records a "meeting" event,
        // stores the same value under "joinPageUM", then opens HybridActivity on the recommend
        // URL.
        tvRecommend.setOnClickListener(v -> {
            SetsController.INSTANCE.getAction().onEventObject(context, "meeting");
            MmkvStore.putString("joinPageUM", "meeting");
            HybridActivity.start(context, AppSettings.buildRecommendUrl());
        });
    }
}
