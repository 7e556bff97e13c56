/*
 * Weex module that lets JavaScript open a native file viewer. openYS reads the "path" and "warter"
 * fields from the JS argument and starts FileDisplayActivity when the Weex instance's context is
 * an Activity. It then answers the JS callback with an empty object.
 */
package com.hikvision.mylibrary;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.mylibrary.ui.FileDisplayActivity;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

/**
 * android 一般结合js 通过接受的参数，进行 js与移动端之间的通信
 */

public class OfficeOnline extends WXModule {


    @Override
    public void onActivityStart() {
        super.onActivityStart();

    }

    /**
     * JS调用原生的方法
     *
     * @param response JS把值传递到原生端
     * @param callback 原生端回调
     */
    @JSMethod(uiThread = true)
    public void openYS(JSONObject response, JSCallback callback) {
        // A null argument returns without invoking the callback at all.
        if(response!=null){
            String remoteUrl = response.getString("path");
            String warter=response.getString("warter");
            //调用js通信并且需要用到跳转Activity，需要获取context，将其转为Activity
            if (mWXSDKInstance != null && (mWXSDKInstance.getContext() instanceof Activity)) {
                FileDisplayActivity.show((Activity) mWXSDKInstance.getContext(), remoteUrl,warter);
            }
            // The callback fires even when no Activity was started, so JS cannot tell from it
            // whether the viewer opened.
            if (callback != null) {
                //返回空数据给JS
                JSONObject res = new JSONObject();
                Log.e("返回数据", "打开原生界面");
                callback.invoke(res);
            }
        }
    }

}
