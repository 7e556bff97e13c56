package com.ys7.ezm.event;

/**
 * Voice stimulation on or off.
 */
public class MtSwitchStimulationEvent {
    public boolean enable;

    public MtSwitchStimulationEvent(boolean enable) {
        this.enable = enable;
    }
}
