/*
 * Lists the audio routing choices offered in the menu.
 */
package com.pellalio.vcs.menu;

public enum AudioRouterMenu {
    UN_KNOW,
    HEADSET,
    BLUETOOTH,
    SPEAKER
}
