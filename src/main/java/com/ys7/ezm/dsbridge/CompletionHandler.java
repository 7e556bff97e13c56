package com.ys7.ezm.dsbridge;

/**
 * Bridge API调用回调
 * 等同于提供给h5的callback api
 */
public interface CompletionHandler<T> {
    void complete();

    void complete(T retValue);

    void setProgressData(T value);
}
