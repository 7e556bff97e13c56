/*
 * Keeps the gap between the device clock and a supplied reference time, so later calls read the
 * device clock shifted onto that reference.
 */
package com.pellalio.vcs.util;

public class TimeUtil {
    private static long systemTimeOffset;

    public static void setSystemTime(long systemTime) {
        systemTimeOffset = System.currentTimeMillis() - systemTime;
        VcsLogUtil.getInstance().log("setSystemTime, systemTime = " + systemTime + ", systemTimeOffset = " + systemTimeOffset);
    }

    public static long getCurrentCalibrationTime() {
        return System.currentTimeMillis() - systemTimeOffset;
    }
}
