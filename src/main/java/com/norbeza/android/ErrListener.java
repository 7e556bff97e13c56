/*
 * Callback reporting an error as an integer code with a message.
 */
package com.norbeza.android;

public interface ErrListener {
    void OnErrCb(int code, String message);
}
