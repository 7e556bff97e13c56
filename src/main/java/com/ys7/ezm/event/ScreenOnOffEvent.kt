/*
 * Carries a screen on/off flag and an isPresent flag, both immutable.
 */
package com.ys7.ezm.event

class ScreenOnOffEvent(val screenOn :Boolean,val isPresent : Boolean) {
}
