// Stand-in for Umeng's crash SDK entry UMCrash (not served by any registry): takes the crash-collection options
// before the SDK starts and records them, so the host and tests can read them.
package com.umeng.umcrash;

import android.os.Bundle;

public class UMCrash {
    private static Bundle sConfig;

    public static synchronized void initConfig(Bundle config) {
        sConfig = new Bundle(config);
    }

    public static synchronized Bundle getConfig() {
        return sConfig;
    }
}
