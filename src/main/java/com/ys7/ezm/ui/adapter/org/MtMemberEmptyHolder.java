/*
 * Shows the member list's empty-state message, using the item's integer as a string resource id.
 */
package com.ys7.ezm.ui.adapter.org;

import com.ys7.ezm.R;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.pellalio.vcs.IntegerDto;
import com.ys7.ezm.ui.base.YsRvBaseHolder;

public class MtMemberEmptyHolder extends YsRvBaseHolder<IntegerDto> {
    @BindView(R.id.tvContent)
    TextView tvContent;

    public MtMemberEmptyHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    public void setData(IntegerDto memberEmptyDTO) {
        // setText(int) treats the value as a resource id, so it must name a real string resource.
        tvContent.setText(memberEmptyDTO.getData().intValue());
    }
}
