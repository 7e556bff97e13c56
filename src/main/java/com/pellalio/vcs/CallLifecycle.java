package com.pellalio.vcs;

import android.content.Context;

/**
 * 生命周期接口。
 */
public interface CallLifecycle {
    /**
     * 获取控制器。
     */
    PopupController getController();

    /**
     * 绑定上下文。
     */
    void attach(Context context);

    /**
     * 解绑上下文。
     */
    void detach(Context context);

    /**
     * 初始化。
     *
     * @param context 上下文
     */
    void initialize(Context context);

    /**
     * 绑定服务。
     *
     * @param context 上下文
     */
    void bindService(Context context);

    /**
     * 停止。
     */
    void stop();

    /**
     * 释放。
     */
    void release();
}
