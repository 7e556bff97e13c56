package com.pellalio.vcs;

/**
 * Reports the index a WheelView settled on after a scroll.
 */
public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
