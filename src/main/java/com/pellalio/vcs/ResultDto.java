/*
 * Carries one OrgNode through the YsBaseDto base type.
 */
package com.pellalio.vcs;

import com.ys7.ezm.ui.base.YsBaseDto;

/**
 * 组织节点实体类。
 *
 */
public class ResultDto extends YsBaseDto<OrgNode> {
    public ResultDto(OrgNode data) {
        super(data);
    }
}
