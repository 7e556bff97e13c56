package com.pellalio.vcs;

import com.ys7.ezm.ui.base.YsBaseDto;

/**
 * Pairs a ChatBean with a position fixed at construction.
 */
public class ItemPositionDto extends YsBaseDto<ChatBean> {
    private int position;

    public ItemPositionDto(ChatBean chatBean, int position) {
        super(chatBean);
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
