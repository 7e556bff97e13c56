package com.hikvision.mylibrary;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class PermissionModule extends WXModule {
    
    @Override
    public void onActivityStart() {
        super.onActivityStart();
    }
    
    @JSMethod(uiThread = true)
    public void requestNotificationPermission(JSONObject jsonObject, JSCallback jsCallback) {
        if (jsonObject == null || jsCallback == null) {
            return;
        }
        JSONObject result = new JSONObject();
        result.put("code", "" + "\u8FD4\u56DE\u6570\u636E=");
        jsCallback.invoke(result);
    }
    
    
    @JSMethod(uiThread = true)
    public void requestIgnoreBatteryOptimizationsPermission(JSONObject jsonObject, JSCallback jsCallback) {
    
    }
}
