/*
 * Wraps a MtConferenceLog in YsBaseDto by passing it straight to the superclass constructor.
 */
package com.pellalio.vcs;

import com.ys7.ezm.http.response.bean.MtConferenceLog;
import com.ys7.ezm.ui.base.YsBaseDto;

/**
 * Description: 会议 Dto
 */
public class ConferenceLogDto extends YsBaseDto<MtConferenceLog> {

    public ConferenceLogDto(MtConferenceLog data) {
        super(data);
    }

}
