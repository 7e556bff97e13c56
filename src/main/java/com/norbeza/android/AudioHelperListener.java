/*
 * Empty final implementation of AudioEvents that adds no behaviour.
 */
package com.norbeza.android;

import com.norbeza.android.audioHelper.AudioEvents;

public final class AudioHelperListener implements AudioEvents {
}
