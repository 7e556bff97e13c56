package com.pellalio.vcs;

import com.ys7.ezm.ui.base.YsBaseDto;

/**
 * The empty row of the hand-up list (MtHandupEmptyHolder); it carries no data.
 */
public class HandupEmptyItem extends YsBaseDto<Object> {
    public HandupEmptyItem(Object data) {
        super(data);
    }
}
