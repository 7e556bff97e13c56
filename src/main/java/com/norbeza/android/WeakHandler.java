/*
 * Handler that forwards each message to a callback held only by a weak reference, so it does not
 * keep the callback alive; after collection, messages are dropped.
 */
package com.norbeza.android;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class WeakHandler extends Handler {
    public final WeakReference callbackRef;

    public WeakHandler(Handler.Callback callback) {
        callbackRef = new WeakReference(callback);
    }

    @Override
    public final void handleMessage(Message message) {
        if (callbackRef != null && callbackRef.get() != null) {
            ((Handler.Callback) callbackRef.get()).handleMessage(message);
        }
    }
}
