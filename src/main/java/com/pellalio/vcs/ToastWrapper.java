package com.pellalio.vcs;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * Holds the Toast that ToastUtils2 builds and forwards the calls made on it. show() and cancel()
 * can throw when the window the toast belongs to has already gone (for example a BadTokenException
 * after the activity finished); such a failure is logged and the toast is dropped instead of
 * crashing the app.
 */
public class ToastWrapper extends Toast {

    private final Toast toast;

    public ToastWrapper(Context context, Toast toast) {
        super(context);
        this.toast = toast;
    }

    @Override
    public void show() {
        try {
            toast.show();
        } catch (RuntimeException e) {
            Logger.d("ToastWrapper show failed:" + e.getMessage());
        }
    }

    @Override
    public void cancel() {
        try {
            toast.cancel();
        } catch (RuntimeException e) {
            Logger.d("ToastWrapper cancel failed:" + e.getMessage());
        }
    }

    @Override
    public void setView(View view) {
        toast.setView(view);
    }

    @Override
    public View getView() {
        return toast.getView();
    }

    @Override
    public void setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
    }

    @Override
    public void setDuration(int duration) {
        toast.setDuration(duration);
    }
}
