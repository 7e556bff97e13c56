/*
 * Placeholder row for an empty raise-hand list. Its layout is static, so binding does nothing with
 * the item.
 */
package com.ys7.ezm.ui.adapter.room;

import android.content.Context;
import android.view.View;

import com.pellalio.vcs.HandupEmptyItem;
import com.ys7.ezm.ui.base.YsRvBaseHolder;

public class MtHandupEmptyHolder extends YsRvBaseHolder<HandupEmptyItem> {
    public MtHandupEmptyHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    public void setData(HandupEmptyItem data) {
    }
}
