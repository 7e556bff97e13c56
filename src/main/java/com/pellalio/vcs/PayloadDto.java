package com.pellalio.vcs;

import com.ys7.ezm.ui.base.YsBaseDto;

/**
 * Passes the given OrgNode to YsBaseDto as its data.
 */
public class PayloadDto extends YsBaseDto<OrgNode>{
    public PayloadDto(OrgNode data) {
        super(data);
    }
}
