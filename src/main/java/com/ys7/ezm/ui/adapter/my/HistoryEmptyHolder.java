/*
 * Holds the history list's placeholder row for an empty result; its view is static, so binding
 * sets nothing.
 */
package com.ys7.ezm.ui.adapter.my;

import android.content.Context;
import android.view.View;

import com.pellalio.vcs.EmptyResultDto;
import com.ys7.ezm.ui.base.YsRvBaseHolder;

public class HistoryEmptyHolder extends YsRvBaseHolder<EmptyResultDto> {
    public HistoryEmptyHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    public void setData(EmptyResultDto historyEmptyDTO) {

    }
}
