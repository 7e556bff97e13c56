/*
 * Xiaomi push receiver that logs the name of each of its five callbacks and then forwards the call
 * unchanged to one JPush PluginXiaomiPlatformsReceiver. Pass-through messages, notification
 * arrivals and clicks, command results and registration results from the Xiaomi channel therefore
 * reach JPush.
 */
package com.hikvision.mylibrary.service;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.service.PluginXiaomiPlatformsReceiver;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class XMPushReceiver extends PushMessageReceiver {
    /**
     * One log tag is shared by all callbacks, and every message is logged at error level.
     */
    private static String TAG = "返回数据";
    /**
     * Forwarding target created together with each receiver instance; every override hands its
     * arguments to it as they are.
     */
    final PluginXiaomiPlatformsReceiver receiver = new PluginXiaomiPlatformsReceiver();

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        Log.e(TAG, "onReceivePassThroughMessage JPush消息：");
        receiver.onReceivePassThroughMessage(context, miPushMessage);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        Log.e(TAG, "onNotificationMessageClicked JPush消息：");
        receiver.onNotificationMessageClicked(context, miPushMessage);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        Log.e(TAG, "onNotificationMessageArrived JPush消息：");
        receiver.onNotificationMessageArrived(context, miPushMessage);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        Log.e(TAG, "onCommandResult JPush消息：");
        receiver.onCommandResult(context, miPushCommandMessage);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        Log.e(TAG, "onReceiveRegisterResult JPush消息：");
        // Registration results from the Xiaomi channel are passed to JPush here.
        receiver.onReceiveRegisterResult(context, miPushCommandMessage);
    }
}
