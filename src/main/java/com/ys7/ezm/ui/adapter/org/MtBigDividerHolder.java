/*
 * Holds a static divider row in the organization list; it carries no data, so binding does
 * nothing.
 */
package com.ys7.ezm.ui.adapter.org;

import android.content.Context;
import android.view.View;

import com.pellalio.vcs.VoidRequestDto;
import com.ys7.ezm.ui.base.YsRvBaseHolder;

public class MtBigDividerHolder extends YsRvBaseHolder<VoidRequestDto> {
    public MtBigDividerHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    public void setData(VoidRequestDto dividerDTO) {

    }
}
