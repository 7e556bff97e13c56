/*
 * Lists the audio output device situations the menu code distinguishes.
 */
package com.pellalio.vcs.menu;

public enum AudioDevicesState {
    UN_KNOW,
    NONE,
    BLUETOOTH,
    HEADSET_PLUG,
    BOTH_BLUETOOTH_HEADSET_PLUG,
    AUDIO_BECOMING_NOISY,
}
