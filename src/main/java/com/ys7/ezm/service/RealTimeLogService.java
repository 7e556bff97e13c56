/*
 * Shows a draggable overlay panel that collects text lines sent to the service and displays them.
 * Each startService call with a non-empty KEY_LOG_CONTENT extra appends one line to an in-memory
 * buffer and rewrites the panel's text. The panel's close button stops the service, whose
 * onDestroy detaches the panel, and its clear button empties the buffer. The static running flag
 * is true between onCreate and onDestroy, so callers can check it without binding.
 */
package com.ys7.ezm.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pellalio.vcs.UiUtils;
import com.ys7.ezm.R;

public class RealTimeLogService extends Service {

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private TextView logText;
    private View logView;
    /**
     * Holds every displayed line, each followed by a newline; onStartCommand trims it to keep it
     * bounded.
     */
    private StringBuilder logContent = new StringBuilder();
    public static boolean running = false;

    @Override
    public void onCreate() {
        super.onCreate();
        addLogView();
        running = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart with a null intent is handled like an empty log, so nothing is appended.
        String log = intent != null ? intent.getStringExtra("KEY_LOG_CONTENT") : null;
        if(!TextUtils.isEmpty(log)){
            logContent.append(log).append("\n");
            // Once the buffer passes 10000 chars the oldest 5000 are dropped, so 10003 chars
            // shrink to 5003; the cut can land in the middle of a line.
            if(logContent.length() > 10000){
                logContent.delete(0,5000);
            }
        }else {
            return super.onStartCommand(intent, flags, startId);
        }

        // addLogView sets logText in onCreate even without the overlay permission, so the text
        // stays current whether or not the panel is attached.
        if(logText != null)
            logText.setText(logContent.toString());

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeLogView();
        running = false;
    }

    private void removeLogView() {
        // getParent() is non-null only after addView has run, which needs the overlay permission;
        // removing a view that was never attached would throw.
        if (windowManager != null && logView != null && logView.getParent() != null) {
            windowManager.removeView(logView);
        }
    }

    private void addLogView() {
        // Stops a second inflate, so the panel is built once per service instance.
        if (logView == null) {
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

            layoutParams = new WindowManager.LayoutParams();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }

            layoutParams.format = 1;
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.width = UiUtils.dpToPx(getApplicationContext(),180);
            layoutParams.height = UiUtils.dpToPx(getApplicationContext(),250);
            // Unlike width and height, this vertical offset is in raw pixels, not dp; x stays at
            // its default of 0, so the panel opens at the left edge.
            int y = 100;
            layoutParams.y = y;

            logView = View.inflate(getApplicationContext(), R.layout.ezm_widget_float_logcat, null);
            logText = logView.findViewById(R.id.tvContent);
            logView.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stopping the service, rather than only removing the view, also runs
                    // onDestroy, which detaches the panel and clears running.
                    stopSelf();
                }
            });
            logView.findViewById(R.id.tvClear).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears both the buffer and the text, so the next log line does not bring the
                    // old lines back.
                    logContent.delete(0,logContent.length());
                    logText.setText("");
                }
            });
            // Lets the TextView scroll through text longer than the 250 dp panel can show.
            logText.setMovementMethod(new ScrollingMovementMethod());

            // The touch listener is attached only here, so a panel that was never attached has no
            // drag handling.
            if (Settings.canDrawOverlays(this)) {
                windowManager.addView(logView, layoutParams);
                logView.setOnTouchListener(new LogTouchListener());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Moves the panel by adding the raw pointer delta of each move event to layoutParams; for
     * example, a press at (50, 400) dragged to (80, 380) shifts the panel 30 px right and 20 px
     * up.
     */
    private class LogTouchListener implements View.OnTouchListener {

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
                    // After a drag of more than 10 px on either axis, returning true consumes the
                    // release; a release within 10 px returns false and leaves it to the view's
                    // default handling.
                    if (Math.abs((int) event.getRawX() - downX) > 10 ||
                            Math.abs((int) event.getRawY() - downY) > 10) {
                        return true;
                    }
                    break;
            }
            return false;
        }
    }
}
