package com.pellalio.vcs;

import com.ys7.ezm.ui.base.YsBaseDto;

/**
 * Pairs a ChatBean with a position fixed at construction; same shape as ItemPositionDto.
 */
public class MemberPositionDto extends YsBaseDto<ChatBean> {
    private int position;

    public MemberPositionDto(ChatBean chatBean, int position) {
        super(chatBean);
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
