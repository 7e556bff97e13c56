package com.pellalio.vcs;

import com.ys7.ezm.ui.base.YsBaseDto;

/**
 * A raised hand of the room (AudioRequestActivity rows, MtHandupHolder).
 */
public class HandupAccountItem extends YsBaseDto<Models.Account> {
    public HandupAccountItem(Models.Account data) {
        super(data);
    }
}
