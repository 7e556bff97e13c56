/*
 * Callback reporting an audio status event with an argument, a quality value and a text.
 */
package com.norbeza.android;

public interface AudioStatusInfo {
    void OnAudioStatusInfo(int event, int arg, int quality, String info);
}
