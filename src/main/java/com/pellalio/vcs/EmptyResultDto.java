/*
 * Base DTO typed to Void, for results that carry no payload.
 */
package com.pellalio.vcs;

import com.ys7.ezm.ui.base.YsBaseDto;

public class EmptyResultDto extends YsBaseDto<Void> {

    public EmptyResultDto(Void response) {
        super(response);
    }
}
