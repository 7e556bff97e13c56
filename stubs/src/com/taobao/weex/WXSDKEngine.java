// Stand-in for the uni-app host's (Weex) WXSDKEngine (not served by any registry): the registry of module and
// component classes by the names pages use (filled from the plug-in's registration), and the base of modules the
// host destroys with their page.
package com.taobao.weex;

import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {
    private static final Map<String, Class<? extends WXModule>> sModules = new HashMap<>();
    private static final Map<String, Class<? extends WXComponent>> sComponents = new HashMap<>();

    public static synchronized void registerModule(String name, Class<? extends WXModule> moduleClass) {
        sModules.put(name, moduleClass);
    }

    public static synchronized void registerComponent(String type, Class<? extends WXComponent> componentClass) {
        sComponents.put(type, componentClass);
    }

    static synchronized Class<? extends WXModule> getModuleClass(String name) {
        return sModules.get(name);
    }

    static synchronized Class<? extends WXComponent> getComponentClass(String type) {
        return sComponents.get(type);
    }

    public abstract static class DestroyableModule extends WXModule {
        public abstract void destroy();
    }
}
