/*
 * Reads the value stored under IM_SWITCH_STATE from MmkvStore once and reuses it on later calls.
 */
package com.pellalio.vcs;

/**
 * IM消息开关工具类
 *
 */
public class ImSwitchHelper {

    /**
     * -1 means the value has not yet been loaded from storage.
     */
    private static int imState = -1;

    /**
     * 获取IM消息开关状态，首次调用时读取并缓存，默认值为1。
     */
    public static int getImSwitchState() {
        if (imState==-1){
            imState = MmkvStore.getInt("IM_SWITCH_STATE",1);
        }
        Logger.d("IM_SWITCH_STATE isImSwitchOpen imState:" + imState);
        return imState;
    }


}
