package com.pellalio.vcs;

import com.ys7.ezm.ui.base.YsBaseDto;

/**
 * The who-is-talking line (MtTalkingHolder); data is the text shown.
 */
public class TalkingDto extends YsBaseDto<String> {
    public TalkingDto(String data) {
        super(data);
    }
}
