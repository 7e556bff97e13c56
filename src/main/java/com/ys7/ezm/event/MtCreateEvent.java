package com.ys7.ezm.event;

import com.ys7.ezm.http.response.bean.MtConference;

/**
 * A meeting was created or changed; lists reload.
 */
public class MtCreateEvent {
    /**
     * The changed conference, null when only a reload is asked.
     */
    public MtConference conference;

    public MtCreateEvent() {
    }
}
