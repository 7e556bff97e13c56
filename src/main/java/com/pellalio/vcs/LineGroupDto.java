/*
 * Wraps an MtLineGroup together with a LineSetsActivity.OnLineSelectedListener, both fixed at
 * construction, so code holding the item can reach the listener through getListener.
 */
package com.pellalio.vcs;

import com.ys7.ezm.http.response.bean.MtLineGroup;
import com.ys7.ezm.ui.LineSetsActivity;
import com.ys7.ezm.ui.base.YsBaseDto;

public class LineGroupDto extends YsBaseDto<MtLineGroup> {
    private LineSetsActivity.OnLineSelectedListener listener;
    public LineGroupDto(MtLineGroup dto, LineSetsActivity.OnLineSelectedListener listener) {
        super(dto);
        this.listener = listener;
    }

    public LineSetsActivity.OnLineSelectedListener getListener() {
        return listener;
    }
}
