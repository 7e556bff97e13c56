/*
 * Wraps one Integer value in the YsBaseDto container through its single constructor.
 */
package com.pellalio.vcs;

import com.ys7.ezm.ui.base.YsBaseDto;

public class IntegerDto2 extends YsBaseDto<Integer> {
    public IntegerDto2(Integer integer) {
        super(integer);
    }
}
