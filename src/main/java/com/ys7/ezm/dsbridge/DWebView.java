/*
 * Loads H5 pages that call Java methods, and Java calls page handlers, in the JSON format given
 * below. Every page call arrives at one injected object, whose call() splits the name into
 * namespace and method, looks up the registered object and invokes the method by reflection.
 * Native calls get increasing ids and keep their OnReturnValue in handlerMap until the page's
 * "_dsb.returnValue" answer arrives with complete true. Script runs only on the main thread,
 * because bridge calls arrive on a WebView background thread.
 */
package com.ys7.ezm.dsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pellalio.vcs.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * WebView with a two-way JS bridge.
 * <p>
 * Page to native: {@code _dsbridge.call(name, json)} where name is "namespace.method" (or just
 * "method" for a null namespace) and json is {"data": arg, "_dscbstub": "jsCallbackName"}. The
 * method is a {@link JavascriptInterface} method of an object added by addJavascriptObject, taking
 * (Object) or (Object, CompletionHandler). Without a callback stub the call answers at once with
 * {"code":0,"data":value}; with one, each complete() calls {@code window[stub](value, done)}.
 * <p>
 * Native to page: callHandler sends {@code window._handleMessageFromNative({callbackId, method,
 * data})}; the page answers through {@code _dsbridge.call("_dsb.returnValue", {id, data,
 * complete})}.
 */
public class DWebView extends WebView {

    private static final String BRIDGE_NAME = "_dsbridge";

    /**
     * Keyed by namespace; "" holds the object whose methods are called without a dot.
     */
    private final Map<String, Object> javaScriptNamespaceInterfaces = new HashMap<>();
    /**
     * Shared by callHandler and the bridge thread's returnValue, so every access is synchronized.
     */
    private final Map<Integer, OnReturnValue> handlerMap = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int callID = 0;

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // Only this one method is exposed to the page directly; all other methods are reached
        // through the namespace map.
        super.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String call(String methodName, String argStr) {
                return DWebView.this.call(methodName, argStr);
            }
        }, BRIDGE_NAME);
        // Registered under "_dsb" so the page's "_dsb.returnValue" call reaches it; it also serves
        // as an example of a one-argument bridge method.
        addJavascriptObject(new Object() {
            @JavascriptInterface
            public void returnValue(Object arg) {
                // The page's data object arrives as the JSONObject that call() took from "data".
                JSONObject jsonObject = (JSONObject) arg;
                int id = jsonObject.optInt("id");
                boolean isCompleted = jsonObject.optBoolean("complete");
                OnReturnValue handler;
                synchronized (handlerMap) {
                    handler = handlerMap.get(id);
                    // While complete is false the handler stays registered, so progress values can
                    // arrive any number of times.
                    if (handler != null && isCompleted) {
                        handlerMap.remove(id);
                    }
                }
                Object data = jsonObject.opt("data");
                if (handler != null) {
                    // JSON null reaches the handler as Java null.
                    handler.onValue(data == JSONObject.NULL ? null : data);
                }
            }
        }, "_dsb");
    }

    /**
     * @param namespace null or "" puts the object's methods at the top level
     */
    public void addJavascriptObject(Object object, String namespace) {
        // null is stored as "", the same key call() uses for a name without a dot.
        if (namespace == null) {
            namespace = "";
        }
        // A null object is ignored; registering under a used namespace replaces the earlier
        // object.
        if (object != null) {
            javaScriptNamespaceInterfaces.put(namespace, object);
        }
    }

    public void removeJavascriptObject(String namespace) {
        javaScriptNamespaceInterfaces.remove(namespace == null ? "" : namespace);
    }

    public void callHandler(String method) {
        callHandler(method, null, null);
    }

    public <T> void callHandler(String method, Object[] args, OnReturnValue<T> handler) {
        int id;
        synchronized (handlerMap) {
            // Ids rise even without a handler, so they stay unique; answers to handler-less calls
            // find nothing in returnValue and are dropped.
            id = ++callID;
            if (handler != null) {
                handlerMap.put(id, handler);
            }
        }
        JSONArray array = new JSONArray();
        if (args != null) {
            for (Object arg : args) {
                array.put(arg);
            }
        }
        // The argument array is quoted, so the page receives a JSON string, e.g. args {1, "a"}
        // give "data":"[1,\"a\"]".
        String info = "{\"callbackId\":" + id + ",\"method\":" + JSONObject.quote(method)
                + ",\"data\":" + JSONObject.quote(array.toString()) + "}";
        // The && guard makes this a no-op while the page has not defined its handler.
        evaluate("window._handleMessageFromNative&&window._handleMessageFromNative(" + info + ")");
    }

    private void evaluate(final String script) {
        // WebView methods must run on the main thread, and bridge calls come from a background
        // thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, null);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(script, null);
                }
            });
        }
    }

    private String call(String methodName, String argStr) {
        JSONObject ret = new JSONObject();
        try {
            // code stays -1 for every failure, and also for async calls, whose values reach the
            // page only through the callback stub.
            ret.put("code", -1);
            String namespace = "";
            // The last dot splits, so "a.b.m" gives namespace "a.b" and method "m".
            int dot = methodName.lastIndexOf('.');
            if (dot >= 0) {
                namespace = methodName.substring(0, dot);
                methodName = methodName.substring(dot + 1);
            }
            Object target = javaScriptNamespaceInterfaces.get(namespace);
            if (target == null) {
                Logger.d("DWebView===no object for namespace:" + namespace);
                return ret.toString();
            }
            // A null or empty argument string counts as "{}", so arg becomes null.
            JSONObject args = new JSONObject(argStr == null || argStr.isEmpty() ? "{}" : argStr);
            Object arg = args.opt("data");
            if (arg == JSONObject.NULL) {
                arg = null;
            }
            // A missing stub yields null and selects the synchronous path.
            final String callback = args.optString("_dscbstub", null);
            Method method = findMethod(target.getClass(), methodName, callback != null);
            if (method == null) {
                Logger.d("DWebView===no method:" + methodName);
                return ret.toString();
            }
            method.setAccessible(true);
            if (callback != null) {
                method.invoke(target, arg, new CompletionHandler<Object>() {
                    @Override
                    public void complete() {
                        answer(null, true);
                    }

                    @Override
                    public void complete(Object retValue) {
                        answer(retValue, true);
                    }

                    @Override
                    public void setProgressData(Object value) {
                        answer(value, false);
                    }

                    private void answer(Object value, boolean done) {
                        // null becomes the literal null, strings are quoted, and other values are
                        // emitted as their wrapped JSON, e.g. "hi" gives "hi" and 5 gives 5.
                        String data = value == null ? "null" : JSONObject.wrap(value) instanceof String
                                ? JSONObject.quote((String) value) : String.valueOf(JSONObject.wrap(value));
                        // Progress answers pass false, so the page keeps its callback; try/catch
                        // swallows a missing or throwing page function.
                        evaluate("try{window[" + JSONObject.quote(callback) + "](" + data + "," + done + ")}catch(e){}");
                    }
                });
            } else {
                // A zero-argument method is invoked without the page's argument.
                Object value = method.getParameterTypes().length == 1 ? method.invoke(target, arg) : method.invoke(target);
                ret.put("code", 0);
                // A null result is stored as JSONObject.NULL so the "data" key is still present.
                ret.put("data", value == null ? JSONObject.NULL : JSONObject.wrap(value));
            }
        } catch (Exception e) {
            // Bad JSON and failures thrown by the invoked method both end here, leaving code -1.
            Logger.d("DWebView===call error:" + e.getMessage());
        }
        return ret.toString();
    }

    private static Method findMethod(Class<?> clazz, String name, boolean async) {
        // getMethods covers only public methods, including inherited ones, in no fixed order, so
        // with several matching overloads any one may be chosen.
        for (Method method : clazz.getMethods()) {
            if (!method.getName().equals(name) || method.getAnnotation(JavascriptInterface.class) == null) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            // Async needs exactly two parameters with CompletionHandler second; sync accepts zero
            // or one.
            if (async && types.length == 2 && types[1] == CompletionHandler.class) {
                return method;
            }
            if (!async && types.length <= 1) {
                return method;
            }
        }
        return null;
    }
}
