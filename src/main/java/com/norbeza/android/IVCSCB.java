package com.norbeza.android;

public interface IVCSCB {
    /**
     * 房间事件回调
     *
     * @param event 事件
     * @param code  事件码
     * @param param 参数
     * @param info  附加信息
     */
    void VCS_RoomeVent_Callback(int event, int code, int param, String info);

    /**
     * 视频帧回调
     */
    void VCS_ClientFrame_Callback(byte[] yBuf, byte[] uBuf, byte[] vBuf, int width, int height, int strideY,
                                  int strideU, int strideV, int dataType, int rotation);
}
