/*
 * Fills a header row with a count. The item's value is passed to String.format with the count
 * format string resource, so the resource's placeholder decides how the number appears.
 */
package com.ys7.ezm.ui.adapter.room;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.pellalio.vcs.MemberCountDto;
import com.ys7.ezm.R;
import com.ys7.ezm.ui.base.YsRvBaseHolder;

public class MtItemCountHolder extends YsRvBaseHolder<MemberCountDto> {
    @BindView(R.id.tvListCount)
    TextView tvListCount;

    public MtItemCountHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    public void setData(MemberCountDto countDTO) {
        tvListCount.setText(String.format(context.getResources().getString(R.string.ys_mt_detail_list_count_format), countDTO.getData()));
    }
}
