/*
 * Passes a Void value, carrying no payload, up to YsBaseDto.
 */
package com.pellalio.vcs;

import com.ys7.ezm.ui.base.YsBaseDto;

public class EmptyDto3 extends YsBaseDto<Void> {
    public EmptyDto3(Void data) {
        super(data);
    }
}
