package com.ys7.ezm.entity;

import java.util.List;

/**
 * Engine report of the received streams (JSON "recvinfo"), one entry per link.
 */
public class MtRecvInfoList {
    public List<MtRecvInfo> recvinfo;
}
