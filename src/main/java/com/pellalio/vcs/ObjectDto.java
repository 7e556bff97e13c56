/*
 * Raw YsBaseDto that accepts any Object as its data, unchecked.
 */
package com.pellalio.vcs;

import com.ys7.ezm.ui.base.YsBaseDto;

public class ObjectDto extends YsBaseDto {
    public ObjectDto(Object data) {
        super(data);
    }
}
