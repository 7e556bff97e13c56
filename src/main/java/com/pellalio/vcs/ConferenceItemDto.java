/*
 * Wraps a ChatMessage in YsBaseDto without adding any state.
 */
package com.pellalio.vcs;

import com.ys7.ezm.ui.base.YsBaseDto;

public class ConferenceItemDto extends YsBaseDto<ChatMessage> {
    public ConferenceItemDto(ChatMessage dto) {
        super(dto);
    }
}
