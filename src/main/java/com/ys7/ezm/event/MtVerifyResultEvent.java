/*
 * Event carrying a verification outcome: a success flag, a type string and an extra string.
 */
package com.ys7.ezm.event;

public class MtVerifyResultEvent {
    public boolean success;
    public String type;
    public String extra;

    public MtVerifyResultEvent(boolean success, String type, String extra) {
        this.success = success;
        this.type = type;
        this.extra = extra;
    }

    /**
     * Builds a readable form such as MtVerifyResultEvent{success=true, type='x', extra='y'}; a
     * null string prints as 'null'.
     */
    @Override
    public String toString() {
        return "MtVerifyResultEvent{" +
                "success=" + success +
                ", type='" + type + '\'' +
                ", extra='" + extra + '\'' +
                '}';
    }
}
