/*
 * Plugs into application startup through the AppHookProxy callback, which only writes a log line;
 * the analytics settings in initSdk take effect only when something calls that method.
 */
package com.hikvision.mylibrary;

import android.app.Application;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.dcloud.weex.AppHookProxy;

public class YMModuleHookProxy implements AppHookProxy {

    @Override
    public void onCreate(Application application) {
        Log.e("返回数据","返回数据Application");
    }

    public void initSdk(Application application,String appKey,String channel){
        // Automatic page mode lets the analytics SDK record page views without manual page start
        // and end calls.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        UMConfigure.setLogEnabled(true);
        UMConfigure.setEncryptEnabled(false);
        UMConfigure.getTestDeviceInfo(application);
        UMConfigure.setProcessEvent(true);//支持多进程打点
        Log.e("返回数据","返回数据+初始化完成");

    }
}
