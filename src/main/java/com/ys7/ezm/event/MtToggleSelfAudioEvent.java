package com.ys7.ezm.event;

/**
 * Toggle own microphone.
 */
public class MtToggleSelfAudioEvent {
}
