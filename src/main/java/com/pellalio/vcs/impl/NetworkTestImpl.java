/*
 * Signals that a speed test began, then delivers the upload, download and summary results
 * together.
 */
package com.pellalio.vcs.impl;

import com.pellalio.vcs.bean.NetInfoBean;
import com.pellalio.vcs.bean.ProbeInfoBean;

/**
 * 网络测速回调
 */
public interface NetworkTestImpl {
    void start();

    void complete(ProbeInfoBean upload, ProbeInfoBean download, NetInfoBean netInfo);
}
