/*
 * Manages a floating window: a container FrameLayout holds one content view and is added to the
 * WindowManager with a shared WindowManager.LayoutParams. show adds the container, and dismiss or
 * destroy removes it. Setters change params and call scheduleUpdate, which posts one coalesced
 * updateViewLayout on a main-looper handler, and only while showing, so configuration works before
 * or after show. Each instance enters a static list at construction and leaves it on destroy,
 * which lets isAnyVisible and dismissAll act on all live windows. An optional
 * FloatViewTouchHandler and ConfigurationMonitor are attached for position handling.
 */
package com.pellalio.vcs;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.LayoutRes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * X is the concrete self type returned by the chained setters; each setter casts this to X
 * unchecked.
 */
public class WindowPopup<X extends WindowPopup<?>>
        implements Runnable,
        ConfigurationMonitor.OnStatusChangedListener {

    /**
     * One main-looper handler is shared by every window, so posted updates, timers and location
     * tasks all run on the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds every constructed window that has not been destroyed; entries are added in the
     * constructor and removed in destroy or dismissAll.
     */
    private static final List<WindowPopup<?>> windows = new ArrayList<>();

    /**
     * Kept as one Runnable instance per window so scheduleUpdate can cancel a pending update
     * before reposting. A fresh method reference per call would not match in removeCallbacks.
     */
    private final Runnable updateTask = this::update;

    private Context context;
    private WindowManager windowManager;
    private LayoutParams params;
    private ViewGroup container;
    private WindowListener listener;
    private FloatViewTouchHandler showListener;
    /**
     * True only between a successful addView in show and dismiss, which clears it in a finally
     * block.
     */
    private boolean showing;
    private int duration;
    private String tag;
    private String title;
    private ConfigurationMonitor configHelper;

    /**
     * Same effect as the public Application constructor. The result is a raw type, so its chained
     * setters return plain WindowPopup.
     */
    public static WindowPopup create (final Application application) {
        return new WindowPopup(application);
    }

    /**
     * whether any floating window is showing
     */
    public static boolean isAnyVisible () {
        // Locks on the class, the same monitor used by the static synchronized dismissAll.
        synchronized (WindowPopup.class) {
            for (final WindowPopup<?> w : windows) {
                if (w == null) {
                    continue;
                }

                if (w.showing) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * destroy all floating windows
     */
    public static synchronized void dismissAll () {
        final Iterator<WindowPopup<?>> i = windows.iterator();
        while (i.hasNext()) {
            WindowPopup<?> w = i.next();
            if (w == null) {
                continue;
            }

            // Removing through the iterator before destroy keeps the iteration valid, and
            // destroy's own windows.remove(this) then finds nothing.
            i.remove();
            w.destroy();
        }
    }

    /**
     * Reached only through the Application constructor, which sets the window type afterwards.
     */
    private WindowPopup (final Context context) {
        this.context = context;

        // The container, not the content view, is what show adds and dismiss removes, so content
        // can be swapped while the window is shown.
        container = new TouchInterceptFrameLayout(context);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // initialize
        params = new LayoutParams();
        // Both axes start as WRAP_CONTENT. setContentView treats that pair as not set and adopts
        // the content view's own size.
        params.height = LayoutParams.WRAP_CONTENT;
        params.width = LayoutParams.WRAP_CONTENT;
        // 透明
        params.format = PixelFormat.TRANSLUCENT;
        // animation for show
        params.windowAnimations = android.R.style.Animation_Toast;
        // 包名
        params.packageName = context.getPackageName();
        // 不拦截窗口外的触摸，不获取焦点
        params.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;

        // Registers this window so isAnyVisible and dismissAll can see it until destroy removes
        // it.
        windows.add(this);
    }

    public WindowPopup (final Application application) {
        this((Context) application);
        // From Android O (API 26) overlay windows use TYPE_APPLICATION_OVERLAY, and apps may no
        // longer use TYPE_SYSTEM_ALERT; earlier versions use TYPE_SYSTEM_ALERT. scheduleUpdate
        // does nothing here because the window is not yet showing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setType(LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            setType(LayoutParams.TYPE_SYSTEM_ALERT);
        }
    }

    public X setTag(final String tag) {
        this.tag = tag;
        return (X) this;
    }

    public X setTitle(final String title) {
        this.title = title;
        return (X) this;
    }

    public X setWidth(final int width) {
        params.width = width;
        // Keeps the content view's layout width equal to the window width. Only child 0 is touched
        // because setContentView keeps at most one child.
        if (container.getChildCount() > 0) {
            final View v = container.getChildAt(0);
            final ViewGroup.LayoutParams pp = v.getLayoutParams();
            // Skips setLayoutParams when the value is unchanged, which avoids a needless relayout
            // request.
            if (pp != null && pp.width != width) {
                pp.width = width;
                v.setLayoutParams(pp);
            }
        }
        scheduleUpdate();
        return (X) this;
    }

    public X setHeight(final int height) {
        params.height = height;
        if (container.getChildCount() > 0) {
            final View v = container.getChildAt(0);
            final ViewGroup.LayoutParams pp = v.getLayoutParams();
            if (pp != null && pp.height != height) {
                pp.height = height;
                v.setLayoutParams(pp);
            }
        }
        scheduleUpdate();
        return (X) this;
    }

    /**
     * set gravity
     *
     * @param gravity Gravity.CENTER, Gravity.START, etc.
     */
    public X setGravity(final int gravity) {
        params.gravity = gravity;
        scheduleUpdate();
        // scheduleUpdate posts first, so when the window is showing, the new params are applied
        // before updateViewLocation runs on the same handler. The location task is posted even
        // when the window is hidden.
        post(() -> {
            if (showListener != null) {
                showListener.updateViewLocation();
            }
        });
        return (X) this;
    }

    public X setY(final int y) {
        params.y = y;
        scheduleUpdate();
        post(() -> {
            if (showListener != null) {
                showListener.updateViewLocation();
            }
        });
        return (X) this;
    }

    /**
     * remove WindowManager.LayoutParams flags
     */
    public X removeFlag(final int flag) {
        // Clears only the given bits. For example, removeFlag(FLAG_NOT_FOCUSABLE) on the initial
        // 0x28 leaves 0x20, which is FLAG_NOT_TOUCH_MODAL.
        params.flags = params.flags & ~flag;
        scheduleUpdate();
        return (X) this;
    }

    public X setType(final int type) {
        params.type = type;
        scheduleUpdate();
        return (X) this;
    }

    /**
     * bind a touch handler to the float view
     */
    public X setShowListener(FloatViewTouchHandler l) {
        showListener = l;
        if (l != null) {
            // Clearing these flags lets the window receive touches and keeps it within screen
            // bounds.
            removeFlag(LayoutParams.FLAG_NOT_TOUCHABLE);
            removeFlag(LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            if (isShowing()) {
                // Applies params synchronously before attach, rather than waiting for the update
                // that removeFlag posted.
                update();
                l.attach(this);
            }
        }
        // The monitor is created once from the current configuration, and this window is
        // registered with it as the status listener. This happens even when l is null.
        if (configHelper == null) {
            configHelper = new ConfigurationMonitor(context.getResources().getConfiguration());
        }
        configHelper.register(context, this);
        return (X) this;
    }

    public X setContentLayout(@LayoutRes final int layout) {
        // Inflating with the container as parent but attachToRoot false gives the view
        // FrameLayout.LayoutParams from its XML without adding it; setContentView adds it.
        final View v = LayoutInflater.from(context).inflate(layout, container, false);
        return setContentView(v);
    }

    public X setContentView(final View view) {
        // Keeps at most one content view by removing the previous one first.
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }

        container.addView(view);

        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        // Margins from the layout are dropped, so the content sits at the container's edges.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) layoutParams;
            margin.topMargin = 0;
            margin.bottomMargin = 0;
            margin.leftMargin = 0;
            margin.rightMargin = 0;
        }

        // Gravity is inferred only when none has been set: the root's layout_gravity is used if
        // present, otherwise CENTER. For example, layout_gravity="bottom" gives window gravity
        // BOTTOM.
        if (params.gravity == Gravity.NO_GRAVITY) {
            if (layoutParams instanceof FrameLayout.LayoutParams) {
                final FrameLayout.LayoutParams pp = (FrameLayout.LayoutParams) layoutParams;
                if (pp.gravity != FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
                    params.gravity = pp.gravity;
                }
            } else if (layoutParams instanceof LinearLayout.LayoutParams) {
                final LinearLayout.LayoutParams pp = (LinearLayout.LayoutParams) layoutParams;
                if (pp.gravity != FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
                    params.gravity = pp.gravity;
                }
            }

            if (params.gravity == Gravity.NO_GRAVITY) {
                params.gravity = Gravity.CENTER;
            }
        }

        if (layoutParams != null) {
            // If either window dimension differs from WRAP_CONTENT, both params values overwrite
            // the view's. For example, setWidth(300) followed by setContentView gives the view
            // width 300 and height WRAP_CONTENT.
            if (params.width != LayoutParams.WRAP_CONTENT || params.height != LayoutParams.WRAP_CONTENT) {
                // 窗口大小设定过之后，就以params为准
                layoutParams.width = params.width;
                layoutParams.height = params.height;
            } else {
                // params的尺寸为WRAP_CONTENT的话，以View的为准
                params.width = layoutParams.width;
                params.height = layoutParams.height;
            }
        }

        scheduleUpdate();
        return (X) this;
    }

    /**
     * show float view
     */
    public void show () {
        // A content view must be set before show.
        if (container.getChildCount() == 0 || params == null) {
            throw new IllegalArgumentException("WindowParams and view cannot be empty");
        }

        // A second show on a visible window only reapplies params. The timer, touch handler and
        // onShow are not rerun.
        if (showing) {
            update();
            return;
        }

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // An Activity context that is finishing or destroyed is skipped silently, with no
            // window added.
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }

        try {
            // A container still attached from an earlier add is removed synchronously, so addView
            // does not reject a view that already has a parent.
            if (container.getParent() != null) {
                windowManager.removeViewImmediate(container);
            }
            windowManager.addView(container, params);
            showing = true;
            // When duration is nonzero, any earlier timer is cancelled and run is posted to
            // dismiss after that many milliseconds.
            if (duration != 0) {
                removeCallbacks(this);
                postDelayed(this, duration);
            }

            if (showListener != null) {
                showListener.attach(this);
            }

            if (listener != null) {
                listener.onShow(this);
            }
        } catch (NullPointerException | IllegalStateException | IllegalArgumentException | WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * dismiss float view
     */
    public void dismiss () {
        if (!showing) {
            return;
        }
        try {
            // removeViewImmediate detaches synchronously, so a later show can re-add the container
            // at once.
            windowManager.removeViewImmediate(container);
            removeCallbacks(this);
            if (listener != null) {
                listener.onDismiss(this);
            }
        } catch (final NullPointerException | IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
        } finally {
            // Cleared even if removal throws, so a failed dismiss does not leave the window marked
            // visible.
            showing = false;
        }
    }

    /**
     * Coalesces updates: several setter calls within one main-thread turn cancel and repost the
     * same updateTask, so updateViewLayout runs once.
     */
    public void scheduleUpdate () {
        if (!isShowing()) {
            return;
        }
        removeCallbacks(updateTask);
        post(updateTask);
    }

    /**
     * update float view with current WindowParams
     */
    public void update () {
        // Unlike scheduleUpdate, this applies params synchronously, so it must run on the thread
        // that owns the view; onUpdate fires only after the layout call succeeds.
        if (!isShowing()) {
            return;
        }
        try {
            windowManager.updateViewLayout(container, params);
            if (listener == null) {
                return;
            }
            listener.onUpdate(this);
        } catch (final IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses first, then unregisters the monitor and calls onDestroy while context and views
     * are still set. All fields are nulled last.
     */
    public void destroy () {
        if (isShowing()) {
            dismiss();
        }

        if (configHelper != null) {
            configHelper.unregister(context);
        }

        if (listener != null) {
            listener.onDestroy(this);
        }

        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        listener = null;
        context = null;
        container = null;
        windowManager = null;
        params = null;
        showListener = null;
        configHelper = null;
        // When called from dismissAll, the entry is already gone and this remove does nothing.
        windows.remove(this);
    }

    public boolean isShowing () {
        return showing;
    }

    public LayoutParams getParams () {
        return params;
    }

    public Context getContext () {
        return context;
    }

    public View getContentView () {
        return container;
    }

    public int getWidth () {
        // This is the container's laid-out size, which is 0 until layout has happened.
        return getContentView().getWidth();
    }

    public int getHeight () {
        return getContentView().getHeight();
    }

    public boolean post (Runnable r) {
        return postDelayed(r, 0L);
    }

    public boolean postDelayed (Runnable r, long delayMs) {
        // Negative delays are clamped to 0.
        if (delayMs < 0) {
            delayMs = 0L;
        }
        return postAtTime(r, SystemClock.uptimeMillis() + delayMs);
    }

    public boolean postAtTime (final Runnable r, final long atTime) {
        // post a message and change token to this
        return handler.postAtTime(r, this, atTime);
    }

    public void removeCallbacks (final Runnable r) {
        // Cancels every pending post of r on the shared handler, whichever window posted it.
        handler.removeCallbacks(r);
    }

    /**
     * bind click listener
     */
    public X setOnClickListener(final ViewClickListener<? extends View> l) {
        // The click is bound to the container, so the whole window area is clickable.
        return bindClick(container, l);
    }

    /**
     * bind click listener
     */
    private X bindClick (View v, final ViewClickListener<? extends View> l) {
        // Touch must be enabled for clicks to reach the container.
        removeFlag(LayoutParams.FLAG_NOT_TOUCHABLE);
        v.setClickable(true);
        // l is checked on each click, then cast to the raw type because the wildcard V cannot take
        // the clicked View directly.
        v.setOnClickListener(p -> {
            if (l != null) {
                ((ViewClickListener) l).onClick(WindowPopup.this, p);
            }
        });
        return (X) this;
    }

    /**
     * The window is its own duration-timer Runnable: show posts this, and dismiss cancels it.
     */
    @Override
    public void run () {
        // dismiss for duration timer
        dismiss();
    }

    @Override
    public void onStatusChanged (final int systemUiVisibility) {
        // Ignored while hidden; when shown, the touch handler corrects the position.
        if (!isShowing()) {
            return;
        }

        if (showListener != null) {
            showListener.adjustPosition();
        }
    }

    /**
     * Receives the window together with the clicked view, typed as V.
     */
    public interface ViewClickListener<V extends View> {

        /**
         * Called when the bound view is clicked
         *
         * @param argus the floating window
         * @param v     the clicked view
         */
        void onClick(final WindowPopup<?> argus, final V v);
    }

    /**
     * Every callback defaults to a no-op. onShow follows a successful addView, onDismiss follows
     * removal, onUpdate follows each successful updateViewLayout, and onDestroy follows dismiss.
     */
    public interface WindowListener {

        /**
         * Called when show
         */
        default void onShow(final WindowPopup<?> argus) {
        }

        /**
         * Called when dismiss
         */
        default void onDismiss(final WindowPopup<?> argus) {
        }

        /**
         * Called when float view parameters changed
         */
        default void onUpdate(final WindowPopup<?> argus) {
        }

        /**
         * Called on destroy
         */
        default void onDestroy(final WindowPopup<?> argus) {
        }
    }
}
