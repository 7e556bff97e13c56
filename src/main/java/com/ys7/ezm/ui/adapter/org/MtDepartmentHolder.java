/*
 * Binds a department row as "name (member count)", for example "Sales (12)", and on tap sends the
 * bound node to the context, which must implement ResultCallback.
 */
package com.ys7.ezm.ui.adapter.org;

import com.ys7.ezm.R;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.pellalio.vcs.PayloadDto;
import com.pellalio.vcs.ResultCallback;
import com.ys7.ezm.http.response.bean.MtCorporationOrg;
import com.ys7.ezm.ui.base.YsRvBaseHolder;

public class MtDepartmentHolder extends YsRvBaseHolder<PayloadDto> {
    @BindView(R.id.tvOrgName)
    TextView tvOrgName;
    private PayloadDto departmentDTO;

    public MtDepartmentHolder(View itemView, Context context) {
        super(itemView, context);
        // The listener reads departmentDTO when clicked, so it reports whichever item was bound
        // last.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ResultCallback)context).onResult(departmentDTO.getData());
            }
        });
    }

    @Override
    public void setData(PayloadDto departmentDTO) {
        this.departmentDTO = departmentDTO;
        MtCorporationOrg corporationOrg = departmentDTO.getData().getOrg();
        tvOrgName.setText(corporationOrg.name+" ("+corporationOrg.mem_count+")");
        tvOrgName.setSelected(true);
    }
}
