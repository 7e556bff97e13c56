/*
 * Single-method callback; onValue receives one typed return value.
 */
package com.ys7.ezm.dsbridge;

/**
 * JS返回值回调
 */
public interface OnReturnValue<T> {
    void onValue(T retValue);
}
