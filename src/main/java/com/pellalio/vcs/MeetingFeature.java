package com.pellalio.vcs;

import com.ys7.ezm.strategy.ApplicationAction;
import com.ys7.ezm.strategy.SetsController;

/**
 * Which feature set the room runs with. A host app whose action reports isHiXun() runs the simple
 * set (the room reports its own calling status, no remind popups, no ban or identity prompts);
 * every other host, and a host with no action set, runs the full set.
 */
public class MeetingFeature {

    public static boolean isSimpleMode() {
        ApplicationAction action = SetsController.INSTANCE.getAction();
        return action != null && action.isHiXun();
    }

    public static boolean isFullMode() {
        return !isSimpleMode();
    }
}
