/*
 * Base DTO typed to Void; it only forwards its constructor argument.
 */
package com.pellalio.vcs;

import com.ys7.ezm.ui.base.YsBaseDto;

public class VoidRequestDto extends YsBaseDto<Void> {

    public VoidRequestDto(Void response) {
        super(response);
    }
}
