/*
 * Implemented by a three-column picker caller to receive one index per column in a single call.
 */
package com.pellalio.vcs;

/**
 * 滚轮停下后回调三级选项各自的当前下标。
 */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3);
}
