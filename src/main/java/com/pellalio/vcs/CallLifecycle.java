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
     * 打开成员面板的等候室页。
     */
    void showWaitingMembers(Context context);

    /**
     * 打开聊天。
     */
    void openChat(Context context);

    /**
     * 打开成员面板。
     *
     * @param context 上下文
     */
    void showMembers(Context context);

    /**
     * 打开成员面板的呼叫页。
     *
     * @param context 上下文
     */
    void showCallingMembers(Context context);

    /**
     * 更多菜单正在显示时，在原处重建它。
     */
    void rebuildMorePopup();

    /**
     * 举手或放下手。
     */
    void toggleHandUp();
}
