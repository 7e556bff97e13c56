package com.ys7.ezm.entity;

import java.util.List;

/**
 * Engine report of the own upload streams (JSON "uploadinfo").
 */
public class MtSendInfo {
    public List<MtUploadInfo> uploadinfo;
}
