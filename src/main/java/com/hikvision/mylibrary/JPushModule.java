/*
 * Connects push handling to the Weex JS side through two channels: a single static callback slot
 * on JPushReceiver, which each JS call overwrites, and a broadcast of a {message} object to every
 * Weex instance alive at that moment. Neither method answers JS directly.
 */
package com.hikvision.mylibrary;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.mylibrary.service.JPushReceiver;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.List;

/**
 * 极光推送模块：JS通过setOpenNotificationCallback交给原生一个回调，点击通知时JPushReceiver用它把通知的extra回传给JS；
 * 收到通知时JPushReceiver调用setMessage，把extra以全局事件jpushMessage发给所有页面。
 */
public class JPushModule extends WXModule {

    @JSMethod(uiThread = true)
    public void setOpenNotificationCallback(JSONObject params, JSCallback callback) {
        // Only the latest callback is kept; a page that registered earlier loses its callback.
        JPushReceiver.myCallback = callback;
        Log.e("返回数据", "setOpenNotificationCallback");
    }

    public void setMessage(String extra) {
        JSONObject mObj = new JSONObject();
        mObj.put("message", extra);
        // Instances are looked up at call time, so a page opened later does not receive earlier
        // messages.
        List<WXSDKInstance> wxsdkInstanceList = WXSDKManager.getInstance().getWXRenderManager().getAllInstances();
        for (WXSDKInstance wxsdkInstance : wxsdkInstanceList) {
            wxsdkInstance.fireGlobalEventCallback("jpushMessage", mObj);
        }
    }
}
