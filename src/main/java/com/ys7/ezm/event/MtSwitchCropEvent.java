package com.ys7.ezm.event;

/**
 * The current corporation changed; the home list reloads.
 */
public class MtSwitchCropEvent {
}
