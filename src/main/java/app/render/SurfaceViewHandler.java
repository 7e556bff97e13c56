/*
 * Calls onResume on an IKESSurfaceView for message code 1. The view is held weakly, so queued
 * messages do not keep it alive.
 */
package app.render;

import android.os.Handler;
import android.os.Message;

import com.norbeza.android.ikPlayer.IKESSurfaceView;

import java.lang.ref.WeakReference;

public final class SurfaceViewHandler extends Handler {
    public final WeakReference viewRef;

    public SurfaceViewHandler(IKESSurfaceView view) {
        viewRef = new WeakReference(view);
    }

    @Override
    public void handleMessage(Message message) {
        IKESSurfaceView view = (IKESSurfaceView)viewRef.get();
        if ((view != null) && (message.what == 1)) {
            view.onResume();
            return;
        }
    }
}
