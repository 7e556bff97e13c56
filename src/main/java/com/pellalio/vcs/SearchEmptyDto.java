package com.pellalio.vcs;

import com.ys7.ezm.ui.base.YsBaseDto;

/**
 * The "no result" row of the member searches (MtSearchEmptyHolder); it carries no data.
 */
public class SearchEmptyDto extends YsBaseDto<Object> {
    public SearchEmptyDto(Object data) {
        super(data);
    }
}
