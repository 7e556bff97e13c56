/*
 * Bound-only service: every bind gets the same CallbackBinder, created along with the service
 * instance, and the service does no other work.
 */
package com.ys7.ezm.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pellalio.vcs.CallbackBinder;

public class RoomChatService extends Service {

    private CallbackBinder chatBinder = new CallbackBinder();

    /**
     * 获取服务连接实例
     */
    @Override
    public IBinder onBind(Intent intent) {
        return chatBinder;
    }
}
