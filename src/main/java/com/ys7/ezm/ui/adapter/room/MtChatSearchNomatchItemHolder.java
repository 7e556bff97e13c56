/*
 * Row shown for a search that matched no accounts. It has no views to fill, so setData ignores its
 * item.
 */
package com.ys7.ezm.ui.adapter.room;

import android.content.Context;
import android.view.View;

import com.pellalio.vcs.VoidEventDto;
import com.ys7.ezm.ui.base.YsRvBaseHolder;

public class MtChatSearchNomatchItemHolder extends YsRvBaseHolder<VoidEventDto> {
    public MtChatSearchNomatchItemHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    public void setData(VoidEventDto data) {
    }
}
