package com.ys7.ezm.event;

/**
 * The SDK language changed.
 */
public class MtSwitchLanguage {
}
