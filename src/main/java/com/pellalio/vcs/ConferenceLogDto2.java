/*
 * Wraps an MtConferenceLog for list display and adds a public selected flag. The one-argument
 * constructor leaves the flag false; the other sets it from its argument.
 */
package com.pellalio.vcs;

import com.ys7.ezm.http.response.bean.MtConferenceLog;
import com.ys7.ezm.ui.base.YsBaseDto;

public class ConferenceLogDto2 extends YsBaseDto<MtConferenceLog> {
    public boolean selected;

    public ConferenceLogDto2(MtConferenceLog mtConferenceLog) {
        super(mtConferenceLog);
        selected = false;
    }

    public ConferenceLogDto2(MtConferenceLog mtConferenceLog, boolean selected) {
        super(mtConferenceLog);
        this.selected = selected;
    }
}
