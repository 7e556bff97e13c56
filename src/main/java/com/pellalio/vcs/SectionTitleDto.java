package com.pellalio.vcs;

import com.ys7.ezm.ui.base.YsBaseDto;

/**
 * A section title row of the chat-manage list (ManageSectionHolder); data is the title text.
 */
public class SectionTitleDto extends YsBaseDto<String> {
    public SectionTitleDto(String data) {
        super(data);
    }
}
