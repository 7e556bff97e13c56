/*
 * Calls onResume on a VcsPlayerGlTextureView for message code 1. The view is held weakly, so
 * queued messages do not keep it alive.
 */
package app.render;

import android.os.Handler;
import android.os.Message;

import com.norbeza.android.ikPlayer.VcsPlayerGlTextureView;

import java.lang.ref.WeakReference;

public final class TextureViewHandler extends Handler {
    public final WeakReference viewRef;

    public TextureViewHandler(VcsPlayerGlTextureView view) {
        viewRef = new WeakReference(view);
    }

    public void handleMessage(Message message) {
        VcsPlayerGlTextureView view = (VcsPlayerGlTextureView)viewRef.get();
        if ((view != null) && (message.what == 1)) {
            view.onResume();
            return;
        }
    }
}
