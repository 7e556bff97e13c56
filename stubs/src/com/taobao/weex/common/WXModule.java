// Stand-in for the uni-app host's (Weex) WXModule (not served by any registry): base of a native module. The host
// makes one per page instance, sets mWXSDKInstance, and calls its @JSMethod methods.
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public class WXModule {
    public WXSDKInstance mWXSDKInstance;

    public void onActivityStart() {
    }
}
