/*
 * Sends SDK log text to the Android log under four tags, each with its own switch, behind one
 * master enable flag and one shared level. log and meetLog also pass every message to
 * MMKVUtil.sdkLog before any check, so that copy is made even when Android log output is off;
 * logScreen and LoggerLog only write to the Android log. The level picks which Log method is
 * called, not which messages get through.
 */
package com.pellalio.vcs.util;

import android.util.Log;

public class VcsLogUtil {
    private static final String TAG = "VcsLogUtil";
    private static final String TAG_LOGGER = "VcsLogUtil_Logger";
    private static final String TAG_MEET = "VcsLogUtil_Meet";
    private static final String TAG_SCREEN = "VcsLogUtil_screen";
    private static volatile VcsLogUtil instance;
    /**
     * Master switch, off by default; while it is false nothing reaches the Android log, whatever
     * the per-tag flags say.
     */
    private boolean enable = false;
    private boolean enableLogger = true;
    private boolean enableScreenLog = true;
    /**
     * Must be one of Log.VERBOSE through Log.ERROR; any other value, such as Log.ASSERT, makes
     * every method skip the Android log.
     */
    private int logLevel = Log.DEBUG;
    private boolean meetEnable = true;

    private VcsLogUtil() {
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setMeetLogEnable(boolean meetEnable) {
        this.meetEnable = meetEnable;
    }

    public void setScreenLogEnable(boolean enableScreenLog) {
        this.enableScreenLog = enableScreenLog;
    }

    public void setLoggerLogEnable(boolean enableLogger) {
        this.enableLogger = enableLogger;
    }

    /**
     * Double-checked locking on the volatile instance creates exactly one logger.
     */
    public static VcsLogUtil getInstance() {
        if (instance == null) {
            synchronized (VcsLogUtil.class) {
                if (instance == null) {
                    instance = new VcsLogUtil();
                }
            }
        }
        return instance;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public void log(String str) {
        // Runs before the enable check, so every message goes to MMKVUtil even with logging off.
        MMKVUtil.getInstance().sdkLog(str);
        if (this.enable) {
            // With the level at Log.WARN, for example, every message is written through Log.w
            // whatever its content.
            int level = this.logLevel;
            if (level == Log.VERBOSE) {
                Log.v(TAG, str);
            } else if (level == Log.DEBUG) {
                Log.d(TAG, str);
            } else if (level == Log.INFO) {
                Log.i(TAG, str);
            } else if (level == Log.WARN) {
                Log.w(TAG, str);
            } else if (level == Log.ERROR) {
                Log.e(TAG, str);
            }
        }
    }

    public void logScreen(String str) {
        if (this.enable && this.enableScreenLog) {
            int level = this.logLevel;
            if (level == Log.VERBOSE) {
                Log.v(TAG_SCREEN, str);
            } else if (level == Log.DEBUG) {
                Log.d(TAG_SCREEN, str);
            } else if (level == Log.INFO) {
                Log.i(TAG_SCREEN, str);
            } else if (level == Log.WARN) {
                Log.w(TAG_SCREEN, str);
            } else if (level == Log.ERROR) {
                Log.e(TAG_SCREEN, str);
            }
        }
    }

    public void meetLog(String str) {
        // As in log, the MMKVUtil copy is made whether or not meet logging is enabled.
        MMKVUtil.getInstance().sdkLog(str);
        if (this.enable && this.meetEnable) {
            int level = this.logLevel;
            if (level == Log.VERBOSE) {
                Log.v(TAG_MEET, str);
            } else if (level == Log.DEBUG) {
                Log.d(TAG_MEET, str);
            } else if (level == Log.INFO) {
                Log.i(TAG_MEET, str);
            } else if (level == Log.WARN) {
                Log.w(TAG_MEET, str);
            } else if (level == Log.ERROR) {
                Log.e(TAG_MEET, str);
            }
        }
    }

    /**
     * Needs both enable and enableLogger; unlike log, it keeps no copy outside the Android log.
     */
    public void LoggerLog(String str) {
        if (this.enable && this.enableLogger) {
            int level = this.logLevel;
            if (level == Log.VERBOSE) {
                Log.v(TAG_LOGGER, str);
            } else if (level == Log.DEBUG) {
                Log.d(TAG_LOGGER, str);
            } else if (level == Log.INFO) {
                Log.i(TAG_LOGGER, str);
            } else if (level == Log.WARN) {
                Log.w(TAG_LOGGER, str);
            } else if (level == Log.ERROR) {
                Log.e(TAG_LOGGER, str);
            }
        }
    }
}
