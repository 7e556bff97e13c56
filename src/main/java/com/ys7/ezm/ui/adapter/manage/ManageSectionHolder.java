/*
 * Shows a section title in the management list by setting the title view to the item's text.
 */
package com.ys7.ezm.ui.adapter.manage;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.pellalio.vcs.SectionTitleDto;
import com.ys7.ezm.R2;
import com.ys7.ezm.ui.base.YsRvBaseHolder;

public class ManageSectionHolder extends YsRvBaseHolder<SectionTitleDto> {
    @BindView(R2.id.tvTitle)
    TextView tvTitle;

    public ManageSectionHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    public void setData(SectionTitleDto itemData) {
        // The item's data is the title itself and is shown without formatting.
        tvTitle.setText(itemData.getData());
    }
}
