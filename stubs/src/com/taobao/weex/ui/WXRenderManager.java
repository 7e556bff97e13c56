// Stand-in for the uni-app host's (Weex) WXRenderManager (not served by any registry): the list of live page
// instances, which native code walks to fire global events to every page.
package com.taobao.weex.ui;

import com.taobao.weex.WXSDKInstance;

import java.util.ArrayList;
import java.util.List;

public class WXRenderManager {
    private final List<WXSDKInstance> mInstances = new ArrayList<>();

    public synchronized void registerInstance(WXSDKInstance instance) {
        mInstances.add(instance);
    }

    public synchronized void removeInstance(WXSDKInstance instance) {
        mInstances.remove(instance);
    }

    public synchronized List<WXSDKInstance> getAllInstances() {
        return new ArrayList<>(mInstances);
    }
}
