/*
 * JPush wake-result receiver that only passes the wake status on to its parent.
 */
package com.hikvision.mylibrary.service;

import cn.jpush.android.service.WakedResultReceiver;

/**
 * 拉活回调广播接收器
 */

public class MyWakedResultReceiver extends WakedResultReceiver {

    @Override
    public void onWake(int status) {
        super.onWake(status);
    }
}
