// Stand-in for the uni-app host's AppHookProxy (not served by any registry): a plug-in's hooks class (its
// registration's "hooksClass"), which the host calls with the Application when the app starts.
package io.dcloud.weex;

import android.app.Application;

public interface AppHookProxy {
    void onCreate(Application application);
}
