/*
 * Generic single-method interface that hands one result value of type T to the caller.
 */
package com.ys7.ezm.ui.contract;

/**
 * 回调接口
 *
 */
public interface Callback<T> {

    void onResult(T t);
}
