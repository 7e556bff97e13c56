/*
 * One-method callback that hands back a single untyped Object result.
 */
package com.pellalio.vcs;

public interface OnObjectCallback {
    void onCallback(Object object);
}
