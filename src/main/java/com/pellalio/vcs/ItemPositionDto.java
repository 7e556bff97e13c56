package com.pellalio.vcs;

import com.ys7.ezm.ui.base.YsBaseDto;

/**
 * Pairs a ChatMessage with a position fixed at construction.
 */
public class ItemPositionDto extends YsBaseDto<ChatMessage> {
    private int position;

    public ItemPositionDto(ChatMessage chatBean, int position) {
        super(chatBean);
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
