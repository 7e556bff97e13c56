/*
 * Shows one line choice with its name, marks it with the select icon when it is the default, and
 * reports taps to the listener held by the item.
 */
package com.ys7.ezm.ui.adapter.room;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.pellalio.vcs.LineGroupDto;
import com.ys7.ezm.R;
import com.ys7.ezm.ui.base.YsRvBaseHolder;

public class MtLineHolder extends YsRvBaseHolder<LineGroupDto> {
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.iconSelect)
    View iconSelect;
    /**
     * Null until the first setData. The click listener checks it, so a tap on a never-bound row
     * does nothing.
     */
    private LineGroupDto dto;

    public MtLineHolder(View itemView, Context context) {
        super(itemView, context);
        // Set once here rather than in setData. It reads dto at tap time, so a recycled row
        // reports the item it currently shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dto != null) {
                    dto.getListener().onLineSelected(dto.getData());
                }
            }
        });
    }

    @Override
    public void setData(LineGroupDto lineGroupDTO) {
        this.dto = lineGroupDTO;
        tvName.setText(lineGroupDTO.getData().name);
        // Only an is_default of 1 shows the icon; 0 or any other value hides it with GONE.
        if (lineGroupDTO.getData().is_default == 1) {
            iconSelect.setVisibility(View.VISIBLE);
        } else {
            iconSelect.setVisibility(View.GONE);
        }
    }
}
