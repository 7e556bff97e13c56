package com.pellalio.vcs;

import com.ys7.ezm.ui.base.YsBaseDto;

/**
 * Pairs a ChatBean (Kotlin alias of ChatMessage, which Java cannot see) with a position fixed at construction; same shape as ItemPositionDto.
 */
public class MemberPositionDto extends YsBaseDto<ChatMessage> {
    private int position;

    public MemberPositionDto(ChatMessage chatBean, int position) {
        super(chatBean);
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
