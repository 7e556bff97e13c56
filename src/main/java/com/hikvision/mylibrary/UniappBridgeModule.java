/*
 * Lets JS store a boolean in a named preference store through `PrefUtils`, using the `spName`,
 * `key` and `value` fields. No callback is invoked, and `destroy` releases nothing.
 */
package com.hikvision.mylibrary;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.mylibrary.ui.net.PrefUtils;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

public class UniappBridgeModule extends WXSDKEngine.DestroyableModule{
    
    @JSMethod(uiThread = true)
    public void setBooSharedPreferences(JSONObject jsonObject, JSCallback jsCallback) {
        
        PrefUtils.write(jsonObject.getString("spName"), jsonObject.getString("key"),
                jsonObject.getBoolean("value"));
        
    }
    
    @Override
    public void destroy() {
    
    }
}
