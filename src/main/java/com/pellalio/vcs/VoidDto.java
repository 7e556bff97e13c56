/*
 * Wraps a Void in YsBaseDto, so the only value it can ever carry is null.
 */
package com.pellalio.vcs;

import com.ys7.ezm.ui.base.YsBaseDto;

public class VoidDto extends YsBaseDto<Void> {
    public VoidDto(Void aVoid) {
        super(aVoid);
    }
}
