package com.pellalio.vcs;

import com.ys7.ezm.ui.base.YsBaseDto;

/**
 * Passes the given FaceItem to YsBaseDto as its data.
 */
public class PayloadDto extends YsBaseDto<FaceItem>{
    public PayloadDto(FaceItem data) {
        super(data);
    }
}
