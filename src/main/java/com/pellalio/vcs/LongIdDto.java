/*
 * Specializes YsBaseDto to a Long id, passing the id straight to the superclass.
 */
package com.pellalio.vcs;

import com.ys7.ezm.ui.base.YsBaseDto;

public class LongIdDto extends YsBaseDto<Long> {

    public LongIdDto(Long id) {
        super(id);
    }
}
