package com.pellalio.vcs;

import com.ys7.ezm.ui.base.YsBaseDto;

/**
 * The member-count header of MemberListActivity (MtItemCountHolder); data is the count.
 */
public class MemberCountDto extends YsBaseDto<Integer> {
    public MemberCountDto(Integer data) {
        super(data);
    }
}
