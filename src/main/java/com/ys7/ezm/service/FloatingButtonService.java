/*
 * Shows a draggable button as a system overlay window for as long as the service lives, and passes
 * taps on it to whatever CloseListener a bound client has set on the LocalBinder. onCreate builds
 * the window parameters and adds the view, and onDestroy removes it. onBind hands out one
 * LocalBinder per service instance. The touch listener moves the window by editing the shared
 * layoutParams. A press that travels more than 10 px counts as a drag, so the click handler runs
 * only for taps.
 */
package com.ys7.ezm.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.pellalio.vcs.UiUtils;
import com.ys7.ezm.R;
import com.ys7.ezm.application.EzmSDK;

public class FloatingButtonService extends Service {
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View floatingView;
    /**
     * Created on the first bind and reused for later binds; it stays null until then, which the
     * click handler checks for.
     */
    private LocalBinder binder;

    /**
     * Carries the close callback from the bound client to the service; the client sets it after
     * binding.
     */
    public static class LocalBinder extends Binder{
        private CloseListener closeListener;

        public CloseListener getCloseListener() {
            return closeListener;
        }

        public void setCloseListener(CloseListener closeListener) {
            this.closeListener = closeListener;
        }
    }

    public interface CloseListener{
        void onClose();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();
        // Overlay windows need TYPE_APPLICATION_OVERLAY on Android 8.0 and later; older releases
        // use TYPE_SYSTEM_ALERT.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        int buttonSize = UiUtils.dpToPx(getApplicationContext(),56);
        layoutParams.format = 1;
        // Top-left gravity makes x and y plain offsets from the screen's top-left corner, so the
        // drag code can add raw pointer deltas to them.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // The overlay never takes key focus, and touches outside its 56 dp square pass through to
        // the windows below.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.width = buttonSize;
        layoutParams.height = buttonSize;
        layoutParams.x = UiUtils.dpToPx(getApplicationContext(),30);
        layoutParams.y = UiUtils.dpToPx(getApplicationContext(),77);

        showFloatingButton();
    }

    @Override
    public IBinder onBind(Intent intent) {
        if(binder == null){
            binder = new LocalBinder();
        }
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeFloatingButton();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Without the draw-over-apps permission nothing is inflated or added, and floatingView stays
     * null, so taps and removal do nothing.
     */
    private void showFloatingButton() {
        if (Settings.canDrawOverlays(this)) {
            floatingView = View.inflate(EzmSDK.getContext(), R.layout.ezm_widget_float_button, null);
            windowManager.addView(floatingView, layoutParams);
            floatingView.setOnTouchListener(new FloatTouchListener());
            floatingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap before any client has bound, or before it has set a listener, does
                    // nothing.
                    if(binder != null && binder.getCloseListener() != null){
                        binder.getCloseListener().onClose();
                    }
                }
            });
        }
    }

    private void removeFloatingButton() {
        // floatingView is null when the overlay permission was missing in onCreate, so there is
        // nothing to remove.
        if (windowManager != null && floatingView != null) {
            windowManager.removeView(floatingView);
        }
    }

    /**
     * Keeps the last raw pointer position to work out the delta of each move event, and the press
     * position to tell a drag from a tap.
     */
    private class FloatTouchListener implements View.OnTouchListener {

        private int lastX, lastY;//x轴，y轴坐标
        private int downX, downY;//x轴，y轴坐标

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    //获取按下的绝对坐标
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    downX = lastX;
                    downY = lastY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    //当前的绝对坐标
                    int nowX = (int) event.getRawX();
                    int nowY = (int) event.getRawY();
                    //和上个点的绝对坐标的位置差
                    int offsetX = nowX - lastX;
                    int offsetY = nowY - lastY;
                    //保存当前绝对坐标
                    lastX = nowX;
                    lastY = nowY;
                    //更改左上角的xy坐标
                    layoutParams.x = layoutParams.x + offsetX;
                    layoutParams.y = layoutParams.y + offsetY;
                    //更新
                    windowManager.updateViewLayout(v, layoutParams);
                    break;
                case MotionEvent.ACTION_UP:
                    // Returning true consumes the release, so the view's own click handling never
                    // sees it; a release 15 px from the press point is a drag, while one 5 px away
                    // still reaches onClick.
                    if (Math.abs((int) event.getRawX() - downX) > 10 ||
                            Math.abs((int) event.getRawY() - downY) > 10) {
                        return true;
                    }
                    break;
            }
            // Returning false lets the view keep processing down and move events, which it needs
            // to recognise a click on release.
            return false;
        }
    }

}
