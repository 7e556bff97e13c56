// Stand-in for the uni-app host's (Weex) WXSDKInstance (not served by any registry): one page. It gives modules and
// components their Context, makes them from the classes registered in WXSDKEngine, calls their @JSMethod methods
// with the page's JSON arguments, sets component attributes through @WXComponentProp setters, and hands the events
// native code fires (component events and global events) to the page's listener.
package com.taobao.weex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.util.TypeUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class WXSDKInstance {

    /** The page's side of events: ref is the component's ref, or null for a global event. */
    public interface OnEventListener {
        void onEvent(String ref, String type, Map<String, Object> params);
    }

    private static int sNextId = 1;

    private final Context mContext;
    private final FrameLayout mContainerView;
    private final String mInstanceId;
    private final Map<String, WXModule> mModules = new HashMap<>();
    private final Map<String, WXComponent> mComponents = new LinkedHashMap<>();
    private OnEventListener mEventListener;

    public WXSDKInstance(Context context) {
        mContext = context;
        mContainerView = new FrameLayout(context);
        synchronized (WXSDKInstance.class) {
            mInstanceId = String.valueOf(sNextId++);
        }
        WXSDKManager.getInstance().getWXRenderManager().registerInstance(this);
    }

    public Context getContext() {
        return mContext;
    }

    /** The page's view, holding the components' views; the host puts it on screen. */
    public FrameLayout getContainerView() {
        return mContainerView;
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    public void setOnEventListener(OnEventListener listener) {
        mEventListener = listener;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        fireEvent(null, eventName, params);
    }

    public void fireEvent(String ref, String type, Map<String, Object> params) {
        if (mEventListener != null) {
            mEventListener.onEvent(ref, type, params);
        }
    }

    /** The page's module of that name, made on first use. */
    public synchronized WXModule getModule(String name) {
        WXModule module = mModules.get(name);
        if (module == null) {
            Class<? extends WXModule> moduleClass = WXSDKEngine.getModuleClass(name);
            if (moduleClass == null) {
                throw new IllegalArgumentException("module not registered: " + name);
            }
            try {
                module = moduleClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot make module " + name, e);
            }
            module.mWXSDKInstance = this;
            mModules.put(name, module);
        }
        return module;
    }

    /** Makes a component of a registered type, makes its view and puts it in the page, then sets the given attributes. */
    public WXComponent createComponent(String type, String ref, Map<String, Object> attrs) {
        Class<? extends WXComponent> componentClass = WXSDKEngine.getComponentClass(type);
        if (componentClass == null) {
            throw new IllegalArgumentException("component not registered: " + type);
        }
        WXComponent component;
        try {
            Constructor<? extends WXComponent> constructor = componentClass.getConstructor(
                    WXSDKInstance.class, WXVContainer.class, BasicComponentData.class);
            component = constructor.newInstance(this, null, new BasicComponentData(ref, type));
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make component " + type, e);
        }
        component.createView();
        mContainerView.addView(component.getHostView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mComponents.put(ref, component);
        if (attrs != null) {
            for (Map.Entry<String, Object> attr : attrs.entrySet()) {
                setAttribute(ref, attr.getKey(), attr.getValue());
            }
        }
        return component;
    }

    public WXComponent getComponent(String ref) {
        return mComponents.get(ref);
    }

    /** The page set an attribute: calls the component's setter for it, if it has one. */
    public void setAttribute(String ref, String name, Object value) {
        WXComponent component = mComponents.get(ref);
        for (Method method : component.getClass().getMethods()) {
            WXComponentProp prop = method.getAnnotation(WXComponentProp.class);
            if (prop != null && prop.name().equals(name)) {
                Object arg = TypeUtils.castToJavaBean(value, method.getParameterTypes()[0]);
                call(component, method, new Object[]{arg});
                return;
            }
        }
    }

    public void callModuleMethod(String module, String method, JSONArray args, JSCallback callback) {
        callJSMethod(getModule(module), method, args, callback);
    }

    public void callComponentMethod(String ref, String method, JSONArray args, JSCallback callback) {
        callJSMethod(mComponents.get(ref), method, args, callback);
    }

    /** The page is closed: its components and modules are told, and it leaves the list of live pages. */
    public void onActivityDestroy() {
        for (WXComponent component : mComponents.values()) {
            component.onActivityDestroy();
        }
        for (WXModule module : mModules.values()) {
            if (module instanceof WXSDKEngine.DestroyableModule) {
                ((WXSDKEngine.DestroyableModule) module).destroy();
            }
        }
        WXSDKManager.getInstance().getWXRenderManager().removeInstance(this);
    }

    /**
     * Parameters of type JSCallback get the page's callback; the others take the JSON arguments in order, each
     * turned into the parameter's type. A uiThread method called off the main thread is posted to it.
     */
    private void callJSMethod(Object target, String name, JSONArray args, JSCallback callback) {
        Method found = null;
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getAnnotation(JSMethod.class) != null) {
                found = method;
                break;
            }
        }
        if (found == null) {
            throw new IllegalArgumentException("no @JSMethod " + name + " in " + target.getClass().getName());
        }
        Class<?>[] types = found.getParameterTypes();
        Object[] values = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == JSCallback.class) {
                values[i] = callback;
            } else if (args != null && next < args.size()) {
                values[i] = args.getObject(next++, types[i]);
            }
        }
        final Method method = found;
        if (method.getAnnotation(JSMethod.class).uiThread() && Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> call(target, method, values));
        } else {
            call(target, method, values);
        }
    }

    private static void call(Object target, Method method, Object[] values) {
        try {
            method.invoke(target, values);
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static RuntimeException rethrow(Throwable cause) {
        if (cause instanceof RuntimeException) {
            return (RuntimeException) cause;
        }
        if (cause instanceof Error) {
            throw (Error) cause;
        }
        return new IllegalStateException(cause);
    }
}
