/*
 * Weex module that exposes initTrack to JavaScript on the UI thread; the method body is empty, so
 * the JS callback is never invoked.
 */
package com.hikvision.mylibrary;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class AMapTrackModule extends WXModule {

    @Override
    public void onActivityStart() {
        super.onActivityStart();
    }

    @JSMethod(uiThread = true)
    public void initTrack(JSONObject response, JSCallback callback) {
    }

}
